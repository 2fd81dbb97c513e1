/*
 * Stores the user's phone and avatar url in the login_info ACache store through one lazily created
 * handle.
 */
package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.utils.ACache;

public class LoginInfo {
    public final static String CACHE_NAME = "login_info";
    private static ACache loginCache;

    public static ACache getInstance() {
        // The handle is created on the first call and kept in the static field for later calls.
        if (loginCache == null) {
            loginCache = ACache.get(MyApplication.getInstance(), CACHE_NAME);
        }
        return loginCache;
    }

    /**
     * setAfterLoginCache in UserCenterInfo fills both values from the login response.
     */
    public static void setUserPhone(String value) {
        getInstance().put("user_phone", value);
    }

    public static String getUserPhone() {
        return getInstance().getAsString("user_phone");
    }

    public static void setUserIconUrl(String value) {
        getInstance().put("headpath", value);
    }

    public static String getUserIconUrl() {
        return getInstance().getAsString("headpath");
    }

}
