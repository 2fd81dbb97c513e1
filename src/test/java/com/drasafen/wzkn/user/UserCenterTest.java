package com.drasafen.wzkn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.dialogs.PictureAlterDialog;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.LoginInfo;
import com.drasafen.wzkn.reports.ReportsList;
import com.drasafen.wzkn.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user centre opened from the home title, and the account screen behind its avatar, where the
 * gallery and the crop app (other apps, whose results the test hands back) give a new avatar.
 */
public class UserCenterTest extends AppTest {
	private static final File AVATAR = new File(Constant.ComValue.PATH);

	@Test
	public void hubShowsTheUserAndOpensEachEntry() {
		signIn();
		LoginInfo.setUserIconUrl("");
		UserCenter center = fromHome();
		assertEquals("王小明", text(center, R.id.tv_name));
		ImageView photo = center.findViewById(R.id.iv_dr_photo);
		assertEquals(R.drawable.ic_sign_logo, shadowOf(photo.getBackground()).getCreatedFromResId());

		int[] entries = { R.id.iv_dr_photo, R.id.tv_patient_list, R.id.tv_setting, R.id.tv_report, R.id.tv_collect,
				R.id.tv_envaluation };
		Class<?>[] screens = { UserInfo.class, PatientList.class, Setting.class, ReportsList.class,
				CollectedInfo.class, Envaluation.class };
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		center.findViewById(R.id.tv_previous).performClick();
		assertTrue(center.isFinishing());

		// the account's avatar is fetched and kept at PATH for the next screens
		LoginInfo.setUserIconUrl(BeanInfo.getJsonObject("account.signin",
				new String[] { "user_phone", PHONE, "password", PASSWORD }).optString("headpath"));
		fromHome();
		waitFor(AVATAR::exists);
	}

	@Test
	public void accountShowsMaskedNumbersAndUploadsACroppedPhoto() throws Exception {
		signIn();
		ActivityController<UserCenter> controller = Robolectric.buildActivity(UserCenter.class).setup();
		waitFor(AVATAR::exists);
		UserInfo account = open(controller.get(), R.id.iv_dr_photo, UserInfo.class);
		assertEquals("138*****000", text(account, R.id.tv_phone));
		assertEquals("33030*********1235", text(account, R.id.tv_patient_id));
		account.findViewById(R.id.ll_doctor_info).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		PictureAlterDialog.ivFilePhoto.performClick();
		Intent gallery = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(account.getCacheDir(), "picked.jpg");
		save(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), picked);
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the picked file is copied to PATH, where the crop app starts and writes its 120x120 cut
		Intent crop = shadowOf(account).getNextStartedActivity();
		assertEquals(Uri.fromFile(AVATAR), crop.getData());
		assertEquals(picked.length(), AVATAR.length());
		Bitmap cut = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		save(cut, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		waitFor(() -> side(account) == 120);

		String headpath = BeanInfo.getJsonObject("account.signin",
				new String[] { "user_phone", PHONE, "password", PASSWORD }).optString("headpath");
		assertTrue(headpath, headpath.contains("/upload/"));
		controller.pause().resume();
		assertEquals(120, side(controller.get()));
	}

	/** The empty file a cancelled camera leaves at PATH does not stop either screen. */
	@Test
	public void emptyAvatarFileLeavesBothScreensOpening() throws Exception {
		// as on a device, data that is no picture decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		signIn();
		LoginInfo.setUserIconUrl("");
		// as UserInfo.openCamera makes it before the camera starts
		AVATAR.getParentFile().mkdirs();
		assertTrue(AVATAR.createNewFile());
		assertEquals("138*****000", text(start(UserInfo.class, new Intent()), R.id.tv_phone));
		ImageView photo = start(UserCenter.class, new Intent()).findViewById(R.id.iv_dr_photo);
		assertEquals(R.drawable.ic_sign_logo, shadowOf(photo.getBackground()).getCreatedFromResId());
	}

	private static UserCenter fromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().getCustomView().findViewById(R.id.ib_title_left).performClick();
		return start(UserCenter.class, shadowOf(main).getNextStartedActivity());
	}

	private static void save(Bitmap picture, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/** The side of the round avatar the screen shows. */
	private static int side(Activity screen) {
		ImageView photo = screen.findViewById(R.id.iv_dr_photo);
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
	}
}
