/*
 * Reads and writes hospital settings in several ACache stores. Hospital data, the default
 * hospital, the extra function list, advertising and function data go in hospital_info, while the
 * request cs, the notification flag and the advertising url each have a store of their own.
 * Setters write straight through and getters return whatever the store holds. getHttpCS falls back
 * to Constant.ComValue.CS, and getNotification to false, when nothing usable is stored.
 */
package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.utils.ACache;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院信息处理Bean类
 *
 */
public class HospitalInfo {
    public final static String CACHE_NAME = "hospital_info";

    public static void setHospitalCache(JSONObject mObject) {
        ACache.get(MyApplication.getInstance(), CACHE_NAME).put("hospital",
                mObject);
    }

    public static JSONObject getHospitalCache() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONObject("hospital");
    }

    public static void setDefaultHospitalCache(JSONObject mObject) {
        ACache aCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        aCache.put("defalut_hospital", mObject);
        // hsp_id is also stored under its own key; getDefaultHospitalId reads
        // Constant.ComValue.HSP_ID instead of this key.
        aCache.put("hsp_id", mObject.optString("hsp_id"));
    }

    /**
     * 获得默认医院信息，以便直接调用别的接口的时候使用
     */
    public static JSONObject getDefaultHospitalCache() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONObject("defalut_hospital");
    }

    /**
     * 获取当前默认的医院ID，无需判空和查找
     */
    public static String getDefaultHospitalId() {
        // Returns the static field directly with no cache read, so the value is whatever was last
        // assigned to Constant.ComValue.HSP_ID.
        return Constant.ComValue.HSP_ID;
    }

    public static void setMoreView(JSONArray mArray) {
        ACache.get(MyApplication.getInstance(), CACHE_NAME).put(
                "func_children", mArray);
    }

    public static JSONArray getMoreView() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONArray("func_children");
    }

    public static void clearHospitalInfo() {
        ACache aCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        // Clears only hospital_info; the http_cs, notification and hospitalad stores keep their
        // values.
        aCache.clear();
    }


    public static void setHospitalAD(JSONObject mObject) {
        ACache aCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        // ad and function entries get a lifetime argument of 5*60*60*24 = 432000, five days in
        // seconds; the other hospital_info keys are stored without one.
        aCache.put("ad", mObject, 5 * 60 * 60 * 24);
    }

    public static JSONObject getHospitalAD() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONObject("ad");
    }

    public static void setHospitalFuncation(JSONObject mObject) {
        ACache aCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        aCache.put("function", mObject, 5 * 60 * 60 * 24);
    }

    public static JSONObject getHospitalFuncation() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONObject("function");
    }

    /**
     * 缓存请求参数cs
     */
    public static void setHttpCS(String value) {
        LogUtil.i("encode cs: <hidden>");

        // The cs value lives in its own http_cs store, so clearHospitalInfo does not remove it.
        ACache.get(MyApplication.getInstance(), "http_cs").put(
                "httpcs", value);
    }

    /**
     * 获取缓存。如果缓存为空，则使用缺省值
     */
    public static String getHttpCS() {
        ACache mCache = ACache.get(MyApplication.getInstance(),
                "http_cs");
        String value = mCache.getAsString("httpcs");

        // When AppUtil.isValid rejects the cached value, Constant.ComValue.CS is used. BeanInfo
        // overwrites that value on a token refresh.
        if (!AppUtil.isValid(value)) {
            value = Constant.ComValue.CS;
        }
        LogUtil.i("get cache: <hidden>");
        return value;
    }

    public static void setNotification(boolean value) {
        ACache mCache = ACache.get(MyApplication.getInstance(),
                "notification");
        // Stored as the strings true and false because getNotification reads it back with
        // getAsString.
        if (value) {
            mCache.put("notification", "true");
        } else {
            mCache.put("notification", "false");
        }
    }

    public static boolean getNotification() {
        ACache mCache = ACache.get(MyApplication.getInstance(), "notification");
        String value = mCache.getAsString("notification");

        // Only the exact string true gives true; a missing, rejected or other value gives false.
        if (AppUtil.isValid(value)) {
            if ("true".equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static void setHospitalADUrl(String value) {
        // The advertising url uses a separate hospitalad store, not the ad key of hospital_info.
        ACache.get(MyApplication.getInstance(), "hospitalad").put("url", value);
    }

    public static String getHospitalADUrl() {
        return ACache.get(MyApplication.getInstance(), "hospitalad").getAsString("url");
    }
}
