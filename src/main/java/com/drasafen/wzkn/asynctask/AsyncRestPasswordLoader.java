/*
 * Resets the account password through account.password.reset and passes the raw reply to the
 * callback. It declares Void progress and signals nothing before the request.
 */
package com.drasafen.wzkn.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncRestPasswordLoader extends AsyncTask<String, Void, JSONObject> {

    DataCallBack callBack;
    Context ctx;


    public AsyncRestPasswordLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Arguments in order are session, old password and new password. The caller supplies the
        // session rather than it being read from UserCenterInfo.
        String[] body = new String[]{"session", params[0], "oldpassword", params[1], "password", params[2]};
        return BeanInfo.getJsonObject("account.password.reset", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }


}
