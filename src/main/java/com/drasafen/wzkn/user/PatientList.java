/*
 * Lists the account's patients and uses a swipe menu to set one as the default or delete one. A
 * tapped patient is handed back to, or passed on from, the screen that opened the list. onCreate
 * reads the caller's source tag and the default patient's ID number, wires up the list, then
 * downloads it. The downloaded JSONArray is kept in a static field that the adapter, the swipe
 * actions and the item clicks all index by position. Adding a patient goes through GetVerfiy with
 * request code 1, and a successful result triggers a fresh download.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncPtListLoader;
import com.drasafen.wzkn.asynctask.AsyncPtOftenAdd;
import com.drasafen.wzkn.asynctask.AsyncPtSubstract;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.medical.ManageOrder;
import com.drasafen.wzkn.register.AppReg;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView lvPatient;
    private PatientAdapter mPatientAdapter;
    /**
     * ID number of the default patient; onItemClick uses it to decide whether PatientInfo treats a
     * row as self.
     */
    private String mDefaultId;
    /**
     * Static, so it outlives this activity and is shared by every instance; the swipe actions read
     * it by list position, so it must stay in the same order as the adapter's data.
     */
    private static JSONArray dataArray = null;
    /**
     * Static source tag set in initData. "medical", "registration" and "user" select what
     * onItemClick does, and "none" marks a missing tag, which makes taps do nothing.
     */
    private static String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.title_patient);
        ibRight.setImageResource(R.drawable.ic_add);
        ibRight.setOnClickListener(this);
        setContentView(R.layout.patient_list);
        initData();
        initView();
        // The download must come after initView because its callback uses lvPatient and the
        // adapter.
        downloadData();
    }

    private void downloadData() {
        new AsyncPtListLoader(this, new DataCallBack() {

            @Override
            public void onPreExecute() {
                startProgressDialog();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray datas = jsonObject.optJSONArray("data");
                String code = HttpHelper.getReturnCode();
                // Only a valid array replaces dataArray; on failure the previous list stays in
                // memory.
                if (AppUtil.isValid(datas)) {
                    dataArray = datas;
                    if (AppUtil.isValid(dataArray)) {
                        lvPatient.setVisibility(LinearLayout.VISIBLE);
                        findViewById(R.id.noinfo).setVisibility(LinearLayout.GONE);
                        mPatientAdapter.bindData(dataArray);
                        mPatientAdapter.notifyDataSetChanged();
                    } else {
                        lvPatient.setVisibility(LinearLayout.GONE);
                        findViewById(R.id.noinfo).setVisibility(LinearLayout.VISIBLE);
                    }
                } else {
                    // Code "700" opens the logout dialog instead of the empty view; any other
                    // failure shows the no-info placeholder.
                    if (code.equals("700")) {
                        startLogoutDialog(PatientList.this);
                    } else {
                        lvPatient.setVisibility(LinearLayout.GONE);
                        findViewById(R.id.noinfo).setVisibility(LinearLayout.VISIBLE);
                    }
                }
                // Closes the progress dialog that onPreExecute opened, whichever branch ran above.
                stopProgressDialog();
            }

        }).execute();
    }

    private void initData() {
        Intent mIntent = getIntent();
        // Without an intent, activityId keeps its previous static value, which may come from an
        // earlier instance.
        if (mIntent != null) {
            // 数据从何而来（挂号、订单、用户中心）
            String id = mIntent.getStringExtra("intent");
            // 保存本次的栏目id，如果数据异常为none
            if (AppUtil.isValid(id)) {
                activityId = id;
            } else {
                activityId = "none";
            }
        }
        mPatientAdapter = new PatientAdapter();
        // The default patient comes from locally stored user info, not from the download, so it is
        // known before the list arrives.
        JSONObject jsonObject = UserCenterInfo.getDefaultPatientInfo();
        if (AppUtil.isValid(jsonObject)) {
            mDefaultId = jsonObject.optString("pt_idno");
        }
    }

    private void initView() {
        lvPatient = (SwipeMenuListView) findViewById(R.id.lv_patient);
        lvPatient.setAdapter(mPatientAdapter);
        // Every row gets the same two items in this order, so index 0 and index 1 in the click
        // listener always mean the first and second item added here.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // This item is handled as index 0 below, which makes the row's patient the
                // default.
                SwipeMenuItem addItem = new SwipeMenuItem(getApplicationContext());
                addItem.setBackground(R.color.gray_c9);
                addItem.setTitle(R.string.addPatient);
                addItem.setTitleSize(18);
                addItem.setTitleColor(getResources().getColor(R.color.white));
                // Both items are 90 dp wide, converted to pixels for the menu.
                addItem.setWidth(AppUtil.dip2px(90));
                addItem.setOrientation(LinearLayout.HORIZONTAL);
                menu.addMenuItem(addItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setWidth(AppUtil.dip2px(90));
                deleteItem.setOrientation(LinearLayout.HORIZONTAL);
                menu.addMenuItem(deleteItem);
            }
        };
        lvPatient.setMenuCreator(creator);
        lvPatient.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // If reading the row fails, the id, type and often values stay empty strings.
                JSONObject json = null;
                String ptid = "";
                String ptType = "";
                String ptOften = "";
                try {
                    json = dataArray.getJSONObject(position);
                    ptid = json.optString("pt_id");
                    ptType = json.optString("type");
                    ptOften = json.optString("often");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the callback below can use it after this method has
                // returned.
                final JSONObject patient = json;
                switch (index) {
                    case 0:// 设置默认就诊人
                        String session = UserCenterInfo.getSession();
                        String[] param = new String[]{session, ptid};
                        new AsyncPtOftenAdd(getApplicationContext(), new DataCallBack() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String code = HttpHelper.getReturnCode();
                                if (code.equals("0")) {
                                    AppUtil.toastMessage(R.string.set_success);
                                    UserCenterInfo.setDefaultPatientInfo(patient);
                                    mDefaultId = patient.optString("pt_idno");
                                    // The list is re-read from UserCenterInfo rather than
                                    // downloaded again, so the "often" flags shown come from that
                                    // stored copy.
                                    dataArray = UserCenterInfo.getPtList();
                                    mPatientAdapter.bindData(dataArray);
                                    mPatientAdapter.notifyDataSetChanged();
                                } else {
                                    AppUtil.toastMessage(HttpHelper.getReturnMessage());
                                }
                            }

                            @Override
                            public void onPreExecute() {
                            }

                        }).execute(param);
                        break;
                    case 1:// 删除当前就诊人
                        if (AppUtil.isValid(dataArray)) {
                            // A patient flagged as default ("often" is "1") is refused locally
                            // before any request is made.
                            if ("1".equals(ptOften)) {
                                AppUtil.toastMessage(R.string.cant_delete_default);
                                break;
                            }
                            // Delete parameters are the session, the patient id, then the
                            // patient's type, in that order.
                            String[] params = new String[]{UserCenterInfo.getSession(), ptid, ptType};
                            new AsyncPtSubstract(new DataCallBack() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    String code = HttpHelper.getReturnCode();
                                    LogUtil.i("return code: " + code);
                                    if (code.equals("0")) {
                                        // position is the one captured when the menu was tapped;
                                        // the row is removed locally, and the trimmed array is
                                        // then written back to UserCenterInfo so both copies
                                        // match.
                                        dataArray.remove(position);
                                        mPatientAdapter.bindData(dataArray);
                                        mPatientAdapter.notifyDataSetChanged();
                                        UserCenterInfo.putPtList(dataArray);
                                    } else {
                                        AppUtil.toastMessage(HttpHelper.getReturnMessage());
                                    }
                                }

                                @Override
                                public void onPreExecute() {

                                }
                            }).execute(params);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the swipe menu library close the menu after the click.
                return false;
            }
        });
        lvPatient.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_right:
                Intent intent = new Intent(this, GetVerfiy.class);
                intent.putExtra("intent", "user");
                // Request code 1 ties the result to onActivityResult, which reloads the list.
                animStartActivityForResult(intent, 1);
                break;
            case R.id.btn_yes:
                reLogin(this, PatientList.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                // Only RESULT_OK reloads; cancelling keeps the current list.
                downloadData();
            }
        }
    }

    /**
     * Renders rows from the adapter's bound data array and reuses row views through ViewHolder.
     */
    private class PatientAdapter extends ArrayBaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(PatientList.this, R.layout.patient_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // optJSONObject gives null for a missing or non-object entry; that row then keeps
            // whatever the recycled view last showed.
            JSONObject json = data.optJSONObject(position);
            if (AppUtil.isValid(json)) {
                // The default tag shows only when "often" is "1", the same flag that blocks
                // deleting the row.
                if ("1".equals(json.optString("often"))) {
                    holder.tvDefault.setVisibility(View.VISIBLE);
                } else {
                    holder.tvDefault.setVisibility(View.GONE);
                }
                holder.tvName.setText(json.optString("pt_name"));
                String ptPhone = json.optString("pt_phone");
                // The second line shows the phone, not the ID, masked by hideNumber with indices
                // 0, 3 and 8.
                holder.tvId.setText(PatientList.this.getResources().getString(R.string.phone) + "  " + AppUtil.hideNumber(ptPhone, 0, 3, 8));
            }
            return convertView;
        }

    }

    /**
     * Caches a row's three text views in the view's tag, so getView looks them up once per
     * inflated row.
     */
    static class ViewHolder {
        TextView tvName, tvId, tvDefault;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The cast relies on the adapter returning each row's JSONObject as its item.
        JSONObject jsonObject = (JSONObject) adapter.getItemAtPosition(position);
        if (AppUtil.isValid(jsonObject)) {
            // For "medical" and "registration", the patient goes back to the caller as JSON under
            // "pt_js"; the intent's target class is never started and only carries the result.
            if (activityId.equals("medical")) {
                Intent intent = new Intent(PatientList.this, ManageOrder.class);
                intent.putExtra("pt_js", jsonObject.toString());
                setResult(RESULT_OK, intent);
                animFinish();
            } else if (activityId.equals("registration")) {
                Intent intent = new Intent(PatientList.this, AppReg.class);
                intent.putExtra("pt_js", jsonObject.toString());
                setResult(RESULT_OK, intent);
                animFinish();
            } else if (activityId.equals("user")) {
                Intent intent = new Intent(PatientList.this, PatientInfo.class);
                intent.putExtra("pt_js", jsonObject.toString());
                // A row counts as self when its ID number matches the stored default or its
                // "often" flag is "1"; PatientInfo then blocks phone changes for it.
                if (jsonObject.optString("pt_idno").equals(mDefaultId) || "1".equals(jsonObject.optString("often"))) {
                    intent.putExtra("self", true);
                } else {
                    intent.putExtra("self", false);
                }
                animStartActivity(intent);
            }
        }
    }

}
