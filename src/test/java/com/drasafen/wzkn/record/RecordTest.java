/*
 * Tests the registration list (Record) and one registration's detail (RecordDetail), including its
 * cancel. answer and keep let a loader run straight against the backend: keep stores the result in
 * answer[0], and the tests wait until it is non-null. find scans the adapter, binding each row
 * through row, for one that shows a text. openDetail signs in, opens the list, taps the matching
 * row and builds the detail, keeping the list in the record field so that a test can hand the
 * detail's result back to it. remain reads the free places of G3's slot, so a test can see that a
 * cancel frees one.
 */
package com.drasafen.wzkn.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncRecordCancelLoader;
import com.drasafen.wzkn.asynctask.AsyncRegistar;
import com.drasafen.wzkn.dialogs.CancelDialog;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.utils.DateHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * My registrations (Record, from the home grid) and one registration (RecordDetail) with its
 * cancel. Seed: G3 is 王丽's booking with 陈静 (骨科) on day 2 at 14:00, number 3; G4 王小明's
 * registration at the 消化内科 clinic (doctor "普通") today, number 11.
 */
public class RecordTest extends AppTest {

	/**
	 * A one-element array, so the anonymous callback can store into it.
	 */
	private final JSONObject[] answer = new JSONObject[1];
	private Record record;

	/** Keeps a loader's answer in answer[0]. */
	private final DataCallBack keep = new DataCallBack() {
		@Override
		public void onSuccess(JSONObject json) {
			answer[0] = json;
		}

		@Override
		public void onPreExecute() {
		}
	};

	/** Opens the home screen, taps the grid cell 预约记录 and opens the record list it starts. */
	private static Record openRecords() {
		return start(Record.class, fromHome("FUNC_RECORD"));
	}

	private static ListView list(android.app.Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.refresh_view)).getRefreshableView();
	}

	/** The position of the list row whose view with the id shows the text, or -1. */
	private static int find(ListView list, int id, String text) {
		// Until the first load there may be no adapter; the null check makes find return -1 then
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView view = (TextView) row(list, i).findViewById(id);
			// contentEquals compares with the CharSequence the view holds, whatever its type.
			if (view != null && text.contentEquals(view.getText())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, int id, String text) {
		return row(list, find(list, id, text));
	}

	/** Signs in, opens the record list and taps the row showing the text; opens the detail. */
	private RecordDetail openDetail(int id, String text) {
		signIn();
		record = openRecords();
		waitFor(() -> find(list(record), id, text) >= 0);
		list(record).performItemClick(null, find(list(record), id, text), 0);
		// peek leaves the intent queued, so a test can later take it with getNextStartedActivity
		// and hand it back through receiveResult.
		Intent intent = shadowOf(record).peekNextStartedActivity();
		assertEquals("record", intent.getStringExtra("intent"));
		RecordDetail detail = Robolectric.buildActivity(RecordDetail.class, intent).setup().get();
		waitFor(() -> list(detail).getAdapter().getCount() > 2);
		return detail;
	}

	/** The free places of G3's slot in the doctor's schedule. */
	private static int remain() {
		// Asks schedule.doctor.info for doctor D05's slot 7_2 and reads source_remain from its
		// first entry.
		return BeanInfo.getJsonArray("schedule.doctor.info", new String[] { "hsp_id", "1001", "dp_id", "all",
				"dr_id", "D05", "sche_id", "7_2" }).optJSONObject(0).optInt("source_remain");
	}

	@Test
	public void listShowsEachRegistrationAndPullReloads() {
		signIn();
		record = openRecords();
		ListView list = list(record);
		waitFor(() -> find(list, R.id.tv_reg_name, "王丽") >= 0);
		View row = row(list, R.id.tv_reg_name, "王丽");
		assertEquals("城东示范医院", text(row, R.id.tv_reg_hsp));
		assertEquals("骨科", text(row, R.id.tv_reg_dept));
		assertEquals("陈静", text(row, R.id.tv_reg_doctor));
		// The label is padded with spaces inside the text itself.
		assertEquals("时    间:", text(row, R.id.tv_title2));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		DateHelper.setPattern("yyyy/MM/dd");
		// G3 is two days from today; the date is formatted yyyy/MM/dd and followed by the slot's
		// time 14:00:00.
		assertEquals(DateHelper.getStringDatetime(day.getTimeInMillis()) + " 14:00:00", text(row, R.id.tv_reg_time));
		TextView status = (TextView) row.findViewById(R.id.tv_reg_status);
		assertEquals("预约成功", status.getText().toString());
		// A successful booking is drawn in the orange_f7 colour.
		assertEquals(record.getResources().getColor(R.color.orange_f7), status.getCurrentTextColor());

		// cancelled elsewhere, the booking shows so once the list is pulled down
		new AsyncRecordCancelLoader(keep).execute("G3");
		waitFor(() -> answer[0] != null);
		View pulled = record.findViewById(R.id.refresh_view);
		// All events share one time stamp; only the position changes.
		long t = SystemClock.uptimeMillis();
		pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves down from y 10 to 1000 in 40 px steps before the release, so the pull-down
		// triggers a reload.
		for (int y = 40; y <= 1000; y += 40) {
			pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		waitFor(() -> find(list, R.id.tv_reg_status, "已取消") >= 0);
	}

	@Test
	public void noRegistrationsShowNoInfo() {
		// Requests a sign-up code and then registers a new account with it; that account has no
		// registrations.
		BeanInfo.getJsonObject("account.verifycode", new String[] { "user_phone", "13500000009", "do", "signup" });
		new AsyncRegistar(RuntimeEnvironment.getApplication(), keep).execute("13500000009", "李建国", "123456", "男",
				"33030219650720345X", server.verifyCode("13500000009"));
		waitFor(() -> answer[0] != null);
		record = openRecords();
		waitFor(() -> record.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(record).getVisibility());
	}

	@Test
	public void detailMasksPhoneAndIdAndCancelsFromTheBar() {
		RecordDetail detail = openDetail(R.id.tv_reg_name, "王丽");
		View row = row(list(detail), R.id.tv_patient, "王丽");
		assertEquals("预约成功", text(row, R.id.tv_reg_title));
		// The phone keeps its first three and last three digits; the ID keeps its first five and
		// last four characters.
		assertEquals("139*****001", text(row, R.id.tv_phone));
		assertEquals("33030*********2343", text(row, R.id.tv_id));
		assertEquals("3号", text(row, R.id.tv_queue));
		assertEquals("取消预约", text(detail.findViewById(R.id.ll_button), R.id.tv_left));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_right).getVisibility());

		// the sheet's own cancel only closes it
		int remain = remain();
		detail.findViewById(R.id.ll_button).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// CancelDialog exposes its buttons as static fields: tvAlterCancel only closes the sheet,
		// while tvCancel confirms the cancel.
		CancelDialog.tvAlterCancel.performClick();
		assertFalse(sheet.isShowing());
		assertEquals(remain, remain());

		detail.findViewById(R.id.ll_button).performClick();
		CancelDialog.tvCancel.performClick();
		waitFor(() -> detail.isFinishing());
		// The confirmed cancel frees one place in G3's slot.
		assertEquals(remain + 1, remain());
		// back on the record list, which reloads
		shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), shadowOf(detail).getResultCode(), null);
		waitFor(() -> find(list(record), R.id.tv_reg_status, "已取消") >= 0);
	}

	/**
	 * On the visit day the bar shows the number being called and how many are still ahead, and
	 * cannot be tapped. G4's clinic is made to start at midnight, so that calling has begun whatever
	 * the hour.
	 */
	@Test
	public void visitDayShowsCalledNumberAndPeopleAhead() throws Exception {
		Map<String, JSONObject> slots = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "slots");
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		// sche_time_from is in seconds, so the milliseconds are divided by 1000; slot 9_0 is G4's
		// clinic, which now starts at midnight.
		slots.get("9_0").put("sche_time_from", midnight.getTimeInMillis() / 1000);
		RecordDetail detail = openDetail(R.id.tv_reg_doctor, "普通");
		assertTrue(find(list(detail), R.id.tv_queue, "11号") >= 0);
		View bar = detail.findViewById(R.id.ll_button);
		Matcher called = Pattern.compile("(\\d+)号就诊中").matcher(text(bar, R.id.tv_left));
		Matcher ahead = Pattern.compile("还剩(\\d+)人").matcher(text(bar, R.id.tv_right));
		assertTrue(called.matches() && ahead.matches());
		// The called number plus the people ahead equals G4's number 11; for example, 8号就诊中 with
		// 还剩3人.
		assertEquals(11, Integer.parseInt(called.group(1)) + Integer.parseInt(ahead.group(1)));
		assertFalse(bar.isEnabled());
	}

	/** A reload after a failed load, as on return from a cancel, shows the list again. */
	@Test
	public void reloadAfterAFailedLoadShowsTheList() {
		signIn();
		// record.reg.query is answered with code "1" and no body, a failed load that shows noinfo;
		// the next line ends that answer so the reload gets the seeded data.
		server.answer("record.reg.query", "1", null);
		record = openRecords();
		waitFor(() -> record.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		server.answer("record.reg.query", null, null);
		Intent detail = new Intent(record, RecordDetail.class);
		// The request and result codes are both 4, the pair the list takes as a return that asks
		// for a reload.
		record.startActivityForResult(detail, 4);
		shadowOf(record).receiveResult(detail, 4, null);
		waitFor(() -> find(list(record), R.id.tv_reg_name, "王丽") >= 0);
		assertEquals(View.VISIBLE, list(record).getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.noinfo).getVisibility());
	}

	/** A registration of today without a queue number shows the called number and no count. */
	@Test
	public void visitDayWithoutAQueueNumberShowsTheCalledNumberOnly() throws Exception {
		signIn();
		// The detail is answered as today's registration with status reg_2_0 and queue_on 9 but no
		// queue number.
		server.answer("record.registration.detail", "0", new JSONObject().put("status", "reg_2_0")
				.put("pt_name", "王小明").put("sche_time_from", System.currentTimeMillis() / 1000).put("queue_on", "9"));
		RecordDetail detail = start(RecordDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), RecordDetail.class).putExtra("reg_id", "G4"));
		waitFor(() -> find(list(detail), R.id.tv_patient, "王小明") >= 0);
		View bar = detail.findViewById(R.id.ll_button);
		assertEquals("9号就诊中", text(bar, R.id.tv_left));
		// With no queue number, nothing is shown for people ahead.
		assertEquals("", text(bar, R.id.tv_right));
	}
}
