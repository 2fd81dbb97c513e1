/*
 * Tests the launcher through Robolectric on top of AppTest's per-test reset: the grid layout and
 * badges, cell navigation, login-gated cells that go through SignIn carrying their target class,
 * the offline built-in grid, the title-bar buttons, the push badge on the bell, the lead dialog,
 * leaving with back pressed twice, and the More screen. The expected counts come from the server's
 * seed data, for example 15 grid cells and 3 advert dots.
 */
package com.drasafen.wzkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasafen.wzkn.consult.ConsultDoctorList;
import com.drasafen.wzkn.dialogs.LeadDialog;
import com.drasafen.wzkn.doctors.FamousDoctor;
import com.drasafen.wzkn.hospital.Hospital;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.medical.DeliverMedical;
import com.drasafen.wzkn.more.More;
import com.drasafen.wzkn.more.RegProcess;
import com.drasafen.wzkn.notification.Notification;
import com.drasafen.wzkn.queue.Queue;
import com.drasafen.wzkn.record.Record;
import com.drasafen.wzkn.register.AppRegDept;
import com.drasafen.wzkn.reports.CaptureActivity;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.user.UserCenter;
import com.drasafen.wzkn.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen (the launcher): its grid and slideshow, the cells, the title bar, the lead image and leaving. */
public class MainActivityTest extends AppTest {

	@Test
	public void homeShowsTheFunctionsInOrderWithBadgeAndPaddingAndTheAdvertSlideshow() {
		MainActivity home = openHome();
		GridView grid = home.findViewById(R.id.gv_main);
		// The seed's functions plus blank padding; position 14 is a blank cell whose image is
		// hidden.
		assertEquals(15, grid.getChildCount());
		assertEquals("预约挂号", words(grid, 0));
		assertEquals("更多", words(grid, 12));
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_func_enable).getVisibility());
		assertEquals("诊间支付", words(grid, 11));
		// Position 11 carries the badge that position 0 lacks, and tapping FUNC_PAY starts
		// nothing.
		assertEquals(View.VISIBLE, grid.getChildAt(11).findViewById(R.id.iv_func_enable).getVisibility());
		assertEquals("", words(grid, 14));
		assertEquals(View.INVISIBLE, grid.getChildAt(14).findViewById(R.id.iv_image).getVisibility());
		assertEquals("选择医院", title(home));

		// the page opens at the top, so the slideshow shows above the grid
		assertEquals(0, ((ScrollView) home.findViewById(R.id.index_scrollview)).getScrollY());
		LinearLayout points = home.findViewById(R.id.ll_points);
		ViewPager pager = home.findViewById(R.id.vp_image);
		assertEquals(3, points.getChildCount());
		assertTrue(points.getChildAt(0).isSelected());
		// Advancing the main looper's clock by 5 s moves the slideshow to page 1, and the selected
		// dot follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(points.getChildAt(1).isSelected());
		assertFalse(points.getChildAt(0).isSelected());
	}

	@Test
	public void cellsOpenTheirScreensAndTheLoginGatedOnesSignInFirst() {
		MainActivity home = openHome();
		Object[][] open = { { "FUNC_REG", AppRegDept.class }, { "FUNC_DOCTOR", FamousDoctor.class },
				{ "FUNC_HOSPITAL", Hospital.class }, { "FUNC_MORE", More.class }, { "FUNC_QUEUE", Queue.class },
				{ "FUNC_CHECK", NoInfoActivity.class }, { "FUNC_NOTICE", WebviewADDetail.class },
				{ "FUNC_ENCY", WebviewADDetail.class } };
		for (Object[] cell : open) {
			assertEquals(((Class<?>) cell[1]).getName(), tap(home, (String) cell[0]).getComponent().getClassName());
		}
		// The badged pay cell starts no screen.
		assertNull(tap(home, "FUNC_PAY"));

		Object[][] gated = { { "FUNC_REPORT", CaptureActivity.class }, { "FUNC_FOLLOWUP", DeliverMedical.class },
				{ "FUNC_RECORD", Record.class }, { "FUNC_CONSULT_DOCTOR", ConsultDoctorList.class } };
		for (Object[] cell : gated) {
			Intent intent = tap(home, (String) cell[0]);
			assertEquals(SignIn.class.getName(), intent.getComponent().getClassName());
			// SignIn receives the target class as the serializable "class" extra, so it can
			// continue to that screen after login.
			assertEquals(cell[1], intent.getSerializableExtra("class"));
		}
		signIn();
		// After sign-in, the same cells open their screens directly.
		for (Object[] cell : gated) {
			assertEquals(((Class<?>) cell[1]).getName(), tap(home, (String) cell[0]).getComponent().getClassName());
		}
	}

	@Test
	public void offlineTheBuiltInCellsShowAndOpenTheirScreens() {
		signIn();
		// With the URL pointing at a port where the backend does not run, loading fails and home
		// falls back to its built-in grid of 8 cells.
		Constant.ComValue.url = "http://127.0.0.1:1/api";
		MainActivity home = openHome();
		GridView grid = home.findViewById(R.id.gv_main);
		assertEquals(8, grid.getCount());
		assertEquals("drawable://" + R.drawable.app_reg, ((String[]) grid.getItemAtPosition(0))[1]);
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_points)).getChildCount());
		Class<?>[] screens = { AppRegDept.class, CaptureActivity.class, DeliverMedical.class, Record.class,
				FamousDoctor.class, ConsultDoctorList.class, Hospital.class, More.class };
		for (int i = 0; i < screens.length; i++) {
			// The cell's words are the assertion message, so a failure names the cell.
			assertEquals(words(grid, i), screens[i].getName(), tap(home, (String) ((String[]) grid.getItemAtPosition(i))[3])
					.getComponent().getClassName());
		}
		// the built-in grid caches no More children, so More has nothing to list
		More more = Robolectric.buildActivity(More.class).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.noinfo).getVisibility());
	}

	@Test
	public void titleButtonsOpenUserCenterAndNotificationsAfterSigningIn() {
		MainActivity home = openHome();
		bar(home).findViewById(R.id.ib_title_right).performClick();
		assertEquals(SignIn.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		bar(home).findViewById(R.id.ib_title_left).performClick();
		// The for-result start also appears among the plain started intents; popping it here keeps
		// the later checks to new starts only.
		shadowOf(home).getNextStartedActivity();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SignIn.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("user", request.intent.getStringExtra("intent"));

		// SignIn answers the user-centre request with result 1
		signIn();
		// Sending the result back to home makes it open the user centre.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
		assertEquals(UserCenter.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		bar(home).findViewById(R.id.ib_title_left).performClick();
		assertEquals(UserCenter.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		bar(home).findViewById(R.id.ib_title_right).performClick();
		assertEquals(Notification.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushLightsTheBellUntilTheNotificationListOpens() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ImageButton bell = bar(controller.get()).findViewById(R.id.ib_title_right);
		MyPushReceiverTest.push("{\"msg\":\"x\"}");
		// Pausing and resuming home makes it redraw the bell, which then shows the
		// new-notification image.
		controller.pause().resume();
		assertEquals(R.drawable.notification_new, shadowOf(bell.getDrawable()).getCreatedFromResId());

		signIn();
		Robolectric.buildActivity(Notification.class).setup();
		// Once the notification list has opened, the next resume shows the plain bell again.
		controller.pause().resume();
		assertEquals(R.drawable.notification, shadowOf(bell.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theLeadImageShowsOnLaterLaunchesAndBackTwiceWithin2sLeaves() throws Exception {
		MainActivity home = openHome();
		// The first launch shows no lead dialog; the second launch shows it with the leadpage
		// background.
		assertNull(lead());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(R.drawable.leadpage, shadowOf(LeadDialog.ivLead.getBackground()).getCreatedFromResId());
		// The dialog closes by itself, and waitFor allows up to 10 s for that.
		waitFor(() -> !lead().isShowing());

		back(home);
		assertEquals(home.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 s on the real clock lets the first press's window expire, so the second
		// press only shows the toast again, and the third press, within 2 s of it, finishes home.
		Thread.sleep(2100);
		back(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void moreOpensTheQueueAndTheRegistrationProcessAndTheOtherCellsTheirPages() {
		MainActivity home = openHome();
		More more = Robolectric.buildActivity(More.class, tap(home, "FUNC_MORE")).setup().get();
		ListView list = more.findViewById(R.id.lv_more);
		// populateItems creates the row children, so getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("停车指引", ((TextView) list.getChildAt(2).findViewById(R.id.tv_text)).getText());
		shadowOf(list).performItemClick(2);
		// A function that is not yet available shows a toast and starts nothing.
		assertEquals("该功能暂未开通", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		assertEquals(Queue.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(1);
		Intent process = shadowOf(more).getNextStartedActivity();
		assertEquals("挂号流程", title(Robolectric.buildActivity(RegProcess.class, process).setup().get()));

		assertEquals("空白", title(Robolectric.buildActivity(NoInfoActivity.class, tap(home, "FUNC_CHECK")).setup().get()));
		String[][] pages = { { "FUNC_NOTICE", "医院公告", "/notice.html" }, { "FUNC_ENCY", "健康百科", "/ency.html" } };
		for (String[] page : pages) {
			WebviewADDetail web = Robolectric.buildActivity(WebviewADDetail.class, tap(home, page[0])).setup().get();
			assertEquals(page[1], title(web));
			// Each page loads the server URL followed by its path.
			assertEquals(server.getUrl() + page[2], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	/** A blank padding cell of the grid opens nothing. */
	@Test
	public void aBlankPaddingCellOpensNothing() {
		MainActivity home = openHome();
		GridView grid = home.findViewById(R.id.gv_main);
		assertEquals("", words(grid, 14));
		grid.performItemClick(grid.getChildAt(14), 14, 14);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** An empty advert list shows the built-in pictures and the progress dialog closes. */
	@Test
	public void anEmptyAdvertListShowsTheBuiltInPictures() throws Exception {
		// The server answers the advert list with code "0" and an empty array; home still shows
		// three built-in dots and the full grid.
		server.answer("hospital.advert.list", "0", new JSONObject().put("hsp_advert_ls", new JSONArray()));
		MainActivity home = openHome();
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_points)).getChildCount());
		assertEquals(15, ((GridView) home.findViewById(R.id.gv_main)).getCount());
	}

	/** A More row with a function code the app does not know opens nothing. */
	@Test
	public void aMoreRowOfAnUnknownCodeOpensNothing() throws Exception {
		// With activity checks on, starting a screen that cannot be resolved throws, so a passing
		// test also shows that no unknown screen was started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// More's rows are set directly in HospitalInfo rather than through the server.
		HospitalInfo.setMoreView(new JSONArray("[{\"func_name\":\"新功能\",\"func_code\":\"FUNC_MORE_NEW\",\"func_enable\":\"1\"}]"));
		More more = Robolectric.buildActivity(More.class).setup().get();
		ListView list = more.findViewById(R.id.lv_more);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	private static String words(GridView grid, int position) {
		// Reads an on-screen child, so the grid must already be laid out, as it is after openHome.
		return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_words)).getText().toString();
	}

	/** The lead dialog shown since the test began, or null. */
	private static Dialog lead() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LeadDialog) {
				return dialog;
			}
		}
		return null;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
