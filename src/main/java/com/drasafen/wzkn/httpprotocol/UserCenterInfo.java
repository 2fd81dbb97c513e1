/*
 * Keeps the logged-in user's data in the user_info ACache store. setAfterLoginCache saves the
 * login response and spreads its parts into the patient list, the default patient, favourite
 * doctors and hospitals, and LoginInfo's phone and avatar url. Login state, session, user id and
 * name are all derived from the cached login response. getPtList refetches the patient list
 * through BeanInfo when the cached one is rejected, and clearUserInfo resets the in-memory fields
 * and empties the store.
 */
package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.utils.ACache;
import com.drasafen.wzkn.utils.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息Bean类
 *
 */
public class UserCenterInfo {
    public final static String CACHE_NAME = "user_info";
    public static ACache userCache;
    /**
     * Set by isLogin to the cached login response, or null; clearUserInfo resets it.
     */
    public static JSONObject loginSession = null;
    /**
     * When non-empty, getSession returns it ahead of the cached response; clearUserInfo sets it
     * back to null.
     */
    private static String session = null;

    public static ACache getInstance() {
        if (userCache == null) {
            userCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        }
        return userCache;
    }

    /**
     * 获取登录成功之后得到的信息的缓存
     */
    public static JSONObject getAfterLoginCache() {
        return getInstance().getAsJSONObject("after_login");
    }

    /**
     * 设置登录成功之后获得的缓存信息
     */
    public static void setAfterLoginCache(JSONObject mObject) {
        // The whole response is kept under after_login, which isLogin, getSession, getUserId and
        // getUserName read back.
        getInstance().put("after_login", mObject);

        JSONArray ptArray = mObject.optJSONArray("patient");     //保存就诊人列表
        putPtList(ptArray);

        JSONArray drArray = mObject.optJSONArray("attentiondoctors");     //保存常用医生
        setFavoriteDoctor(drArray);

        JSONArray hspArray = mObject.optJSONArray("attentionhospitals");     //保存常用医院
        setFavoriteHsp(hspArray);

        // Phone and avatar go to the separate login_info store, which clearUserInfo does not
        // clear.
        LoginInfo.setUserPhone(mObject.optString("user_phone"));
        LoginInfo.setUserIconUrl(mObject.optString("headpath"));
    }

    /**
     * Also written by putPtList when a patient is marked often.
     */
    public static void setDefaultPatientInfo(JSONObject object) {
        getInstance().put("default_patient", object);
    }

    public static JSONObject getDefaultPatientInfo() {
        return getInstance().getAsJSONObject("default_patient");
    }



    /**
     * 判断是否登录
     */
    public static boolean isLogin() {

        // Logged in means only that an after_login object is in the store; the session itself is
        // not checked.
        loginSession = getAfterLoginCache();
        if (loginSession == null) {
            return false;
        } else {
            return true;
        }
    }

    public static String getSession() {
        String user_session;
        // The in-memory session wins. Otherwise the session field of the after-login cache is
        // used, or "" when AppUtil.isValid rejects it.
        if (session != null && !"".equals(session)) {
            user_session = session;
        } else {
            JSONObject json = getAfterLoginCache();
            if (AppUtil.isValid(json)) {
                user_session = json.optString("session");
            } else {
                user_session = "";
            }
        }
        return user_session;
    }

    public static String getUserId() {
        JSONObject json = getAfterLoginCache();
        String user_id;
        // user_id here and pt_name in getUserName come from the after_login object; an object
        // AppUtil.isValid rejects gives an empty string.
        if (AppUtil.isValid(json)) {
            user_id = json.optString("user_id");
        } else {
            user_id = "";
        }
        return user_id;
    }

    public static String getUserName() {
        JSONObject json = getAfterLoginCache();
        String user_name;
        if (AppUtil.isValid(json)) {
            user_name = json.optString("pt_name");
        } else {
            user_name = "";
        }
        return user_name;
    }

    public static void putPtList(JSONArray ptArray) {
        getInstance().put("pt_list", ptArray);

        // The first patient whose often field is the string 1 becomes the default patient; with
        // none, the stored default is left as it was.
        for (int i = 0; ptArray != null && i < ptArray.length(); i++) {
            JSONObject jsonObject = ptArray.optJSONObject(i);
            if ("1".equals(jsonObject.optString("often"))) {
                setDefaultPatientInfo(jsonObject);
                break;
            }
        }
    }

    public static JSONArray getPtList() {
        ACache aCache = getInstance();
        JSONArray ptArray = aCache.getAsJSONArray("pt_list");
        if (!AppUtil.isValid(ptArray)) {
            String[] params = new String[]{"hsp_id",
                    HospitalInfo.getDefaultHospitalId(), "session", getSession()};
            JSONObject ptObject = BeanInfo.getJsonObject("account.patient.query",
                    params);
            // The list is cached only when the response passes AppUtil.isValid; otherwise the
            // method returns the value it read from the store.
            if (AppUtil.isValid(ptObject)) {
                ptArray = ptObject.optJSONArray("patient");
                aCache.put("pt_list", ptArray);
            }
        }
        return ptArray;
    }

    public static void setFavoriteHsp(JSONArray hspArray) {
        // Uses the same user_info store as getInstance, so clearUserInfo also removes favourites.
        ACache.get(MyApplication.getInstance(), CACHE_NAME).put("fav_hospital",
                hspArray);
    }

    public static JSONArray getFavoriteHsp() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONArray("fav_hospital");
    }

    public static void addFavoriteHsp(String hsp_id) {
        JSONArray hspArray = getFavoriteHsp();
        try {
            if (!AppUtil.isValid(hspArray)) {
                hspArray = new JSONArray();
            }
            JSONObject object = new JSONObject();
            object.put("hsp_id", hsp_id);
            // Appends one object holding hsp_id and writes the whole array back.
            hspArray.put(object);
            setFavoriteHsp(hspArray);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public static void deleteFavoriteHsp(String hsp_id) {
        JSONArray hspArray = getFavoriteHsp();

        for (int i = 0; i < hspArray.length(); i++) {
            try {
                JSONObject object = hspArray.getJSONObject(i);
                String hsp_id2 = object.optString("hsp_id");
                // Only the first matching entry is removed; the array is then saved and the loop
                // stops.
                if (hsp_id2.equals(hsp_id)) {
                    hspArray.remove(i);
                    setFavoriteHsp(hspArray);
                    break;
                }
            } catch (JSONException e) {

            }
        }
    }

    public static void setFavoriteDoctor(JSONArray drArray) {
        // The key is fav_dotor as written; getFavoriteDoctor must use the same spelling.
        ACache.get(MyApplication.getInstance(), CACHE_NAME).put("fav_dotor",
                drArray);
    }

    public static JSONArray getFavoriteDoctor() {
        return ACache.get(MyApplication.getInstance(), CACHE_NAME)
                .getAsJSONArray("fav_dotor");
    }

    public static void addFavoriteDoctor(String hsp_id, String dr_id) {
        JSONArray drArray = getFavoriteDoctor();
        try {
            if (!AppUtil.isValid(drArray)) {
                drArray = new JSONArray();
            }
            JSONObject object = new JSONObject();
            object.put("hsp_id", hsp_id);
            // Each favourite doctor is stored with its hospital id, but deleteFavoriteDoctor
            // matches on dr_id alone.
            object.put("dr_id", dr_id);
            drArray.put(object);
            setFavoriteDoctor(drArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFavoriteDoctor(String dr_id) {
        JSONArray drArray = getFavoriteDoctor();

        for (int i = 0; i < drArray.length(); i++) {
            try {
                JSONObject object = drArray.getJSONObject(i);
                String dr_id2 = object.optString("dr_id");
                if (dr_id2.equals(dr_id)) {
                    drArray.remove(i);
                    setFavoriteDoctor(drArray);
                    break;
                }
            } catch (JSONException e) {

            }
        }
    }


    public static void clearUserInfo() {
        // Resetting session stops getSession from returning the old in-memory value; clearing the
        // store removes after_login, so isLogin becomes false.
        session = null;
        loginSession = null;
        getInstance().clear();
    }

}
