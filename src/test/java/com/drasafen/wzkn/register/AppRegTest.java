/*
 * Robolectric test of booking a schedule slot and choosing the patient it is booked for. The test
 * signs in, opens the doctor page through ScheduleTimeTest.openDoctor, taps the bookable slot and
 * replays the captured intent into AppReg. Another patient is picked through a faked PatientList
 * result. The booking is then checked against the test backend by the slot's remaining count and
 * the last registration record. remaining() reads the schedule straight from the backend, so the
 * counts reflect server state rather than screen text.
 */
package com.drasafen.wzkn.register;

import static com.drasafen.wzkn.register.ScheduleTimeTest.openDoctor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.record.Record;
import com.drasafen.wzkn.user.PatientList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Booking a slot (AppReg), opened from the doctor page's schedule. */
public class AppRegTest extends AppTest {

	@Test
	public void bookingForAnotherPatientOpensTheRecordsAndTakesASourceAndNoPatientSendsNothing() throws Exception {
		signIn();
		ScheduleTime page = openDoctor("11", "心内科", 0);
		ListView slots = page.findViewById(R.id.lv_shcedule_time);
		waitFor(() -> slots.getCount() > 0);
		shadowOf(slots).populateItems();
		// Row 1 is the bookable morning slot; row 0 is the full one.
		shadowOf(slots).performItemClick(1);
		Intent slot = shadowOf(page).getNextStartedActivity();
		// Fifteen sources remain before the booking.
		assertEquals(15, remaining());

		AppReg booking = Robolectric.buildActivity(AppReg.class, slot).setup().get();
		// The slot is six days ahead; tv_cancel_register shows the default patient and is also the
		// control that opens the patient choice.
		assertEquals("心内科 张明 " + LocalDate.now().plusDays(6) + " 08:00-11:30 门诊二楼东区1诊室 王小明",
				text(booking, R.id.tv_dept_doctor) + " " + text(booking, R.id.tv_reg_datetime) + " "
						+ text(booking, R.id.tv_reg_num) + " " + text(booking, R.id.tv_sche_addr) + " "
						+ text(booking, R.id.tv_cancel_register));
		booking.findViewById(R.id.tv_cancel_register).performClick();
		Intent choose = shadowOf(booking).getNextStartedActivity();
		assertEquals(PatientList.class.getName(), choose.getComponent().getClassName());
		assertEquals("registration", choose.getStringExtra("intent"));
		// PatientList hands back the tapped patient as "pt_js"
		JSONObject other = UserCenterInfo.getPtList().getJSONObject(1);
		// receiveResult delivers the chosen patient as if PatientList had finished with RESULT_OK.
		shadowOf(booking).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("pt_js", other.toString()));
		assertEquals("王丽", text(booking, R.id.tv_cancel_register));

		booking.findViewById(R.id.btn_sign_in).performClick();
		// The booking request completes asynchronously; the Record screen starts only once it
		// succeeds.
		waitFor(() -> shadowOf(booking).peekNextStartedActivity() != null);
		assertEquals(Record.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
		// One source was consumed, so 15 becomes 14.
		assertEquals(14, remaining());
		JSONArray records = BeanInfo.getJsonArray("record.reg.query", new Object[] { "session", UserCenterInfo.getSession() });
		JSONObject last = records.getJSONObject(records.length() - 1);
		assertEquals("王丽 张明", last.optString("pt_name") + " " + last.optString("dr_name"));

		// no patient: a toast asks for one and nothing is sent
		UserCenterInfo.setDefaultPatientInfo(new JSONObject());
		AppReg none = Robolectric.buildActivity(AppReg.class, slot).setup().get();
		none.findViewById(R.id.btn_sign_in).performClick();
		assertEquals(none.getString(R.string.pick_patient), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(none).getNextStartedActivity());
		// The count stays at 14, which shows that no booking request went out.
		assertEquals(14, remaining());
	}

	/** The slot's remaining sources as the schedule reports them. */
	private static int remaining() {
		// Asks for the same hospital, doctor, department and schedule id 1_6 that the booking
		// used, and reads the first entry's source_remain.
		return BeanInfo.getJsonArray("schedule.doctor.info", new Object[] { "hsp_id", "1001", "dr_id", "D01", "dp_id", "11",
				"sche_id", "1_6" }).optJSONObject(0).optInt("source_remain");
	}
}
