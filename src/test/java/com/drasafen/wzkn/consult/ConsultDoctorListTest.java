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
		assertEquals(2, tabs.getChildCount());
		assertEquals("王小明", ((TextView) tabs.getChildAt(0)).getText());
		assertTrue(tabs.getChildAt(0).isSelected());
		assertEquals("全科医生 张明 (主任医师) 王芳 (主任医师) 普通 (医师)", texts(list, R.id.tv_dr_name));
		assertEquals("科室 心内科", text(row(list, 1), R.id.tv_dr_dept));

		// a message from 张明 marks his row until his chat has been opened
		RongIM.getInstance().receiveMessage(new RongIMClient.Message(1, "D01", "RC:TxtMsg"));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_new_message).getVisibility());
		list.performItemClick(null, 1, 0);
		assertEquals("D01", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("targetId"));
		controller.pause().resume();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_new_message).getVisibility());

		// the general practitioner's first chat relates him to the patient
		list.performItemClick(null, 0, 0);
		assertEquals("D09", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("targetId"));
		controller.pause().resume();
		Set<String> relations = getField(getField(server, "state"), "relations");
		waitFor(() -> relations.contains("P1/D09"));

		// 王丽's IM account is refused: her doctors show, but tapping one only says so
		Map<String, JSONObject> patients = getField(getField(server, "state"), "patients");
		patients.get("P2").put("im_token", "");
		screen = openList().get();
		list = screen.findViewById(R.id.lv_doctors);
		((LinearLayout) screen.findViewById(R.id.ll_patients_list)).getChildAt(1).performClick();
		assertEquals("全科医生 陈静 (主任医师)", texts(list, R.id.tv_dr_name));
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
		assertEquals(ConsultDoctor.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(chat, 0).activityInfo.name);
		ConsultDoctor doctor = Robolectric.buildActivity(ConsultDoctor.class, chat).setup().get();
		assertEquals("咨询医生", ((TextView) doctor.findViewById(R.id.tv_title)).getText());
		doctor.findViewById(R.id.ib_title_left).performClick();
		assertTrue(doctor.isFinishing());
		controller.pause().resume();
	}

	private ActivityController<ConsultDoctorList> openList() {
		ActivityController<ConsultDoctorList> controller = Robolectric.buildActivity(ConsultDoctorList.class,
				fromHome("FUNC_CONSULT_DOCTOR")).setup();
		ListView list = controller.get().findViewById(R.id.lv_doctors);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return controller;
	}
}
