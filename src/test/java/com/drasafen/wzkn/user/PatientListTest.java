/*
 * Robolectric tests of PatientList and the pages it leads to. The list's "intent" extra decides
 * what a tapped row does: "user" opens PatientInfo, while "registration" returns the patient's
 * JSON as the result. The swipe helper drives the swipe menu with raw touch events and computes
 * where the revealed menu item lies on screen. submitCode, rows and ownRows are shared with
 * PatientAddTest. Server replies are checked directly through BeanInfo queries.
 */
package com.drasafen.wzkn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The patient list from the user centre: its rows and the caller a tapped row goes to, the swipe
 * menu's default and delete items, and a patient's details with the phone change.
 */
public class PatientListTest extends AppTest {

	@Test
	public void rowsShowTheDefaultAndGoToTheirCaller() throws Exception {
		signIn();
		// The list is opened by tapping UserCenter's row, so the intent UserCenter builds is the
		// one tested.
		PatientList list = open(start(UserCenter.class, new Intent()), R.id.tv_patient_list, PatientList.class);
		ListView rows = rows(list, 2);
		assertEquals("王丽", text(rows.getChildAt(1), R.id.tv_name));
		// The phone is shown masked after the phone label and two spaces.
		assertEquals(text(R.string.phone) + "  139*****001", text(rows.getChildAt(1), R.id.tv_id));
		// Row 0 is the default patient and is the only row showing the tv_default mark.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_default).getVisibility());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(PatientInfo.class.getName(), details.getComponent().getClassName());
		// The default of true makes this check that the extra was actually sent as false for a
		// non-default row.
		assertFalse(details.getBooleanExtra("self", true));

		// AppReg's pick: the tapped row goes back to it
		PatientList pick = start(PatientList.class, new Intent().putExtra("intent", "registration"));
		rows = rows(pick, 2);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// In registration mode the tap ends the list with RESULT_OK instead of opening details.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		String patient = shadowOf(pick).getResultIntent().getExtras().getString("pt_js");
		assertEquals("王丽", new JSONObject(patient).optString("pt_name"));

		// an account without patients
		UserCenterInfo.clearUserInfo();
		UserCenterInfo.setAfterLoginCache(BeanInfo.getJsonObject("account.signin",
				new String[] { "user_phone", "13500000004", "password", PASSWORD }));
		PatientList empty = start(PatientList.class, new Intent().putExtra("intent", "user"));
		// An account with no patients shows noinfo and hides the list.
		waitFor(() -> empty.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.lv_patient).getVisibility());
	}

	@Test
	public void swipedFirstItemMovesTheDefault() {
		ListView rows = ownRows();
		// Item 0 of the second row's menu sets that patient as the default.
		swipe(rows, 1, 0);
		waitFor(() -> text(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows.getChildAt(1).findViewById(R.id.tv_default).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
	}

	@Test
	public void swipedSecondItemDeletesAllButTheDefault() {
		ListView rows = ownRows();
		// Deleting the default patient is refused with a toast, without a request to the server.
		swipe(rows, 0, 1);
		assertEquals(text(R.string.cant_delete_default), ShadowToast.getTextOfLatestToast());
		swipe(rows, 1, 1);
		waitFor(() -> rows.getChildCount() == 1);
		// A freshly opened list reloads from the server, proving the delete was saved and not just
		// removed from the view.
		ListView reopened = rows(start(PatientList.class, new Intent().putExtra("intent", "user")), 1);
		assertEquals("王小明", text(reopened.getChildAt(0), R.id.tv_name));
		JSONObject reply = BeanInfo.getJsonObject("account.patient.query", new String[] { "session",
				UserCenterInfo.getSession() });
		assertEquals(1, reply.optJSONArray("patient").length());
	}

	@Test
	public void detailsTakeANewPhoneThroughAVerifyCode() {
		ListView rows = ownRows();
		PatientList list = (PatientList) rows.getContext();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PatientInfo info = start(PatientInfo.class, shadowOf(list).getNextStartedActivity());
		assertEquals("139*****001", text(info, R.id.tv_phone));
		// Only a non-default patient shows the arrow that allows a phone change.
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_next).getVisibility());
		info.findViewById(R.id.ll_changephone).performClick();
		Intent request = shadowOf(info).getNextStartedActivity();
		GetVerfiy verify = start(GetVerfiy.class, request);
		// A 12-digit phone is rejected on the tap, and no code is issued for it.
		type(verify, R.id.et_phone, "139001390001");
		verify.findViewById(R.id.tv_get_vc).performClick();
		assertEquals(text(R.string.wrong_phone), ShadowToast.getTextOfLatestToast());
		assertNull(server.verifyCode("139001390001"));
		submitCode(verify, "13900139000");
		waitFor(verify::isFinishing);
		// The request intent is reused and the result intent is forwarded, so PatientInfo can read
		// the new phone from it.
		shadowOf(info).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		assertEquals("139*****000", text(info, R.id.tv_phone));

		// the default patient's phone is not changed here
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		PatientInfo own = start(PatientInfo.class, shadowOf(list).getNextStartedActivity());
		assertEquals(View.INVISIBLE, own.findViewById(R.id.iv_next).getVisibility());
		// For the default patient the phone row is not clickable, so no change can start from it.
		assertFalse(own.findViewById(R.id.ll_changephone).isClickable());
	}

	/** A phone change the server refuses is told, not taken as done. */
	@Test
	public void refusedPhoneChangeIsNotTakenAsDone() {
		ListView rows = ownRows();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PatientInfo info = start(PatientInfo.class, shadowOf((Activity) rows.getContext()).getNextStartedActivity());
		info.findViewById(R.id.ll_changephone).performClick();
		GetVerfiy verify = start(GetVerfiy.class, shadowOf(info).getNextStartedActivity());
		// Code "1" makes the server refuse the phone update.
		server.answer("patient.phone.update", "1", null);
		submitCode(verify, "13900139000");
		waitFor(() -> "测试应答".equals(ShadowToast.getTextOfLatestToast()));
		// GetVerfiy stays open after the refusal, so the user can try again.
		assertFalse(verify.isFinishing());
	}

	/** The old phone screen sends the typed code for the server to check. */
	@Test
	public void oldPhoneScreenHasTheCodeCheckedByTheServer() {
		// Row 1's adapter item is its JSON, and its pt_id is the extra ChangePhone needs.
		String ptId = ((JSONObject) ownRows().getItemAtPosition(1)).optString("pt_id");
		ChangePhone change = start(ChangePhone.class, new Intent().putExtra("pt_id", ptId));
		type(change, R.id.et_phone, "13900139000");
		change.findViewById(R.id.tv_get_vc).performClick();
		waitFor(() -> !text(change, R.id.tv_get_vc).equals(text(R.string.get_vc)));
		((CheckBox) change.findViewById(R.id.cb_accept)).setChecked(true);
		// A code that does not match must be refused before the right code is accepted.
		type(change, R.id.et_vc, "1" + server.verifyCode("13900139000"));
		change.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_vc, server.verifyCode("13900139000"));
		change.findViewById(R.id.btn_submit).performClick();
		// ChangePhone finishes only after the server accepts the code.
		waitFor(change::isFinishing);
		JSONObject reply = BeanInfo.getJsonObject("account.patient.query", new String[] { "session",
				UserCenterInfo.getSession() });
		// Patient index 1 in the server's reply is the patient whose phone was changed.
		assertEquals("13900139000", reply.optJSONArray("patient").optJSONObject(1).optString("pt_phone"));
	}

	/** Asks GetVerfiy for a code to the phone, types it in, accepts the statement and submits. */
	static void submitCode(GetVerfiy verify, String phone) {
		type(verify, R.id.et_phone, phone);
		verify.findViewById(R.id.tv_get_vc).performClick();
		// the screen's tip confirms that the code was sent
		waitFor(() -> text(verify, R.id.tv_tip_info).contains(phone));
		type(verify, R.id.et_vc, server.verifyCode(phone));
		((CheckBox) verify.findViewById(R.id.cb_accept)).setChecked(true);
		verify.findViewById(R.id.btn_submit).performClick();
	}

	/** The signed-in demo account's list, opened as the user centre opens it. */
	static ListView ownRows() {
		signIn();
		return rows(start(PatientList.class, new Intent().putExtra("intent", "user")), 2);
	}

	/** The list once it shows count rows. */
	static ListView rows(PatientList list, int count) {
		// The row count changes as the adapter fills, so callers wait for the count they expect.
		ListView rows = list.findViewById(R.id.lv_patient);
		waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	/** Drags the row to the left until its menu shows, then taps the menu's item where it shows. */
	static void swipe(ListView rows, int row, int item) {
		View view = rows.getChildAt(row);
		// The touch is placed in the row's vertical middle so every event stays on that row.
		float y = view.getTop() + view.getHeight() / 2f;
		// The drag starts one pixel inside the right edge, so the touch still lands within the
		// list.
		touch(rows, MotionEvent.ACTION_DOWN, rows.getWidth() - 1, y);
		touch(rows, MotionEvent.ACTION_MOVE, rows.getWidth() / 2, y);
		// Dragging the full width reveals the whole menu.
		touch(rows, MotionEvent.ACTION_MOVE, 0, y);
		touch(rows, MotionEvent.ACTION_UP, 0, y);
		// The row's second child holds the menu's item views, in menu order.
		View button = ((ViewGroup) ((ViewGroup) view).getChildAt(1)).getChildAt(item);
		// The menu sits just right of the content and is scrolled in by scrollX, so its left edge
		// is at width − scrollX. For example, with a width of 480, scrollX of 240, and an item
		// with left 120 and width 120, the tap lands at x = 480 − 240 + 120 + 60 = 420.
		float x = rows.getWidth() - view.getScrollX() + button.getLeft() + button.getWidth() / 2f;
		touch(rows, MotionEvent.ACTION_DOWN, x, y);
		touch(rows, MotionEvent.ACTION_UP, x, y);
	}

	/** Sends one touch event to the view and runs what it posted (a tap's click). */
	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are 0, because only the action and position matter
		// to the list.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event comes from the system's pool and is returned to it once it has been
		// dispatched.
		event.recycle();
		waitFor(() -> true);
	}
}
