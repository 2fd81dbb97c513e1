/*
 * Lists the doctors each of the user's patients may consult and opens a RongIM private chat with
 * one. initData fetches the relation list, and its callback fills mPatientList and mDoctorList
 * before updateView selects the first patient tab, binds that patient's doctors to the adapter and
 * connects to RongIM with the patient's IM account. Tapping a tab in onClick switches patient,
 * reconnects and rebinds; tapping a doctor opens the chat only after a connection has succeeded.
 * Incoming messages set a doctor's isnew flag, shown as a mark in the row, and onResume clears it
 * for the doctor whose chat was last opened.
 */
package com.drasafen.wzkn.consult;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncGetDoctorList;
import com.drasafen.wzkn.asynctask.AsyncRelationDoctorAdd;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.ListBaseAdapter;
import com.drasafen.wzkn.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询医生
 */
public class ConsultDoctorList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        RongIM.OnReceiveMessageListener {

    private ListView lvDoctors;
    private ConsultDrAdapter mConsultDrAdapter;
    /**
     * Patient tab currently shown as selected; set by updateView and onClick, and deselected by
     * switchOption when another tab is tapped. Null until the first load shows a tab.
     */
    private TextView oldTv;
    /**
     * Patient name to a map of that patient's doctors keyed by dr_id with dashes removed. The
     * inner JSON objects are the same ones bound to the adapter, so changing isnew here shows
     * after notifyDataSetChanged. Null until the first successful load, which onResume checks.
     */
    private Map<String, Map<String, JSONObject>> mDoctorList;
    /**
     * Patient name to a small JSON holding only pt_id and pt_im_account. Names are the key, so two
     * patients with the same name keep only the later one.
     */
    private Map<String, JSONObject> mPatientList;
    /**
     * Name of the selected patient; getPtInfo reads it, so it must be set before any lookup.
     */
    private String mCurrentName;
    private String mPtToken;
    private String mPtId;
    public static final String ACTION_RECEIVE_MESSAGE="action_receive_message";
    /**
     * Set only by connectRong and its RongIM callbacks. Starting a new connection does not clear
     * it, so during a patient switch it keeps the previous result until the callback arrives.
     */
    private boolean isConnected = false;
    /**
     * Static, so it outlives this activity instance; holds the dashless id of the doctor whose
     * chat onItemClick opened, consumed and reset by onResume.
     */
    private static String mChoiceId = null;

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a chat opened in onItemClick, this clears that doctor's new-message
        // mark, rebuilds the list and forgets the id, once the doctors have loaded.
        if (AppUtil.isValid(mChoiceId) && mDoctorList != null) {
            changeDataByDrId(mChoiceId, false);
            List<JSONObject> data = SortAllDeptDrFirst(mCurrentName);
            mConsultDrAdapter.bindData(data);
            mConsultDrAdapter.notifyDataSetChanged();
            // Cleared so a later resume without a new chat does not rebuild the list again.
            mChoiceId = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_doctor_list);
        tvTitle.setText(R.string.title_consult_doctor);
        // initView must run first because the load callback writes to lvDoctors and
        // mConsultDrAdapter.
        initView();
        initData();
    }

    private void initView() {
        lvDoctors = (ListView) findViewById(R.id.lv_doctors);
        lvDoctors.setOnItemClickListener(this);
        mConsultDrAdapter = new ConsultDrAdapter();
        lvDoctors.setAdapter(mConsultDrAdapter);
    }

    //获取可以咨询列表
    private void initData() {
        String[] strParams = {
                UserCenterInfo.getSession(),
                HospitalInfo.getDefaultHospitalId()
        };
        new AsyncGetDoctorList(new DataCallBack() {
                                   @Override
                                   public void onSuccess(JSONObject jsonObject) {
                    // The status comes from HttpHelper rather than the JSON: "0" builds the lists,
                    // "700" shows the logout dialog and any other code shows the empty view.
                    String code = HttpHelper.getReturnCode();
                    if (code.equals("0")) {
                        JSONArray mPtList = jsonObject.optJSONArray("relationlist");
                        // Both maps are replaced on every load, so no patient or doctor from an
                        // earlier response survives.
                        mPatientList = new HashMap<String, JSONObject>();
                        mDoctorList = new HashMap<String, Map<String, JSONObject>>();
                        for (int i = 0; i < mPtList.length(); i++) {
                            JSONObject json;
                            // An exception inside one patient's entry skips the rest of that entry
                            // only; the patient may already be in mPatientList, then without a
                            // doctor map, and the loop goes on with the next one.
                            try {
                                Map<String, JSONObject> mList = new HashMap<String, JSONObject>();
                                JSONObject mPtInfo = mPtList.optJSONObject(i);
                                String name = mPtInfo.optString("pt_name");
                                String token = mPtInfo.optString("pt_im_account");
                                String ptid = mPtInfo.optString("pt_id");
                                json = new JSONObject();
                                json.put("pt_id", ptid);
                                json.put("pt_im_account", token);
                                //患者列表
                                mPatientList.put(name, json);
                                JSONArray mDrInfo = mPtInfo.optJSONArray("dr_ls");
                                // A patient without a usable dr_ls gets no doctor map and switches
                                // the screen to the empty view, until updateView shows the selected
                                // patient's doctors.
                                if (AppUtil.isValid(mDrInfo)) {
                                    for (int j = 0; j < mDrInfo.length(); j++) {
                                        // json now holds the doctor object itself, which gets
                                        // isnew false and is stored as is.
                                        json = mDrInfo.getJSONObject(j);
                                        json.put("isnew", false);
                                        String id = json.optString("dr_id");
                                        // Example: "12-ab-34" becomes "12ab34", the same form
                                        // onItemClick uses as the chat target and onReceived looks
                                        // up by sender id.
                                        id = id.replace("-", "");
                                        mList.put(id, json);
                                    }
                                    mDoctorList.put(name, mList);
                                } else {
                                    findViewById(R.id.noinfo)
                                            .setVisibility(View.VISIBLE);
                                    lvDoctors.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs once all patients are parsed, including when the list was empty.
                        updateView();
                    } else if (code.equals("700")) {
                        startLogoutDialog(ConsultDoctorList.this);
                    } else {
                        findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
                        lvDoctors.setVisibility(View.INVISIBLE);
                    }
                    // Called on every branch, so the progress dialog closes whatever the code.
                    stopProgressDialog();
                }

                @Override
                public void onPreExecute() {
                }
            }).execute(strParams);
    }

    private void updateView() {
        LinearLayout llPatient = (LinearLayout) findViewById(R.id.ll_patients_list);
        List<TextView> textViews =  AppUtil.SetPatientsTitle(llPatient, mPatientList, this);
        // With no tabs nothing is selected, the adapter stays empty and no RongIM connection is
        // made.
        if (textViews.size() > 0) {
            textViews.get(0).setSelected(true);
            oldTv = textViews.get(0);
            // The tab text serves as the key into both maps; it must be set before getPtInfo,
            // which reads mCurrentName.
            mCurrentName = textViews.get(0).getText().toString();
            mPtToken = getPtInfo(mCurrentName, "pt_im_account");
            mPtId = getPtInfo(mCurrentName, "pt_id");
            List<JSONObject> data = SortAllDeptDrFirst(mCurrentName);
            mConsultDrAdapter.bindData(data);
            mConsultDrAdapter.notifyDataSetChanged();
            // Connects last, with the first patient's IM account, which is null when that
            // patient's entry is missing.
            connectRong(mPtToken);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jsonObject = (JSONObject)parent.getItemAtPosition(position);
        String drId = jsonObject.optString("dr_id");
        //改变是否为全科医生的咨询问题
        if ("全科医生".equals(jsonObject.optString("dr_name")) && "0".equals(jsonObject.optString("hsrelation"))) {
            String[] strParams = {
                    mPtId,
                    drId
            };
            new AsyncRelationDoctorAdd(this, new DataCallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                }
                @Override
                public void onPreExecute() {
                }
            }).execute(strParams);

        }
        try {
            if (isConnected) {
                // Dashes are stripped so the chat id and mChoiceId match the keys of mDoctorList.
                drId = drId.replace("-", "");
                mChoiceId = drId;
                RongIM.getInstance().startPrivateChat(ConsultDoctorList.this, drId, "咨询医生");
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                // No chat opens until a connection has succeeded; the user must tap again.
                AppUtil.toastMessage("连接出错请重新尝试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new connection with the given patient's IM token; on success this
     * activity becomes the receive listener. An exception thrown by the connect call itself also
     * leaves isConnected false.
     */
    private void connectRong(String token){
        try {
            LogUtil.i("connect Rong");
            /**
             * 建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onSuccess(String userId) {
                    RongIM.getInstance().setReceiveMessageListener(ConsultDoctorList.this);
                    isConnected = true;
                    LogUtil.i("connect Rong success");
                }

                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode e) {
                    LogUtil.i("connect Rong error " + e.getMessage());
                    isConnected = false;
                }
            });
        } catch (Exception e){
            LogUtil.i("exception: " + e.getMessage());
            isConnected = false;
        }

    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView ivPhoto;
        TextView name;
        TextView dept;
        TextView good;
        ImageView newMsg;
        TextView fulldoctor;
    }

    public class ConsultDrAdapter extends ListBaseAdapter<JSONObject> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built each time but replaced by the tagged one when convertView is
            // recycled.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = View.inflate(ConsultDoctorList.this, R.layout.register_doctor_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_dr_name);
                holder.dept = (TextView) convertView.findViewById(R.id.tv_dr_dept);
                holder.good = (TextView) convertView.findViewById(R.id.tv_dr_good);
                holder.newMsg = (ImageView) convertView.findViewById(R.id.iv_new_message);
                holder.fulldoctor = (TextView) convertView.findViewById(R.id.tv_dr_full);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_dr_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject json = data.get(position);

            String name = json.optString("dr_name");
            String good = json.optString("dr_intro");
            ImageLoader.getInstance().displayImage(json.optString("dr_photo"), holder.ivPhoto, AppUtil.getDisplayImageOptions());
            // The general doctor row shows dr_intro in the full-width text and hides department
            // and specialty; other rows do the reverse. Both branches set every visibility because
            // rows are reused.
            if ("全科医生".equals(name)) {
                holder.dept.setVisibility(View.GONE);
                holder.good.setVisibility(View.GONE);
                holder.fulldoctor.setVisibility(View.VISIBLE);
                holder.fulldoctor.setText(good);
            } else {
                holder.fulldoctor.setVisibility(View.GONE);
                holder.dept.setVisibility(View.VISIBLE);
                holder.good.setVisibility(View.VISIBLE);
                if (json.optString("dr_title").length() > 0) {
                    // Example: dr_name "Li" with dr_title "Chief" shows as "Li (Chief)".
                    name = name + " (" + json.optString("dr_title") + ")";
                }
                String dept = json.optString("dp_name");
                // A dp_name that AppUtil.isValid rejects shows the placeholder "暂未维护" instead.
                if (!AppUtil.isValid(dept)) {
                    dept = "暂未维护";
                }
                holder.dept.setText(getResources().getString(R.string.dept) + " " + dept);
                holder.good.setText(getResources().getString(R.string.good_at) + " " +good);
            }
            holder.name.setText(name);
            // optBoolean gives false when isnew is missing, hiding the new-message mark.
            if (json.optBoolean("isnew"))
                holder.newMsg.setVisibility(View.VISIBLE);
            else
                holder.newMsg.setVisibility(View.GONE);
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {

        // Any view other than btn_yes is cast to TextView and treated as a patient tab; btn_yes
        // goes to reLogin.
        switch (v.getId()){
            case R.id.btn_yes:
                reLogin(this, ConsultDoctorList.class);
                break;
            default:
                TextView tvCurrent = (TextView)v;
                switchOption(tvCurrent, oldTv);
                oldTv = tvCurrent;
                // Unlike updateView, the tab text is trimmed before being used as the map key.
                mCurrentName = oldTv.getText().toString().trim();
                mPtToken = getPtInfo(mCurrentName, "pt_im_account");
                mPtId = getPtInfo(mCurrentName, "pt_id");
                // The connection is restarted for the new patient before the list is rebuilt;
                // isConnected keeps its old value until the callback runs.
                connectRong(mPtToken);
                List<JSONObject> data = SortAllDeptDrFirst(mCurrentName);
                mConsultDrAdapter.bindData(data);
                mConsultDrAdapter.notifyDataSetChanged();
                break;
        }

    }
    /**
     * oldTv must be non-null, which holds once updateView has selected the first tab.
     */
    private void switchOption(TextView currentTv, TextView oldTv) {

        oldTv.setSelected(false);
        currentTv.setSelected(true);
    }

    /**
     * Sets isnew on this doctor in every patient's map, since each patient holds its own JSON
     * object for a shared doctor; an id found in no map changes nothing. mDoctorList must already
     * be loaded.
     */
    private void changeDataByDrId(String drId, boolean change) {
        for(String name : mDoctorList.keySet()) {
            Map<String, JSONObject> mList = mDoctorList.get(name);
            if (mList.containsKey(drId)) {
                try {
                    mList.get(drId).put("isnew", change);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The result holds at most one entry with isgeneral "1" first, then every entry with "0".
     * Other values are left out. With several general doctors, HashMap order decides which one is
     * kept. It shows the list, or if there is no map, the empty view and returns null.
     */
    private List<JSONObject> SortAllDeptDrFirst(String name){
        Map<String, JSONObject> map = mDoctorList.get(name);
        if (AppUtil.isValid(map)) {
            findViewById(R.id.noinfo).setVisibility(View.GONE);
            lvDoctors.setVisibility(View.VISIBLE);
            List<JSONObject> data = new ArrayList<JSONObject>();
            JSONObject json;
            for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
                String id = iter.next();
                json = map.get(id);

                if ("1".equals(json.optString("isgeneral"))) {
                    data.add(json);
                    break;
                }

            }

            for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
                String id = iter.next();
                json = map.get(id);
                if ("0".equals(json.optString("isgeneral"))) {
                    data.add(json);
                }
            }
            return data;
        } else {
            findViewById(R.id.noinfo)
                    .setVisibility(View.VISIBLE);
            lvDoctors.setVisibility(View.INVISIBLE);
            return null;
        }
    }
    /**
     * Looks up the entry of mCurrentName; returns null when that patient is missing or
     * AppUtil.isValid rejects the entry, and optString gives "" for a missing key.
     */
    private String getPtInfo(String name, String key) {
        JSONObject json;
        String info = null;
        json = mPatientList.get(mCurrentName);
        if(AppUtil.isValid(json)){
            info = json.optString(key);
        }
        return info;
    }

    @Override
    public void onReceived(RongIMClient.Message message, int left) {
        // Counts unread private messages from the sender; only a positive count marks the doctor.
        int mUnreadMsg = RongIM.getInstance().getUnreadCount(
                RongIMClient.ConversationType.PRIVATE, message.getSenderUserId());
        if (mUnreadMsg > 0) {
            final String id = message.getSenderUserId();
            // The map change and adapter notification are posted to the UI thread, where list
            // adapters must be notified.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeDataByDrId(id, true);
                    mConsultDrAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
