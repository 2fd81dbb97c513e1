/*
 * Shared base for Robolectric tests that run the app against a local HospitalServer. Before every
 * test, startBackend creates the server once, resets its records, points the app's URLs and
 * credential at it, nulls the static cache fields, and clears the ACache files and every
 * shared-preferences file, so no state carries over between tests. The helpers open screens, pump
 * the main looper while AsyncTasks finish, tap grid cells by function code, and read texts from
 * views and adapter rows.
 */
package com.drasafen.wzkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.drasafen.wzkn.asynctask.AsyncSignInLoader;
import com.drasafen.wzkn.httpprotocol.LoginInfo;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.stub.HospitalServer;
import com.drasafen.wzkn.utils.ACache;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in backend. The server starts once per
 * JVM; before each test its records go back to the seed, the app's caches and preferences are
 * emptied and Constant points at the server with the initial, not yet accepted, credential.
 * It also holds the small helpers that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seed's demo account. */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	/** Constant.ComValue.CS as the app starts, which the backend refuses once. */
	private static final String CS = "wzkn";
	private static final String[] CACHES = { "user_info", "login_info", "hospital_info", "doctor_info",
			"department_info", "http_cs", "notification", "hospitalad", "queue_history", "doctor_history" };

	protected static HospitalServer server;

	@Before
	public void startBackend() throws Exception {
		// The field is static, so the one server is reused by every test class in the JVM.
		if (server == null) {
			server = new HospitalServer();
		}
		server.reset();
		Constant.ComValue.url = server.getUrl() + "/api";
		Constant.Url.STATEMENT_URL = server.getUrl() + "/statement.html";
		Constant.ComValue.CS = CS;
		HttpHelper.getReturnCode();

		// the app's static cache handles would still point at the last test's files
		UserCenterInfo.userCache = null;
		UserCenterInfo.loginSession = null;
		ScheduleInfo.scheduleCache = null;
		// The field is made accessible and then set to null, the same reset given to the public
		// cache fields above.
		Field login = LoginInfo.class.getDeclaredField("loginCache");
		login.setAccessible(true);
		login.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		for (String name : CACHES) {
			ACache.get(app, name).clear();
		}
		// the avatar file lies outside the per-test files directory
		new File(Constant.ComValue.PATH).delete();
		// list returns null when the directory does not exist yet; the loop condition handles that
		// case.
		String[] preferences = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
		for (int i = 0; preferences != null && i < preferences.length; i++) {
			// File names end in .xml, and removing it leaves the preference name; commit writes
			// synchronously, so everything is cleared before the test starts.
			app.getSharedPreferences(preferences[i].replace(".xml", ""), 0).edit().clear().commit();
		}
	}

	/** Runs the main looper until the condition holds; AsyncTasks run on their own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Fails after a deadline of 10 s on the real clock.
		long end = System.currentTimeMillis() + 10000;
		// Idling before the first check runs work already posted to the main thread, such as an
		// AsyncTask's onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the condition did not hold within 10 s");
			}
			try {
				// The short sleep gives background AsyncTask threads time to post their results
				// before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs the demo account in through the app's sign-in loader, which fills the login caches. */
	protected static void signIn() {
		// A one-element array lets the anonymous callback store its result where the lambda below
		// can read it.
		final JSONObject[] result = new JSONObject[1];
		new AsyncSignInLoader(RuntimeEnvironment.getApplication(), new DataCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(JSONObject json) {
				result[0] = json;
			}
		}).execute(PHONE, PASSWORD);
		waitFor(() -> result[0] != null);
		assertTrue(UserCenterInfo.isLogin());
	}

	/** Starts the launcher and waits for its grid and slideshow. */
	protected static MainActivity openHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home counts as ready once its progress dialog is gone and the grid has an adapter.
		waitFor(() -> home.progressDialog == null && ((GridView) home.findViewById(R.id.gv_main)).getAdapter() != null);
		return home;
	}

	/** Taps the home cell with the function code; returns what it started, or null. */
	protected static Intent tap(MainActivity home, String code) {
		GridView grid = home.findViewById(R.id.gv_main);
		for (int i = 0; i < grid.getCount(); i++) {
			// Element 3 of each grid item is its function code; every matching cell is clicked,
			// and with no match nothing is started.
			if (code.equals(((String[]) grid.getItemAtPosition(i))[3])) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		// Takes and removes the next started intent, or returns null when none was started.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens the launcher and taps the cell with the function code; returns what it started. */
	protected static Intent fromHome(String code) {
		return tap(openHome(), code);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the view (none for 0) and starts the screen asked for, with the intent it built. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// An id of 0 means the screen was already started by earlier code on from.
		if (id != 0) {
			from.findViewById(id).performClick();
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks that the intent targets the expected class before building the screen from it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	protected static void type(Activity screen, int id, String value) {
		EditText field = screen.findViewById(id);
		field.requestFocus();
		field.setText(value);
	}

	protected static View bar(Activity activity) {
		return activity.getActionBar().getCustomView();
	}

	protected static String title(Activity activity) {
		return text(bar(activity), R.id.tv_title);
	}

	protected static SearchView searchView(Activity screen) {
		return screen.findViewById(R.id.search_view);
	}

	/** The row at the position as the list's adapter binds it. */
	protected static View row(ListView list, int position) {
		// Binds a fresh row with no view to recycle, so it works even when the list has not been
		// laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of the view with the id in each of the adapter's rows, joined by spaces. */
	protected static String texts(ListView list, int id) {
		String texts = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows showing "a" and "b" give "a b"; an empty adapter gives "".
			texts += (i > 0 ? " " : "") + text(row(list, i), id);
		}
		return texts;
	}

	/** A text of the list's row as its adapter shows it. */
	protected static String text(ListView list, int row, int id) {
		return text(row(list, row), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The string resource with the id. */
	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
