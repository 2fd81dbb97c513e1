package com.drasafen.wzkn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache behind login state, hospital data and search history.
 */
@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

	@Test
	public void namesPersistenceAndNulls() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ACache user = ACache.get(context, "user_info");
		user.put("after_login", new JSONObject("{\"session\":\"s1\"}"));
		user.put("hospital.department.data_1.0", new JSONArray("[1,2]"));
		ACache.get(context, "login_info").put("user_phone", "13800138000");

		// another handle of the same name sees the same entries
		ACache again = ACache.get(context, "user_info");
		assertEquals("s1", again.getAsJSONObject("after_login").optString("session"));
		assertEquals(2, again.getAsJSONArray("hospital.department.data_1.0").length());

		again.put("after_login", (JSONObject) null);
		assertNull(user.getAsJSONObject("after_login"));

		user.clear();
		assertNull(again.getAsJSONArray("hospital.department.data_1.0"));
		assertEquals("13800138000", ACache.get(context, "login_info").getAsString("user_phone"));
		assertNull(user.getAsString("missing"));
	}

	@Test
	public void expiry() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication(), "department_info");
		cache.put("short", new JSONArray("[1]"), 1);
		cache.put("long", new JSONArray("[1]"), 86400);
		assertEquals(1, cache.getAsJSONArray("short").length());
		Thread.sleep(1100);
		assertNull(cache.getAsJSONArray("short"));
		assertEquals(1, cache.getAsJSONArray("long").length());
	}
}
