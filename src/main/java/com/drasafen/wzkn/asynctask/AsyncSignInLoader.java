/*
 * Signs a user in on a background thread by sending the phone number and password from params[0]
 * and params[1], the device type and this client's id as an "account.signin" request through
 * BeanInfo. The callback's onPreExecute runs first on the UI thread, and onSuccess receives the
 * response there afterwards.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.LogUtil;

import org.json.JSONObject;

public class AsyncSignInLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncSignInLoader(Context ctx,DataCallBack callBack)
    {
        this.callBack=callBack;
        this.ctx=ctx;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String clientid = AppUtil.getClientId();
        LogUtil.i("sigin client id: " + clientid);
        // Keys and values alternate in one flat array; callers must pass at least two params or
        // the indexing throws before any request is made.
        String[] strParams = {
                "user_phone", params[0],
                "password", params[1],
                "device_type", Constant.ComValue.DEVICE_TYPE,
                "device_token",clientid
        };
        JSONObject jsonObject=BeanInfo.getJsonObject("account.signin", strParams);
        //信息完整 进行缓存操作
        if(AppUtil.isValid(jsonObject))
        {
            // The response is cached only when AppUtil.isValid accepts it, but it is returned
            // to the caller either way.
            UserCenterInfo.setAfterLoginCache(jsonObject);
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
