package com.drasafen.wzkn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

/**
 * The sort, search-history and paging helpers over server lists.
 */
public class AppUtilJsonTest {

	private static String keys(JSONArray array, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			sb.append(array.optJSONObject(i).optString(key)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void sorting() throws JSONException {
		JSONArray array = new JSONArray("[{\"t\":\"1700000200\"},{\"t\":\"1700000100\"},{\"t\":\"1700000300\"}]");
		assertEquals("1700000100 1700000200 1700000300", keys(AppUtil.sortJArrayAsc(array, "t"), "t"));
		assertEquals("1700000300 1700000200 1700000100", keys(AppUtil.sortJArrayDesc(array, "t"), "t"));
		List<org.json.JSONObject> list = AppUtil.JsonArrayToList(array);
		assertEquals("1700000300", AppUtil.sortJListDesc(list, "t").get(0).optString("t"));
		assertEquals("1700000100", AppUtil.sortJListAsc(list, "t").get(0).optString("t"));
		// optJSONArray results reach the sorters unchecked
		assertEquals(0, AppUtil.sortJArrayDesc(null, "dr_order").length());
	}

	@Test
	public void lookups() throws JSONException {
		JSONArray doctors = new JSONArray("[{\"dr_id\":\"7\"},{\"dr_id\":\"9\"}]");
		Map<String, org.json.JSONObject> map = AppUtil.jsonArrayToMap(doctors, "dr_id");
		assertEquals(doctors.optJSONObject(1), map.get("9"));
		assertTrue(AppUtil.jsonArrayToMap(null, "dr_id").isEmpty());
		assertEquals(doctors.optJSONObject(0), AppUtil.findJsonObject(AppUtil.JsonArrayToList(doctors), "7"));
		assertEquals(null, AppUtil.findJsonObject(AppUtil.JsonArrayToList(doctors), "8"));
	}

	@Test
	public void searchHistoryAndPaging() throws JSONException {
		JSONArray history = new JSONArray("[{\"name\":\"a\",\"time\":30},{\"name\":\"b\",\"time\":10},{\"name\":\"c\",\"time\":20}]");
		assertEquals("b c", keys(AppUtil.findSameItem(history, "a"), "name"));
		assertEquals("a c", keys(AppUtil.deleteLeastItem(history, "time"), "name"));

		JSONArray pages = AppUtil.addNewRecordArray(null, new JSONArray("[{\"name\":\"p1\"}]"));
		pages = AppUtil.addNewRecordArray(pages, new JSONArray("[{\"name\":\"p2\"}]"));
		pages = AppUtil.addNewRecordArray(pages, null);
		assertEquals("p1 p2", keys(pages, "name"));
	}
}
