/*
 * Robolectric tests of the reports area. They cover the per-patient list split into lab and exam
 * tabs, the two report screens, and the scan screen, where a report number is either typed or
 * decoded from a synthetic camera frame. Scanner tests keep their controller in a field so that
 * the @After hook can pause, stop and destroy the screen, releasing the camera whatever the
 * outcome. frame draws a Code 128 barcode into an NV21 preview, turned to match the portrait
 * display, and invokePreviewCallback feeds it through the real decode path. Stubbed backend
 * answers cover empty, refused and patient-less replies.
 */
package com.drasafen.wzkn.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.dialogs.ManualReportInputAlterDialog;
import com.drasafen.wzkn.dialogs.ScreenMaskDialog;
import com.drasafen.wzkn.user.GetVerfiy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import zxing.camera.CameraManager;

/**
 * My reports (ReportsList, opened as the user centre opens it), the lab and exam report screens,
 * and getting a report on the scan screen (CaptureActivity, from the home grid). Seed: 王小明 has
 * the lab report L1 (RP0001, 血常规) and the exam report X1 (RP0002), 王丽 the lab report L2;
 * RP0004 belongs to a patient not in the account.
 */
public class ReportsTest extends AppTest {

	/**
	 * Only openScanner sets this; tests that never scan leave it null, and the hook then skips.
	 */
	private ActivityController<CaptureActivity> scanner;

	@After
	public void closeScanner() {
		// releases the camera and ends the decode thread
		if (scanner != null) {
			scanner.pause().stop().destroy();
		}
	}

	private static ReportsList openList() {
		signIn();
		ReportsList reports = Robolectric.buildActivity(ReportsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ReportsList.class)).setup().get();
		// The account has two patients; both titles must be present before tabs are used.
		waitFor(() -> ((LinearLayout) reports.findViewById(R.id.ll_patients_list)).getChildCount() == 2);
		return reports;
	}

	/** Taps the title of the patient, then the tab; returns the report list. */
	private static ListView show(ReportsList reports, String patient, int tab) {
		LinearLayout titles = (LinearLayout) reports.findViewById(R.id.ll_patients_list);
		// Every title is checked, and the one whose text matches is clicked; an unknown name
		// clicks nothing and leaves the previous patient selected.
		for (int i = 0; i < titles.getChildCount(); i++) {
			if (patient.equals(((TextView) titles.getChildAt(i)).getText().toString())) {
				titles.getChildAt(i).performClick();
			}
		}
		// The tabs are in the action bar's custom view: tv_tab_left holds lab reports and
		// tv_tab_right holds exam reports.
		reports.getActionBar().getCustomView().findViewById(tab).performClick();
		return (ListView) reports.findViewById(R.id.lv_reports);
	}

	/** Taps the list's first report and opens the report screen it starts. */
	private static <T extends Activity> T open(ReportsList reports, ListView list, Class<T> screen) {
		// ListView.performItemClick calls the listener for position 0 directly, so the list needs
		// no laid-out rows.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(reports).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T report = Robolectric.buildActivity(screen, intent).setup().get();
		// tv_rp_id is filled only when the report reply arrives.
		waitFor(() -> text(report.getWindow().getDecorView(), R.id.tv_rp_id).length() > 0);
		return report;
	}

	@Test
	public void listSplitsLabAndExamReportsPerPatient() {
		ReportsList reports = openList();
		// The first patient is preselected when the list opens.
		assertTrue(((LinearLayout) reports.findViewById(R.id.ll_patients_list)).getChildAt(0).isSelected());
		ListView list = show(reports, "王小明", R.id.tv_tab_left);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("血常规", text(row(list, 0), R.id.tv_report_name));
		assertTrue(text(row(list, 0), R.id.tv_datetime).matches("\\d{4}-\\d\\d-\\d\\d"));
		// Both tabs reuse the same ListView, so the earlier reference stays valid.
		show(reports, "王小明", R.id.tv_tab_right);
		assertEquals("胸部正位片", text(row(list, 0), R.id.tv_report_name));
		show(reports, "王丽", R.id.tv_tab_right);
		// The second patient has no exam report: noinfo shows and the list is hidden.
		assertEquals(View.VISIBLE, reports.findViewById(R.id.noinfo).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		show(reports, "王丽", R.id.tv_tab_left);
		assertEquals("肝功能", text(row(list, 0), R.id.tv_report_name));
	}

	/** A report list reply without its list shows the patients with no reports. */
	@Test
	public void replyWithoutReportsShowsNoInfo() throws Exception {
		// The reply carries a total but no list key.
		server.answer("record.report.list", "0", new JSONObject().put("total", 0));
		ReportsList reports = openList();
		ListView list = show(reports, "王小明", R.id.tv_tab_left);
		assertEquals(View.VISIBLE, reports.findViewById(R.id.noinfo).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void labAndExamReportsShowTheirFieldsAndAnUnknownIdNoInfo() {
		ReportsList reports = openList();
		ReportSurvey lab = open(reports, show(reports, "王小明", R.id.tv_tab_left), ReportSurvey.class);
		View page = lab.getWindow().getDecorView();
		assertEquals("血常规", text(page, R.id.tv_title_dept));
		assertEquals("王小明 男 张明 L1", text(page, R.id.tv_name) + " " + text(page, R.id.tv_gender) + " "
				+ text(page, R.id.tv_rp_docotr) + " " + text(page, R.id.tv_rp_id));
		// The age depends on the current date, so only its form is checked.
		assertTrue(text(page, R.id.tv_age).matches("\\d+岁"));
		assertTrue(text(page, R.id.tv_rp_time).matches("\\d{4}/\\d\\d/\\d\\d"));
		// after the header row: 白细胞计数 high, 红细胞计数, 血红蛋白 low
		ListView items = (ListView) lab.findViewById(R.id.lv_survey);
		// Row 0 is the header, so row 1 is the first item; the high value gets an up arrow and is
		// drawn red.
		TextView high = (TextView) row(items, 1).findViewById(R.id.tv_result);
		assertEquals("11.2 ↑", high.getText().toString());
		assertEquals(lab.getResources().getColor(R.color.red_ff), high.getCurrentTextColor());
		// Row 3 is the low item, and its name is drawn blue.
		assertEquals(lab.getResources().getColor(R.color.blue_00),
				((TextView) row(items, 3).findViewById(R.id.tv_project_name)).getCurrentTextColor());

		ReportExam exam = open(reports, show(reports, "王小明", R.id.tv_tab_right), ReportExam.class);
		page = exam.getWindow().getDecorView();
		assertEquals("胸廓对称，双肺纹理清晰，心影大小形态正常。", text(page, R.id.tv_view));
		assertEquals("双肺未见明显异常。", text(page, R.id.tv_exam_result));

		for (Class<? extends Activity> screen : Arrays.asList(ReportSurvey.class, ReportExam.class)) {
			// L9 matches no report, and both screens must fall back to noinfo.
			Activity unknown = Robolectric.buildActivity(screen, new Intent(reports, screen).putExtra("rp_id", "L9"))
					.setup().get();
			waitFor(() -> unknown.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		}
	}

	/** Signs in, taps the home grid's cell 取报告, opens the scan screen and creates its surface as the device does. */
	private CaptureActivity openScanner() {
		// with a silent ringer the screen loads no beep (the shadow media player cannot load it)
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		signIn();
		// Only the controller is kept, so that the @After hook can end the activity.
		scanner = Robolectric.buildActivity(CaptureActivity.class, fromHome("FUNC_REPORT")).setup();
		SurfaceView preview = (SurfaceView) scanner.get().findViewById(R.id.preview_view);
		// Robolectric's fake surface holder never creates a surface by itself, so the callbacks
		// are fired by hand, as the device would fire them.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return scanner.get();
	}

	/** Types the number into the manual dialog, confirms and waits for the screen or dialog that follows. */
	private static Dialog type(CaptureActivity capture, String number) {
		capture.findViewById(R.id.tv_manual).performClick();
		// The dialog's input and button are static fields, filled once the tap above has shown the
		// dialog.
		ManualReportInputAlterDialog.etInpuText.setText(number);
		ManualReportInputAlterDialog.btnYes.performClick();
		// Keeps the manual dialog so that the wait can tell when either an activity starts or a
		// different dialog appears.
		Dialog manual = ShadowDialog.getLatestDialog();
		waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != manual);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void scanScreenHelpsAndLooksUpTypedNumbers() {
		CaptureActivity capture = openScanner();
		View viewfinder = capture.findViewById(R.id.viewfinder_view);
		// The help mask shows on the first open and hides the viewfinder until it is dismissed.
		Dialog mask = ShadowDialog.getLatestDialog();
		assertTrue(mask.isShowing());
		assertEquals(View.GONE, viewfinder.getVisibility());
		ScreenMaskDialog.mTvIKnow.performClick();
		assertFalse(mask.isShowing());
		assertEquals(View.VISIBLE, viewfinder.getVisibility());
		assertEquals(View.VISIBLE, capture.findViewById(R.id.rl_layout).getVisibility());
		TextView help = (TextView) capture.getActionBar().getCustomView().findViewById(R.id.tv_title_right);
		assertEquals("帮助", help.getText().toString());
		// The help text in the action bar shows the same mask again.
		help.performClick();
		assertTrue(mask.isShowing());
		ScreenMaskDialog.mTvIKnow.performClick();

		type(capture, "RP0002");
		// RP0002 resolves to the exam report X1, tagged "capture" as its origin.
		Intent report = shadowOf(capture).getNextStartedActivity();
		assertEquals(ReportExam.class.getName(), report.getComponent().getClassName());
		assertEquals("X1", report.getStringExtra("rp_id"));
		assertEquals("capture", report.getStringExtra("intent"));

		// An unknown number brings up the no-report dialog, and its yes button only closes it.
		Dialog none = type(capture, "RP9999");
		assertEquals(capture.getString(R.string.tip_no_report),
				text(none.getWindow().getDecorView(), R.id.tv_alter_content));
		none.findViewById(R.id.btn_location_yes).performClick();
		assertFalse(none.isShowing());

		// a report of a patient not in the account: yes goes to adding the patient
		Dialog add = type(capture, "RP0004");
		assertEquals(capture.getString(R.string.tip_add_patient),
				text(add.getWindow().getDecorView(), R.id.tv_alter_content));
		add.findViewById(R.id.btn_location_yes).performClick();
		Intent verify = shadowOf(capture).getNextStartedActivity();
		assertEquals(GetVerfiy.class.getName(), verify.getComponent().getClassName());
		assertEquals("user", verify.getStringExtra("intent"));
	}

	/**
	 * A preview frame (NV21, 640x480) holding the Code 128 barcode of RP0001, upright on the
	 * portrait screen. The screen shows the frame turned 90 degrees clockwise, so screen point
	 * (sx, sy) is frame point (sy, 479 - sx).
	 */
	@Test
	public void scannedBarcodeOpensTheReport() {
		CaptureActivity capture = openScanner();
		// The camera is taken from the CameraManager singleton by reflection, so that its shadow
		// can deliver a frame.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		byte[] frame = frame("RP0001");
		// Starts decoding now rather than after the screen's delayed start, so the frame below has
		// a receiver.
		capture.handler.restartPreviewAndDecode();
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
		Intent report = shadowOf(capture).getNextStartedActivity();
		assertEquals(ReportSurvey.class.getName(), report.getComponent().getClassName());
		assertEquals("L1", report.getStringExtra("rp_id"));
		assertEquals("capture", report.getStringExtra("intent"));
	}

	/** The preview frame (NV21, 640x480) holding the Code 128 barcode of the number, as above. */
	private static byte[] frame(String number) {
		// code.getWidth() and getHeight() are used below instead of 300 and 100, so the centring
		// holds whatever size the writer returns.
		BitMatrix code = new Code128Writer().encode(number, BarcodeFormat.CODE_128, 300, 100);
		// Centres the code on the 480-wide, 640-high portrait screen.
		int left = (480 - code.getWidth()) / 2, top = (640 - code.getHeight()) / 2;
		// NV21 holds a 640x480 luma plane followed by interleaved chroma at half that size, giving
		// 460800 bytes; 128 makes the chroma neutral grey.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The inverse of the mapping in the test's comment: with frame x = sy and y = 479
				// - sx, sx = 479 - y; for example, x = top and y = 479 - left lands on code module
				// (0, 0).
				int sx = 479 - y - left, sy = x - top;
				boolean black = sx >= 0 && sy >= 0 && sx < code.getWidth() && sy < code.getHeight() && code.get(sx, sy);
				// Only the luma plane is written, with 0 for a bar and 255 for a space.
				frame[y * 640 + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	private static boolean decoding() {
		// previewHandler is non-null while a frame has been asked for.
		return ReflectionHelpers.getField(CameraManager.get(), "previewHandler") != null;
	}

	/** A scanned number the backend answers with another error code shows its message and scanning goes on. */
	@Test
	public void aRefusedScanShowsTheMessageAndScansAgain() {
		CaptureActivity capture = openScanner();
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// the screen starts decoding 5 s after it opens
		waitFor(ReportsTest::decoding);
		// The scan is refused with code "1" and no body; the toast asserted below carries the
		// error message.
		server.answer("record.report.scan", "1", null);
		shadowOf(camera).invokePreviewCallback(frame("RP0001"));
		waitFor(() -> "测试应答".equals(ShadowToast.getTextOfLatestToast()));
		// With the stub dropped, the second scan is answered as in scannedBarcodeOpensTheReport
		// and opens L1.
		server.answer("record.report.scan", null, null);
		// After a refusal the screen has to ask for a frame again before a new one can be fed.
		waitFor(ReportsTest::decoding);
		shadowOf(camera).invokePreviewCallback(frame("RP0001"));
		waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
		assertEquals("L1", shadowOf(capture).getNextStartedActivity().getStringExtra("rp_id"));
	}

	/** A camera that another app holds: opening it throws, as Camera.open does then. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** When the camera cannot be opened, the screen outlives its decode restart 5 s later. */
	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraLeavesTheScreenUp() {
		CaptureActivity capture = openScanner();
		// Without a camera the handler is never created.
		assertNull(capture.handler);
		// Six seconds outlasts the 5 s decode restart, so the delayed task runs while waitFor
		// waits.
		long end = System.currentTimeMillis() + 6000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(capture.isFinishing());
	}

	/** A lab or exam report answered without its patient shows no info. */
	@Test
	public void aReportWithoutItsPatientShowsNoInfo() throws Exception {
		signIn();
		// Both replies carry only a report id, with no patient data.
		server.answer("record.report.survey", "0", new JSONObject().put("rp_id", "L1"));
		server.answer("record.report.examination", "0", new JSONObject().put("rp_id", "X1"));
		for (Class<? extends Activity> screen : Arrays.asList(ReportSurvey.class, ReportExam.class)) {
			Activity report = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("rp_id", "L1")).setup().get();
			waitFor(() -> report.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		}
	}

	/** The exam tab of a list the backend refused shows no info. */
	@Test
	public void theExamTabOfARefusedListShowsNoInfo() {
		signIn();
		// The list request is refused with code "1" and no body.
		server.answer("record.report.list", "1", null);
		ReportsList reports = Robolectric.buildActivity(ReportsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ReportsList.class)).setup().get();
		// After the failure the lab tab hides its list; the exam tab must then show noinfo too.
		waitFor(() -> reports.findViewById(R.id.lv_reports).getVisibility() == View.GONE);
		reports.getActionBar().getCustomView().findViewById(R.id.tv_tab_right).performClick();
		assertEquals(View.VISIBLE, reports.findViewById(R.id.noinfo).getVisibility());
	}
}
