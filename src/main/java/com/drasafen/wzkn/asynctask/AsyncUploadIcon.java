/*
 * Uploads a head image on a background thread: session, file type and file data come from
 * params[0] to params[2] and go out as an "account.head.upload" request.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncUploadIcon extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncUploadIcon(DataCallBack callBack)
    {
        this.callBack=callBack;
    }

    /**
     * Empty, so the callback never receives onPreExecute; it only hears onSuccess with the raw
     * response.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        String[] strParams = {
                "session", params[0],
                "filetype", params[1],
                "filedata", params[2]
        };
        return BeanInfo.getJsonObject("account.head.upload", strParams);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
