/*
 * Builds department and schedule lists for the default hospital and caches them in the
 * department_info ACache store. getAllDept maps every department by dp_id. getScheDeptList fetches
 * the scheduled department tree and flattens its second level against that map, writing each
 * department's sub-departments under a per-department key as it goes. getChildScheDept reads those
 * keys, so it finds data only after getScheDeptList has run within the cache lifetime.
 */
package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.utils.ACache;
import com.drasafen.wzkn.utils.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排班信息处理Bean类
 *
 */
public class ScheduleInfo {
	public final static String CACHE_NAME = "department_info";

	public static ACache scheduleCache = null;

	public static ACache getInstance() {
		if (scheduleCache == null) {
			scheduleCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
		}
		return scheduleCache;
	}

	/**
	 * 获取某个时间段内所有科室的所有信息，以dp_id为键
	 */
	public static Map<String, JSONObject> getAllDept() {

		ACache deptCache = getInstance();
		JSONArray deptArray = deptCache
				.getAsJSONArray("hospital.department.data_1.0");

		// A missing or empty cached array triggers a request; the result is cached for 432000
		// seconds, five days.
		if (deptArray == null || deptArray.length() < 1) {
			deptArray = getDept();
			deptCache
					.put("hospital.department.data_1.0", deptArray,
							60 * 60 * 24 * 5);
		}

		Map<String, JSONObject> allDeptMap = new HashMap<>();

		for (int i = 0; i < deptArray.length(); i++) {
			JSONObject jo = deptArray.optJSONObject(i);
			// A repeated dp_id keeps the later object.
			allDeptMap.put(jo.optString("dp_id"), jo);
		}
		return allDeptMap;
	}

	/**
	 * 返回所有排班科室以及二级部门的的所有信息
	 */
	public static List<JSONObject> getScheDeptList() {
		ACache scheDeptCache = getInstance();
		JSONArray scheDeptArray = scheDeptCache
				.getAsJSONArray("schedule.department.list_1.0");

		// This list uses a lifetime of 60*60*24 = 86400 seconds, one day, shorter than the
		// department data.
		if (scheDeptArray == null || scheDeptArray.length() < 1) {
			scheDeptArray = getScheDept();
			scheDeptCache
					.put("schedule.department.list_1.0", scheDeptArray,
							60 * 60 * 24);
		}
		return getScheDept(getAllDept(), scheDeptArray);
	}

	/**
	 * 请求数据：排班科室以及二级科室的id
	 */
	public static JSONArray getScheDept() {
		long[] time = DateHelper.getStartToEnd(7);
		Object[] params = new Object[] { "hsp_id", HospitalInfo.getDefaultHospitalId(),
				"time_from", time[0], "time_to", time[1] };
		return BeanInfo.getJsonArray("schedule.department.list", params);
	}

	/**
	 * 请求数据：医院所有科室的信息
	 */
	public static JSONArray getDept() {

		long[] time = DateHelper.getStartToEnd(7);
		Object[] params = new Object[] { "hsp_id",
				HospitalInfo.getDefaultHospitalId(), "time_from", time[0],
				"time_to", time[1], "dp_id", "all" };
		return BeanInfo.getJsonArray("hospital.department.data", params);
	}

	public static List<JSONObject> getScheDept(
			Map<String, JSONObject> allDeptMap, JSONArray scheDeptArray) {

		List<JSONObject> list = new ArrayList<>();

		// Top-level entries are not added themselves; each of their children is looked up in
		// allDeptMap and added, so an id absent from the map adds null.
		for (int i = 0; i < scheDeptArray.length(); i++) {
			JSONArray children = scheDeptArray.optJSONObject(i).optJSONArray(
					"children");

			for (int j = 0; j < children.length(); j++) {
				JSONObject dept = children.optJSONObject(j);
				String dp_id = dept.optString("dp_id");
				list.add(allDeptMap.get(dp_id));

				JSONArray subChildren = dept.optJSONArray("children");
				JSONArray subDeptArray = new JSONArray();

				for (int k = 0; subChildren != null && k < subChildren.length(); k++) {
					String sub_dp_id = subChildren.optJSONObject(k)
							.optString("dp_id");
					subDeptArray.put(allDeptMap.get(sub_dp_id));
				}

				// The key is the prefix plus dp_id, e.g. dp_id 12 gives
				// schedule.department.list_1.012, cached for one day.
				getInstance().put("schedule.department.list_1.0" + dp_id,
						subDeptArray, 60 * 60 * 24);
			}
		}
		return list;
	}

	public static JSONArray getChildScheDept(String dp_id) {
		return getInstance().getAsJSONArray(
				"schedule.department.list_1.0" + dp_id);
	}

	// 清空缓存
	public static void clearDeptCache() {
		// Clears every key of department_info, including the per-department sub-lists.
		getInstance().clear();
	}
}
