package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;

import org.json.JSONObject;

/**
 * Registers a new account and, when the reply passes AppUtil.isValid, caches it as the
 * logged-in user.
 */
public class AsyncRegistar extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncRegistar(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... info) {
        // Arguments are phone, name, password, sex, ID number and the typed verify code; device
        // type and client id are added here.
        String[] body = new String[]{"user_phone", info[0], "user_name", info[1], "password", info[2], "user_sex", info[3],
                "pt_idno", info[4], "vc", info[5], "device_type", Constant.ComValue.DEVICE_TYPE,
                "device_token", AppUtil.getClientId()};
        JSONObject json = BeanInfo.getJsonObject("account.register", body);
        if (AppUtil.isValid(json)) {
            // Old user data is cleared first so nothing from an earlier account stays beside the
            // new login cache.
            UserCenterInfo.clearUserInfo();
            UserCenterInfo.setAfterLoginCache(json);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }
}
