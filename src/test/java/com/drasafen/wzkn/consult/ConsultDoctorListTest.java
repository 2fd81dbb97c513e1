/*
 * Exercises the consult doctor list. openList starts the screen as the home grid's consult cell
 * would and waits for the backend's doctors to fill the adapter. load instead first replaces the
 * backend's relation answer with hand-built patients. Tests read and change the backend's private
 * state through reflection (state.relations, state.patients), so they depend on those field names.
 * Clicking a row starts a chat Intent whose data carries targetId. controller.pause().resume()
 * brings the list back to the front, which is when it refreshes its marks and relations.
 */
package com.drasafen.wzkn.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

/**
 * The doctors to consult from the home grid, signed in, with the IM stand-in; and the chat screen
 * that the stand-in's startPrivateChat reaches through the manifest's rong:// filter.
 */
public class ConsultDoctorListTest extends AppTest {

	@Test
	public void tabsPerPatientMarksAndTheGeneralPractitionersRelation() throws Exception {
		signIn();
		ActivityController<ConsultDoctorList> controller = openList();
		ConsultDoctorList screen = controller.get();
		ListView list = screen.findViewById(R.id.lv_doctors);
		LinearLayout tabs = screen.findViewById(R.id.ll_patients_list);
		// There is one tab per patient of the signed-in account, and the first is selected at
		// start, so its doctors fill the list.
		assertEquals(2, tabs.getChildCount());
		assertEquals("王小明", ((TextView) tabs.getChildAt(0)).getText());
		assertTrue(tabs.getChildAt(0).isSelected());
		// texts joins every row's name view with spaces. The general practitioner's entry comes
		// first, so position 0 below is him and position 1 is the first named doctor.
		assertEquals("全科医生 张明 (主任医师) 王芳 (主任医师) 普通 (医师)", texts(list, R.id.tv_dr_name));
		assertEquals("科室 心内科", text(row(list, 1), R.id.tv_dr_dept));

		// a message from 张明 marks his row until his chat has been opened
		RongIM.getInstance().receiveMessage(new RongIMClient.Message(1, "D01", "RC:TxtMsg"));
		// The message from target D01 is what makes row 1's new-message mark visible.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_new_message).getVisibility());
		// performItemClick with a null view still reaches the list's item click listener; position
		// 1 is D01's row.
		list.performItemClick(null, 1, 0);
		assertEquals("D01", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("targetId"));
		// Pausing and resuming stands for coming back from the chat; the mark must clear on this
		// resume, not on the click.
		controller.pause().resume();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_new_message).getVisibility());

		// the general practitioner's first chat relates him to the patient
		list.performItemClick(null, 0, 0);
		assertEquals("D09", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("targetId"));
		controller.pause().resume();
		// relations holds patient/doctor pairs written as "P1/D09". The pair is added after the
		// chat opens and not at once, hence waitFor.
		Set<String> relations = getField(getField(server, "state"), "relations");
		waitFor(() -> relations.contains("P1/D09"));

		// 王丽's IM account is refused: her doctors show, but tapping one only says so
		Map<String, JSONObject> patients = getField(getField(server, "state"), "patients");
		// An empty im_token for P2 is the refused case; the list is reopened so the changed token
		// is read.
		patients.get("P2").put("im_token", "");
		screen = openList().get();
		list = screen.findViewById(R.id.lv_doctors);
		((LinearLayout) screen.findViewById(R.id.ll_patients_list)).getChildAt(1).performClick();
		assertEquals("全科医生 陈静 (主任医师)", texts(list, R.id.tv_dr_name));
		// Position 1 is the first doctor after the general practitioner. The toast and the missing
		// started activity show no chat is attempted.
		list.performItemClick(null, 1, 0);
		assertEquals("连接出错请重新尝试！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void chatOpensWithItsTitleAndBack() {
		signIn();
		ActivityController<ConsultDoctorList> controller = openList();
		ConsultDoctorList screen = controller.get();
		((ListView) screen.findViewById(R.id.lv_doctors)).performItemClick(null, 1, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// Resolving through the package manager rather than reading a component checks that the
		// Intent's data matches ConsultDoctor's manifest filter.
		assertEquals(ConsultDoctor.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(chat, 0).activityInfo.name);
		ConsultDoctor doctor = Robolectric.buildActivity(ConsultDoctor.class, chat).setup().get();
		assertEquals("咨询医生", ((TextView) doctor.findViewById(R.id.tv_title)).getText());
		doctor.findViewById(R.id.ib_title_left).performClick();
		assertTrue(doctor.isFinishing());
		// Resuming the list after the chat has finished must go through without error.
		controller.pause().resume();
	}

	/** A second patient without doctors hides none of the first patient's. */
	@Test
	public void aPatientWithoutDoctorsLeavesTheFirstPatientsShown() throws Exception {
		// P2 gets no dr_ls key at all, because putOpt skips a null value.
		ConsultDoctorList screen = load(patient("P1", "王小明", doctor()), patient("P2", "王丽", null));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_doctors).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.noinfo).getVisibility());
		assertEquals("张明", texts((ListView) screen.findViewById(R.id.lv_doctors), R.id.tv_dr_name));
	}

	/** Switching from a patient without doctors to one with doctors shows them. */
	@Test
	public void switchingToAPatientWithDoctorsShowsThem() throws Exception {
		// An empty array, unlike a missing key, leaves the first patient without doctors, so
		// noinfo shows at start.
		ConsultDoctorList screen = load(patient("P1", "王小明", new JSONArray()), patient("P2", "王丽", doctor()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.noinfo).getVisibility());
		((LinearLayout) screen.findViewById(R.id.ll_patients_list)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_doctors).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.noinfo).getVisibility());
		assertEquals("张明", texts((ListView) screen.findViewById(R.id.lv_doctors), R.id.tv_dr_name));
	}

	/** The list made again while a chat is open comes back without a crash. */
	@Test
	public void recreatedWhileAChatIsOpen() {
		signIn();
		ActivityController<ConsultDoctorList> controller = openList();
		((ListView) controller.get().findViewById(R.id.lv_doctors)).performItemClick(null, 1, 0);
		// recreate destroys the activity and builds a new one while the chat started from the old
		// one is pending. The new list loads again, hence the wait.
		ListView list = controller.recreate().get().findViewById(R.id.lv_doctors);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("全科医生 张明 (主任医师) 王芳 (主任医师) 普通 (医师)", texts(list, R.id.tv_dr_name));
		controller.pause().resume();
	}

	/** The list signed in, with the patients and their doctors as the backend's answer. */
	private ConsultDoctorList load(JSONObject... patients) throws Exception {
		signIn();
		// The answer is set before the activity is built, so its first relation query already gets
		// these patients.
		server.answer("rongcloud.imaccount.relations.patient.query", "0",
				new JSONObject().put("relationlist", new JSONArray(patients)));
		ConsultDoctorList screen = Robolectric.buildActivity(ConsultDoctorList.class, fromHome("FUNC_CONSULT_DOCTOR"))
				.setup().get();
		// The wait is on the tabs and not the adapter, since a patient without doctors leaves the
		// adapter empty.
		waitFor(() -> ((LinearLayout) screen.findViewById(R.id.ll_patients_list)).getChildCount() == 2);
		return screen;
	}

	private static JSONObject patient(String id, String name, JSONArray doctors) throws Exception {
		// The IM account is derived from the id, so P1 gives imP1. putOpt leaves dr_ls out when
		// doctors is null.
		return new JSONObject().put("pt_id", id).put("pt_name", name).put("pt_im_account", "im" + id).putOpt("dr_ls",
				doctors);
	}

	private static JSONArray doctor() throws Exception {
		// isgeneral "0" marks a doctor who is not a general practitioner, so the expected names
		// have no general-practitioner entry before him.
		return new JSONArray().put(new JSONObject().put("dr_id", "D01").put("dr_name", "张明").put("isgeneral", "0"));
	}

	private ActivityController<ConsultDoctorList> openList() {
		ActivityController<ConsultDoctorList> controller = Robolectric.buildActivity(ConsultDoctorList.class,
				fromHome("FUNC_CONSULT_DOCTOR")).setup();
		ListView list = controller.get().findViewById(R.id.lv_doctors);
		// Returns only once the adapter has rows, since the doctors arrive after setup has
		// finished.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return controller;
	}
}
