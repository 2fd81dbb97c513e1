/*
 * Robolectric tests of the Setting screen opened with a plain intent. The first test covers its
 * rows and version label. The second covers the update check: a newer version leads to a dialog, a
 * download and an install intent started from the application, and an equal version leaves the row
 * idle. The last two cover feedback contact validation and logging out only after confirmation.
 */
package com.drasafen.wzkn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.WebviewADDetail;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings screen as UserCenter opens it (a plain intent): its rows, the update check and
 * download, feedback and log out, against the stand-in backend.
 */
public class SettingTest extends AppTest {

	@Test
	public void rowsOpenAboutUsAndTheGuidePages() {
		signIn();
		Setting setting = start(Setting.class, new Intent());
		// The label shows the version name from the package info with a "v" in front.
		assertEquals("v1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

		WebviewADDetail about = open(setting, R.id.tv_about_us, WebviewADDetail.class);
		assertEquals(text(R.string.set_about_us), title(about));
		Welcome welcome = open(setting, R.id.tv_welcome, Welcome.class);
		// The guide pages open on their first page, so the first dot is selected.
		assertTrue(welcome.findViewById(R.id.iv_point_0).isSelected());
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		// External storage is reported as mounted, so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting setting = start(Setting.class, new Intent());
		TextView tip = setting.findViewById(R.id.tv_notify_tip);
		// The tip is filled only when the asynchronous version check replies.
		waitFor(() -> tip.getText().length() > 0);
		assertEquals(text(R.string.set_need_update), tip.getText().toString());
		// A pending update is marked with the red color.
		assertEquals(setting.getResources().getColor(R.color.red), tip.getCurrentTextColor());

		setting.findViewById(R.id.ll_update).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1. 优化预约挂号流程\n2. 修复已知问题",
				((TextView) dialog.findViewById(R.id.tv_alter_content)).getText().toString());
		dialog.findViewById(R.id.btn_update_yes).performClick();
		// The install intent is started from the application context, so it is looked up on the
		// application's shadow.
		Application app = RuntimeEnvironment.getApplication();
		// The one-slot array carries the intent out of the waiting lambda.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file the intent points to is read to confirm the download actually wrote the
		// package.
		String file = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8");
		assertTrue(file.startsWith("stand-in update package /download/wzkn-1.1.apk"));

		// already at the newest version: the row stays as it is and does nothing
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		setting = start(Setting.class, new Intent());
		boolean[] queried = new boolean[1];
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order. When this marker runs, the
		// version query queued before it has finished. Idling the main looper then delivers that
		// query's result to the screen.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> queried[0] = true);
		waitFor(() -> queried[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) setting.findViewById(R.id.tv_notify_tip)).getText().toString());
		// With no update, the row is not clickable.
		assertFalse(setting.findViewById(R.id.ll_update).isClickable());
	}

	@Test
	public void feedbackNeedsAPhoneOrEmailContact() {
		signIn();
		Setting setting = start(Setting.class, new Intent());
		Feedback feedback = open(setting, R.id.tv_feedback, Feedback.class);
		type(feedback, R.id.et_inputcontent, "挂号很方便");
		type(feedback, R.id.et_link, "ab");
		// The button is already enabled with content typed, so the refusal comes from the contact
		// check on submit.
		assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(text(R.string.error_linkway), ShadowToast.getTextOfLatestToast());

		// An email address is accepted as a contact.
		type(feedback, R.id.et_link, "a@b.cn");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals(text(R.string.send_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutAfterConfirmingOnly() {
		signIn();
		Setting setting = start(Setting.class, new Intent());
		setting.findViewById(R.id.btn_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_no).performClick();
		// Choosing "no" only closes the dialog, and the user stays signed in.
		assertFalse(dialog.isShowing());
		assertTrue(UserCenterInfo.isLogin());

		setting.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// Choosing "yes" signs the user out and closes the settings screen.
		assertFalse(UserCenterInfo.isLogin());
		assertTrue(setting.isFinishing());
		MainActivity main = open(setting, 0, MainActivity.class);
		main.getActionBar().getCustomView().findViewById(R.id.ib_title_left).performClick();
		// After logging out, the main screen's left title button leads to SignIn.
		assertEquals(SignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
