/*
 * Robolectric tests of the doctor page. They cover the header and introduction tab when the page
 * is opened from search, and the evaluation tab with ratings and comments. They also cover the
 * dated schedule, whose slots can be full, bookable, stopped or already past, and the favourite
 * star, which needs sign-in and is kept on the backend. openDoctor repeats the path through the
 * department's doctor list, so most tests open the page just as registration does. Stubbed server
 * answers replace seed replies for the edge cases. Data loads asynchronously, so each step waits
 * with waitFor before it asserts.
 */
package com.drasafen.wzkn.register;

import static com.drasafen.wzkn.register.AppRegDeptTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

/** The doctor page (ScheduleTime): header, tabs, schedule and the favourite star. */
public class ScheduleTimeTest extends AppTest {

	@Test
	public void searchOpensTheIntroductionTabAndTheEvaluationsTabShowsRatingsAndComments() {
		// as FamousDoctor and SearchDocotr open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleTime.class).putExtra("type", "search")
				.putExtra("dr_id", "D03").putExtra("dp_id", "12").putExtra("dp_name", "消化内科").putExtra("tab", 0)
				.putExtra("collect", false);
		// Tab 0 makes the page open on the introduction tab.
		ScheduleTime page = Robolectric.buildActivity(ScheduleTime.class, intent).setup().get();
		TextView name = page.findViewById(R.id.tv_doctor_name);
		// The introduction view is inflated only once the doctor's data arrives, so the test waits
		// for it to exist.
		waitFor(() -> page.findViewById(R.id.tv_dr_intro_info) != null);
		assertEquals("王芳 博士 主任医师", name.getText() + " " + text(page, R.id.tv_doctor_grade) + " "
				+ text(page, R.id.tv_doctor_title));
		// The selected state marks which tab is active.
		assertTrue(page.findViewById(R.id.tv_dr_intro).isSelected());
		assertEquals("消化内科学科带头人。", text(page, R.id.tv_dr_intro_info));
		assertEquals("胃炎、消化道溃疡、胃肠镜诊疗", text(page, R.id.tv_dr_good_at));

		// Switching tabs triggers the evaluation query; the single seeded comment shows that it
		// has been bound.
		page.findViewById(R.id.tv_evaluation).performClick();
		ListView comments = page.findViewById(R.id.lv_eval_comment);
		waitFor(() -> comments.getCount() == 1);
		assertTrue(page.findViewById(R.id.tv_evaluation).isSelected());
		assertEquals("1", text(page, R.id.tv_eval_count));
		// stars casts each rating to int, so only whole-star ratings compare exactly.
		assertEquals("5 5 4", stars(page, R.id.rb_service1) + " " + stars(page, R.id.rb_service2) + " "
				+ stars(page, R.id.rb_service3));
		// The patient name is masked, leaving only its first character before the asterisks.
		assertEquals("王*** 满意 医生很耐心，讲解清楚。", names(comments, R.id.tv_name) + " "
				+ names(comments, R.id.tv_content) + " " + names(comments, R.id.tv_pt_comment));
		// The hospital's reply is shown under the patient's comment.
		assertEquals("谢谢您的肯定，祝您早日康复！", names(comments, R.id.tv_response_comment));
	}

	@Test
	public void scheduleShowsSlotStatesAndOnlyABookableSlotOpensSignInOrBooking() {
		ScheduleTime page = openDoctor("11", "心内科", 0);
		ListView dates = page.findViewById(R.id.lv_schedule_date);
		ListView slots = page.findViewById(R.id.lv_shcedule_time);
		waitFor(() -> slots.getCount() > 0);
		// openDoctor passes tab 1, which selects the schedule tab.
		assertTrue(page.findViewById(R.id.tv_schedule_time).isSelected());
		// the latest day comes first and is chosen; the past visit's day is the last
		LocalDate day = LocalDate.now().plusDays(6);
		// Dates are listed latest first, so the first row's weekday is the short Chinese name for
		// the day six days from now.
		assertEquals(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA),
				names(dates, R.id.tv_schedule_date).split(" ")[0]);
		// The year cell uses a two-digit year with slashes.
		assertEquals(day.format(DateTimeFormatter.ofPattern("yy/MM/dd")), names(dates, R.id.tv_schedule_year).split(" ")[0]);
		assertEquals(0, dates.getCheckedItemPosition());
		// Slots are listed afternoon first; the full one is drawn gray and the bookable one blue.
		assertEquals("14:00-17:00 08:00-11:30", names(slots, R.id.tv_appiontment_time));
		assertEquals("已约满 可预约", names(slots, R.id.tv_appiontment_full));
		int gray = page.getResources().getColor(R.color.gray_ab);
		int blue = page.getResources().getColor(R.color.blue_00bc);
		assertEquals(gray, ((TextView) slots.getChildAt(0).findViewById(R.id.tv_appiontment_time)).getCurrentTextColor());
		assertEquals(blue, ((TextView) slots.getChildAt(1).findViewById(R.id.tv_appiontment_time)).getCurrentTextColor());

		// A full slot starts nothing.
		shadowOf(slots).performItemClick(0);
		assertNull(shadowOf(page).getNextStartedActivity());
		shadowOf(slots).performItemClick(1);
		// Without a session, a bookable slot goes to SignIn, tagged "scheduletime" so that sign-in
		// knows where it came from.
		Intent signIn = shadowOf(page).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
		assertEquals("scheduletime", signIn.getStringExtra("intent"));

		signIn();
		// After sign-in, the same tap opens AppReg with the schedule id, doctor and department.
		shadowOf(slots).performItemClick(1);
		Intent booking = shadowOf(page).getNextStartedActivity();
		assertEquals(AppReg.class.getName(), booking.getComponent().getClassName());
		assertEquals("1_6 张明 心内科", booking.getStringExtra("sche_id") + " " + booking.getStringExtra("dr_name") + " "
				+ booking.getStringExtra("dp_name"));

		// The last date is the past visit; its only slot shows as stopped, and tapping it does
		// nothing.
		shadowOf(dates).performItemClick(dates.getCount() - 1);
		assertEquals("已停诊", names(slots, R.id.tv_appiontment_full));
		shadowOf(slots).performItemClick(0);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void starTurnsOnAndOffStaysSoOnReopeningAndNeedsSignIn() throws Exception {
		ScheduleTime page = openDoctor("12", "消化内科", 0);
		ImageButton star = page.findViewById(R.id.ib_collect);
		// Before sign-in the star leads to SignIn, and its drawable stays off.
		star.performClick();
		Intent signIn = shadowOf(page).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
		assertEquals("scheduletime", signIn.getStringExtra("intent"));
		assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());

		signIn();
		// After sign-in the seed account already follows this doctor, so a newly opened page shows
		// the star on.
		ImageButton favourite = openDoctor("12", "消化内科", 0).findViewById(R.id.ib_collect);
		assertEquals(R.drawable.star_on, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		favourite.performClick();
		// Unfollowing finishes asynchronously; the star turns off and a dialog confirms it.
		waitFor(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.star);
		assertEquals("已取消收藏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText());
		assertFalse(favouriteOnServer());

		// A new page reads the state from the server, so the star is off; tapping it follows the
		// doctor again.
		ImageButton reopened = openDoctor("12", "消化内科", 0).findViewById(R.id.ib_collect);
		assertEquals(R.drawable.star, shadowOf(reopened.getDrawable()).getCreatedFromResId());
		reopened.performClick();
		waitFor(() -> shadowOf(reopened.getDrawable()).getCreatedFromResId() == R.drawable.star_on);
		assertTrue(favouriteOnServer());
	}

	/** A numbered slot whose time has passed shows as not bookable and opens no booking. */
	@Test
	public void aPassedNumberedSlotOpensNoBooking() throws Exception {
		// One minute ago, in epoch seconds; the slot both starts and ends then.
		long past = System.currentTimeMillis() / 1000 - 60;
		// The stub replaces the whole schedule with one numbered slot that still has 3 sources, so
		// only its passed time can make it unbookable.
		server.answer("schedule.doctor.info", "0", new JSONObject().put("li", new JSONArray().put(new JSONObject()
				.put("sche_id", "1_9").put("sche_time_from", past).put("sche_time_to", past).put("sche_number", "5")
				.put("source_remain", 3))));
		signIn();
		ScheduleTime page = openDoctor("11", "心内科", 0);
		ListView slots = page.findViewById(R.id.lv_shcedule_time);
		waitFor(() -> slots.getCount() > 0);
		// The single slot shows the app_cant text even though sources remain.
		assertEquals(text(R.string.app_cant), names(slots, R.id.tv_appiontment_full));
		shadowOf(slots).performItemClick(0);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** An anonymous evaluation without a patient name shows as "***". */
	@Test
	public void anAnonymousEvaluationWithoutANameShowsStars() throws Exception {
		// The comment is marked anonymous "Y" and carries no patient name.
		server.answer("evaluation.patient.doctor.all.query", "0", new JSONObject().put("eval_sum", 1).put("eval_ls",
				new JSONArray().put(new JSONObject().put("eval_anonymous", "Y").put("eval_comment", "很好"))));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleTime.class).putExtra("type", "search")
				.putExtra("dr_id", "D03").putExtra("dp_id", "12").putExtra("dp_name", "消化内科").putExtra("tab", 2);
		ScheduleTime page = Robolectric.buildActivity(ScheduleTime.class, intent).setup().get();
		// The comment list exists only after that tab is built, so the null check has to come
		// before the count.
		waitFor(() -> page.findViewById(R.id.lv_eval_comment) != null
				&& ((ListView) page.findViewById(R.id.lv_eval_comment)).getCount() == 1);
		assertEquals("*** 很好", names(page.findViewById(R.id.lv_eval_comment), R.id.tv_name) + " "
				+ names(page.findViewById(R.id.lv_eval_comment), R.id.tv_pt_comment));
	}

	/** Opens DoctorList as AppRegDept does and taps a doctor. */
	static ScheduleTime openDoctor(String dpId, String dpName, int row) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorList.class).putExtra("dp_id", dpId)
				.putExtra("dp_name", dpName).putExtra("tab", 1);
		DoctorList doctors = Robolectric.buildActivity(DoctorList.class, intent).setup().get();
		ListView list = doctors.findViewById(R.id.lv_register_dr);
		waitFor(() -> list.getCount() > 0);
		// Rows must be laid out before performItemClick can hit one.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
		// Replays the intent the tap started; the caller has to pick a row that exists.
		return Robolectric.buildActivity(ScheduleTime.class, shadowOf(doctors).getNextStartedActivity()).setup().get();
	}

	private static boolean favouriteOnServer() {
		// Matches the quoted id in the JSON text of the followed doctors, so a longer id that
		// starts the same way does not count.
		return BeanInfo.getJsonObject("account.attention.list", new Object[] { "session", UserCenterInfo.getSession() })
				.optJSONArray("doctors").toString().contains("\"D03\"");
	}

	private static String stars(ScheduleTime page, int id) {
		// The cast truncates, so a rating of 4.5 would read 4.
		return String.valueOf((int) ((RatingBar) page.findViewById(id)).getRating());
	}
}
