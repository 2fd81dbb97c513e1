package com.drasafen.wzkn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in backend. The server starts once per
 * JVM; before each test its records go back to the seed, the app's caches and preferences are
 * emptied and Constant points at the server with the initial, not yet accepted, credential.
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
		if (server == null) {
			server = new HospitalServer();
		}
		server.reset();
		Constant.ComValue.url = server.getUrl() + "/api";
		Constant.Url.STATEMENT_URL = server.getUrl() + "/statement.html";
		Constant.ComValue.CS = CS;
		HttpHelper.getReturnCode();

		// the app's static cache handles would still point at the last test's files
		UserCenterInfo.UserCache = null;
		UserCenterInfo.LoginSession = null;
		ScheduleInfo.scheduleCache = null;
		Field login = LoginInfo.class.getDeclaredField("UserCache");
		login.setAccessible(true);
		login.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		for (String name : CACHES) {
			ACache.get(app, name).clear();
		}
		// the avatar file lies outside the per-test files directory
		new File(Constant.ComValue.PATH).delete();
		String[] preferences = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
		for (int i = 0; preferences != null && i < preferences.length; i++) {
			app.getSharedPreferences(preferences[i].replace(".xml", ""), 0).edit().clear().commit();
		}
	}

	/** Runs the main looper until the condition holds; AsyncTasks run on their own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the condition did not hold within 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs the demo account in through the app's sign-in loader, which fills the login caches. */
	protected static void signIn() {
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
}
