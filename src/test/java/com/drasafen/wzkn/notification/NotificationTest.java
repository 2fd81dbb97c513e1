/*
 * Covers the notification category list opened from the home bell, its swipe-to-delete, and the
 * notices of one category. openFromHome waits until two categories are loaded and laid out as two
 * children, because the checks read rows with getChildAt, which sees only laid-out rows. position
 * maps a category's nt_code to its adapter position. openDetail taps that row, checks that the
 * code travels as the int extra nt_code, and builds Notification_detail from the started intent.
 * swipe sends a hand-made down, move and up sequence so the row's own touch handling opens its
 * menu.
 */
package com.drasafen.wzkn.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.record.RecordDetail;
import com.drasafen.wzkn.reports.ReportExam;
import com.drasafen.wzkn.reports.ReportSurvey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The notification list from the home bell, its swipe-to-delete, and the notices of a category. */
public class NotificationTest extends AppTest {

	@Test
	public void theListShowsTheCategoriesAndARowSwipedOpenIsDeleted() {
		signIn();
		Notification screen = openFromHome();
		ListView list = screen.findViewById(R.id.lv_notify);
		// getChildAt is indexed by child and not by adapter position; the two match here because
		// both categories are laid out from the top.
		View report = list.getChildAt(position(list, 6));
		assertEquals("报告通知", ((TextView) report.findViewById(R.id.tv_notify_title)).getText());
		assertEquals(View.VISIBLE, report.findViewById(R.id.iv_new_msg).getVisibility());

		ViewGroup registration = (ViewGroup) list.getChildAt(position(list, 8));
		swipe(list, registration);
		// The row's second child holds the menu, and that menu's first child is the delete button.
		View menu = ((ViewGroup) registration.getChildAt(1)).getChildAt(0);
		// The row is fully open when it has scrolled left by exactly the menu's width.
		assertEquals(menu.getWidth(), registration.getScrollX());
		menu.performClick();
		// After the deletion one category is left, and code 6 moves to position 0.
		waitFor(() -> list.getCount() == 1);
		assertEquals(0, position(list, 6));

		// the backend no longer lists it either
		Notification again = Robolectric.buildActivity(Notification.class).setup().get();
		ListView reloaded = again.findViewById(R.id.lv_notify);
		waitFor(() -> again.progressDialog == null && reloaded.getCount() == 1);
	}

	@Test
	public void aCategoryListsItsNoticesWhichOpenTheReportOrTheRegistration() {
		signIn();
		Notification screen = openFromHome();
		ListView list = screen.findViewById(R.id.lv_notify);
		Notification_detail reports = openDetail(screen, list, 6);
		assertEquals("报告通知", title(reports));
		ListView notices = reports.findViewById(R.id.lv_notify_detail);
		waitFor(() -> notices.getCount() == 3);
		// populateItems lays out the rows, so getChildAt returns views for the notices.
		shadowOf(notices).populateItems();
		View first = notices.getChildAt(0);
		assertEquals("胸部正位片", ((TextView) first.findViewById(R.id.tv_title)).getText());
		assertEquals("王小明", ((TextView) first.findViewById(R.id.tv_hsp_time)).getText());
		// Report notices carry the patient name in tv_hsp_time and hide tv_doctor.
		assertEquals(View.GONE, first.findViewById(R.id.tv_doctor).getVisibility());
		shadowOf(notices).performItemClick(0);
		Intent exam = shadowOf(reports).getNextStartedActivity();
		assertEquals(ReportExam.class.getName(), exam.getComponent().getClassName());
		// The first notice opens ReportExam with its rp_id; the second opens ReportSurvey, so the
		// kind of report decides which screen starts.
		assertEquals("X1", exam.getStringExtra("rp_id"));
		shadowOf(notices).performItemClick(1);
		assertEquals(ReportSurvey.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());

		Notification_detail registrations = openDetail(screen, list, 8);
		ListView regs = registrations.findViewById(R.id.lv_notify_detail);
		waitFor(() -> regs.getCount() > 0);
		shadowOf(regs).populateItems();
		assertTrue(((TextView) regs.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().startsWith("您已成功预约"));
		shadowOf(regs).performItemClick(0);
		Intent record = shadowOf(registrations).getNextStartedActivity();
		assertEquals(RecordDetail.class.getName(), record.getComponent().getClassName());
		// The reg_id extra must equal the reg_id of the JSON item behind the tapped row.
		assertEquals(((JSONObject) regs.getItemAtPosition(0)).optString("reg_id"), record.getStringExtra("reg_id"));
	}

	/** After a load that finds nothing, notifications that a later resume loads are shown. */
	@Test
	public void notificationsLoadedOnResumeShowAfterAnEmptyLoad() throws Exception {
		signIn();
		// Answers notification.list with code "0" and an empty li, which gives the empty load that
		// shows noinfo.
		server.answer("notification.list", "0", new JSONObject().put("li", new JSONArray()));
		ActivityController<Notification> controller = Robolectric.buildActivity(Notification.class).setup();
		Notification screen = controller.get();
		waitFor(() -> screen.progressDialog == null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.noinfo).getVisibility());

		server.answer("notification.list", "0", new JSONObject().put("li",
				new JSONArray().put(new JSONObject().put("nt_code", 6).put("nt_name", "报告通知").put("nt_num", 1))));
		// Pausing and then resuming makes the screen load again; the list must become visible and
		// noinfo hide.
		controller.pause().resume();
		ListView list = screen.findViewById(R.id.lv_notify);
		waitFor(() -> screen.progressDialog == null && list.getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.noinfo).getVisibility());
	}

	/** Taps the bell of home (signed in) and opens the list it starts. */
	private static Notification openFromHome() {
		MainActivity home = openHome();
		bar(home).findViewById(R.id.ib_title_right).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		Notification screen = Robolectric.buildActivity(Notification.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv_notify);
		waitFor(() -> screen.progressDialog == null && list.getCount() == 2 && list.getChildCount() == 2);
		return screen;
	}

	private static Notification_detail openDetail(Notification screen, ListView list, int code) {
		shadowOf(list).performItemClick(position(list, code));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(code, intent.getIntExtra("nt_code", 0));
		return Robolectric.buildActivity(Notification_detail.class, intent).setup().get();
	}

	/** The position of the category with the code. */
	private static int position(ListView list, int code) {
		// Reads nt_code from each item's JSON and returns -1 when no category has the code.
		for (int i = 0; i < list.getCount(); i++) {
			if (((JSONObject) list.getItemAtPosition(i)).optInt("nt_code") == code) {
				return i;
			}
		}
		return -1;
	}

	/** Drags the row to the left by a finger on the list. */
	private static void swipe(ListView list, View row) {
		// All events share one down time; each later event is stamped 50 ms after the one before.
		long time = SystemClock.uptimeMillis();
		// The y coordinate is the row's vertical middle, so every event lands on the same row.
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger goes down 10 px in from the right edge, moves 50 px left, and lifts at a
		// quarter of the width, about three quarters of the list to the left.
		int[] xs = { list.getWidth() - 10, list.getWidth() - 60, list.getWidth() / 4 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(event);
			// Each event is recycled once the list has handled it.
			event.recycle();
		}
	}
}
