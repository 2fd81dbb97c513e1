package com.drasafen.wzkn.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Stands in for the Android host at a start: Robolectric plays the device. It starts the stand-in
 * backend, launches the manifest's launcher activity, lets the home screen load, prints what the
 * screen shows and saves a picture of the window to target/home.png. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		HospitalServer server = new HospitalServer();
		Constant.ComValue.url = server.getUrl() + "/api";
		Constant.Url.STATEMENT_URL = server.getUrl() + "/statement.html";
		System.out.println("backend: " + Constant.ComValue.url);

		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		// the home screen keeps its progress dialog up until the adverts have come back; the
		// pictures get two seconds at least
		long start = System.currentTimeMillis();
		do {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		} while ((((BaseActivity) home).progressDialog != null || System.currentTimeMillis() < start + 2000)
				&& System.currentTimeMillis() < start + 15000);

		TextView title = (TextView) home.getActionBar().getCustomView().findViewById(R.id.tv_title);
		System.out.println("screen: " + launcher.getSimpleName() + ", title: " + title.getText());
		GridView grid = (GridView) home.findViewById(R.id.gv_main);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView words = (TextView) grid.getChildAt(i).findViewById(R.id.tv_words);
			System.out.println("grid cell " + (i + 1) + ": " + words.getText());
		}
		System.out.println("slideshow: " + ((LinearLayout) home.findViewById(R.id.ll_points)).getChildCount() + " pictures");

		View window = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/home.png");
		server.stop();
	}
}
