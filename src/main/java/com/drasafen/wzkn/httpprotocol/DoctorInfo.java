/*
 * Supplies doctor data for the default hospital and keeps two short search histories, all through
 * ACache stores. getAllDoctorInfo fetches hospital.doctor.data through BeanInfo only when
 * AppUtil.isValid rejects the cached list in the doctor_info store. getDoctorSchedule uses that
 * list to turn the dr_id values of a schedule request into full doctor objects. The queue and
 * doctor search histories each go through the same steps (read, update, sort, write), each in its
 * own store under the key history, and clearing a store drops every key it holds.
 */
package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.utils.ACache;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生的网络请求类
 *
 */

public class DoctorInfo {
    /**
     * Name of the ACache store shared by the doctor list and the cached all-department schedule,
     * so clearDoctorCache empties both.
     */
    public final static String CACHE_NAME = "doctor_info";

    /**
     * 获取默认医院所有科室的所有医生信息
     * <p/>
     * 使用缓存
     */
    public static JSONArray getAllDoctorInfo() {
        // The doctor list comes from the doctor_info cache and is fetched only when
        // AppUtil.isValid rejects the cached value.
        ACache mCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);

        JSONArray doctArray = mCache.getAsJSONArray("hospital.doctor.data");
        if (!AppUtil.isValid(doctArray)) {
            String[] params = new String[]{"hsp_id",
                    HospitalInfo.getDefaultHospitalId(),"dp_id", "all","dr_id", "all"};
            doctArray = BeanInfo.getJsonArray("hospital.doctor.data", params);
            // Whatever BeanInfo returned is cached, an empty array included; the lifetime argument
            // is 60*60*24*5 = 432000, five days in seconds.
            mCache.put("hospital.doctor.data", doctArray, 60 * 60 * 24 * 5);
        }

        return doctArray;
    }

    /**
     * 获取某段时间内的某个门诊的某个科室的所有医生排班
     *
     * @param dp_id 部门ID
     */
    public static JSONArray getDoctorSchedule(String dp_id) {
        //获取该医院下所有的医生
        Map<String, JSONObject> doctMap = AppUtil.jsonArrayToMap(getAllDoctorInfo(), "dr_id");

        // time[0] and time[1] become time_from and time_to of the request below.
        long[] time = DateHelper.getStartToEnd(7);

        //获取某段时间内的某个门诊的某个科室的所有医生
        Object[] doctSche = new Object[]{"hsp_id",
                HospitalInfo.getDefaultHospitalId(),"dp_id", dp_id, "time_from", time[0], "time_to", time[1]};

        JSONArray scheDoct = new JSONArray();
       JSONArray array = null;
        // Only the all-department schedule is cached; a single department is requested again on
        // every call.
        if ("all".equals(dp_id)) {
            ACache mCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
            scheDoct = mCache.getAsJSONArray("schedule.doctor.list");
            if (!AppUtil.isValid(scheDoct)) {
                scheDoct = new JSONArray();

                array = BeanInfo.getJsonArray("schedule.doctor.list", doctSche);
                for (int i = 0; i < array.length(); i++) {
                    // The response holds dr_id values, each looked up in the map built from
                    // getAllDoctorInfo; an id not in that map gives a null lookup.
                    scheDoct.put(doctMap.get(array.optString(i)));
                }
                mCache.put("schedule.doctor.list", scheDoct, 60 * 60 * 24 * 5);
            }
        } else {
            scheDoct = new JSONArray();
            array = BeanInfo.getJsonArray("schedule.doctor.list", doctSche);
            for (int i = 0; i < array.length(); i++) {
                scheDoct.put(doctMap.get(array.optString(i)));
            }

        }
        return scheDoct;
    }

    /**
     * Removes every key in doctor_info, so the next getAllDoctorInfo and all-department schedule
     * call request fresh data.
     */
    public static void clearDoctorCache() {
        ACache mCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        mCache.clear();
    }

    public static void setQueueSearchHistory(String name) {
        ACache aCache = ACache.get(MyApplication.getInstance(), "queue_history");

        JSONArray array = getQueueSearchHistory();

        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("time", System.currentTimeMillis());

            // Existing history is passed through AppUtil.findSameItem with the new name before
            // counting, and when three entries remain AppUtil.deleteLeastItem on time runs before
            // the new entry is appended.
            if (AppUtil.isValid(array)) {

                array = AppUtil.findSameItem(array, name);

                if (array.length() == 3) {
                    array = AppUtil.deleteLeastItem(array, "time");
                }
                array.put(json);
            } else {
                array = new JSONArray();
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting by time ascending puts the newest search last, since time is
        // System.currentTimeMillis at the moment of saving.
        array = AppUtil.sortJArrayAsc(array, "time");

        aCache.put("history", array);
    }

    public static JSONArray getQueueSearchHistory() {
        ACache aCache = ACache.get(MyApplication.getInstance(), "queue_history");
        return aCache.getAsJSONArray("history");
    }

    //清空的方法
    public static void clearQueueSearchHistory() {
        ACache aCache = ACache.get(MyApplication.getInstance(), "queue_history");
        aCache.clear();
    }

    public static void setDrSearchHistory(String name) {
        ACache aCache = ACache.get(MyApplication.getInstance(), "doctor_history");

        JSONArray array = getDrSearchHistory();

        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("time", System.currentTimeMillis());

            // Same steps as setQueueSearchHistory, applied to the doctor_history store.
            if (AppUtil.isValid(array)) {

                array = AppUtil.findSameItem(array, name);

                if (array.length() == 3) {
                    array = AppUtil.deleteLeastItem(array, "time");
                }
                array.put(json);

            } else {
                array = new JSONArray();
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array = AppUtil.sortJArrayAsc(array, "time");

        aCache.put("history", array);
    }

    public static JSONArray getDrSearchHistory() {
        ACache aCache = ACache.get(MyApplication.getInstance(), "doctor_history");
        return aCache.getAsJSONArray("history");
    }

    //清空的方法
    public static void clearDrSearchHistory() {
        ACache aCache = ACache.get(MyApplication.getInstance(), "doctor_history");
        aCache.clear();
    }
}
