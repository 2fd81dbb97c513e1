/*
 * Robolectric tests of adding patients, from PatientList's action-bar "+" through GetVerfiy to
 * PatientCheckAdd. Each activity is built from the intent its caller started. Results are passed
 * back up the chain by hand in order: from the confirm screen to GetVerfiy, then from GetVerfiy to
 * the list, whose row count shows the patient was added. The second test drives the older
 * PatientAdd screen and checks that a wrong code is refused before the confirm page opens.
 */
package com.drasafen.wzkn.user;

import static com.drasafen.wzkn.user.PatientListTest.rows;
import static com.drasafen.wzkn.user.PatientListTest.submitCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a patient from the list's "+": the id number and a verify code; one in the hospital's
 * register is confirmed as the register has it, another is filled in by hand.
 */
public class PatientAddTest extends AppTest {

	@Test
	public void registeredPatientIsConfirmedAndAnUnknownOneFilledIn() {
		signIn();
		PatientList list = start(PatientList.class, new Intent().putExtra("intent", "user"));
		// This waits for the signed-in account's two patients before any adding starts.
		ListView rows = rows(list, 2);
		GetVerfiy verify = add(list);
		type(verify, R.id.et_ic, "33030219650720345");
		type(verify, R.id.et_phone, "13700000002");
		verify.findViewById(R.id.tv_get_vc).performClick();
		// An id number one character short of the one used below is rejected on the tap itself.
		assertEquals(text(R.string.wrong_idnumber), ShadowToast.getTextOfLatestToast());
		// No code was recorded for the phone, so the rejected tap sent nothing to the server.
		assertNull(server.verifyCode("13700000002"));

		PatientCheckAdd check = verified(verify, "33030219650720345X", "13700000002");
		assertEquals("李建国", text(check, R.id.et_patient_name));
		// A name found in the register is shown but cannot be edited.
		assertFalse(check.findViewById(R.id.et_patient_name).isEnabled());
		confirm(list, verify, check);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("李建国", text(rows.getChildAt(2), R.id.tv_name));

		// not in the register (820): the name and sex are typed in
		verify = add(list);
		check = verified(verify, "33030220150601567X", "13600000009");
		// When the register has no entry, the name field starts empty for typing.
		assertEquals("", text(check, R.id.et_patient_name));
		type(check, R.id.et_patient_name, "王小宝");
		check.findViewById(R.id.tv_gender).performClick();
		// One tap on the sex field changes it to the value asserted.
		assertEquals("女", text(check, R.id.tv_gender));
		confirm(list, verify, check);
		waitFor(() -> rows.getChildCount() == 4);
		assertEquals("王小宝", text(rows.getChildAt(3), R.id.tv_name));
	}

	/** The server checks the old add screen's code; 820 passes the numbers on. */
	@Test
	public void oldAddScreenHasTheCodeCheckedAndPassesTheNumbersOn() {
		signIn();
		PatientAdd add = start(PatientAdd.class, new Intent());
		type(add, R.id.et_ic, "33030220150601567X");
		type(add, R.id.et_phone, "13600000009");
		add.findViewById(R.id.tv_get_vc).performClick();
		// The button's text moving off get_vc shows that the code request went out.
		waitFor(() -> !text(add, R.id.tv_get_vc).equals(text(R.string.get_vc)));
		((CheckBox) add.findViewById(R.id.cb_accept)).setChecked(true);
		// Prefixing "1" makes a code that cannot match the one issued.
		type(add, R.id.et_vc, "1" + server.verifyCode("13600000009"));
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the server refuses the code, no confirm page has been started.
		assertNull(shadowOf(add).peekNextStartedActivity());
		type(add, R.id.et_vc, server.verifyCode("13600000009"));
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		PatientCheckAdd check = start(PatientCheckAdd.class, shadowOf(add).getNextStartedActivity());
		assertEquals("33030220150601567X", text(check, R.id.et_id_number));
		assertEquals("13600000009", text(check, R.id.et_phone_number));
	}

	/** The list's "+" opens GetVerfiy for a patient. */
	private static GetVerfiy add(PatientList list) {
		// The "+" is the right button in the action bar's custom view.
		list.getActionBar().getCustomView().findViewById(R.id.ib_title_right).performClick();
		return start(GetVerfiy.class, shadowOf(list).getNextStartedActivity());
	}

	/** The confirm screen the verified id number and phone lead to. */
	private static PatientCheckAdd verified(GetVerfiy verify, String idNumber, String phone) {
		type(verify, R.id.et_ic, idNumber);
		submitCode(verify, phone);
		// The code check runs asynchronously, so the next activity appears only after its reply.
		waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(verify).getNextStartedActivity();
		assertEquals(PatientCheckAdd.class.getName(), confirm.getComponent().getClassName());
		PatientCheckAdd check = start(PatientCheckAdd.class, confirm);
		// The confirm page must show the verified id number and phone exactly as they were typed.
		assertEquals(idNumber, text(check, R.id.et_id_number));
		assertEquals(phone, text(check, R.id.et_phone_number));
		return check;
	}

	/** Submits the confirm screen and hands each result back down to the list. */
	private static void confirm(PatientList list, GetVerfiy verify, PatientCheckAdd check) {
		check.findViewById(R.id.btn_submit).performClick();
		waitFor(check::isFinishing);
		// The results go back one step at a time. GetVerfiy receives the confirm page's result and
		// finishes, and only then can its own result reach the list, which reloads on it.
		shadowOf(verify).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
		assertTrue(verify.isFinishing());
		shadowOf(list).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
	}
}
