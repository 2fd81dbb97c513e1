/*
 * Lists the user's follow-up requests and lets finished ones be deleted. initData queries the
 * server once. The single dataCallback handles both query and delete replies and tells them apart
 * by the reply's "type" field. The right title text toggles edit mode through changeView. In edit
 * mode, row taps tick rows into mIds and mDeletePosition, and the left title text sends the ticked
 * ids as one comma-separated string; the ticked rows are then dropped locally on success. Outside
 * edit mode, a row tap opens OrderList with that row's JSON.
 */
package com.drasafen.wzkn.medical;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFollowupDelete;
import com.drasafen.wzkn.asynctask.AsyncFollowupQuery;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageOrder extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private OrderAdapter mOrderAdapter;
    private ListView lvList;
    /**
     * Follow-up ids ticked for deletion, with each id as both key and value, so ticking the same
     * id twice keeps a single entry.
     */
    private Map<String, String> mIds;
    /**
     * Adapter position of each ticked id, used to drop those rows locally once the server confirms
     * the delete.
     */
    private Map<String, Integer> mDeletePosition;
    /**
     * True while in edit (delete) mode; only changeView flips it.
     */
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresslist);
        tvTitle.setText(R.string.title_deliver_manage);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("编辑");
        tvRight.setOnClickListener(this);
        ibRight.setVisibility(View.GONE);
        initView();
        initData();
    }

    private void initData() {
        mIds = new HashMap<String, String>();
        mDeletePosition = new HashMap<String, Integer>();
        isDelete = false;
        // The user id comes from the cached login data, and the result arrives in dataCallback
        // with type "query".
        String mUserId = UserCenterInfo.getAfterLoginCache().optString("user_id");
        new AsyncFollowupQuery(getApplicationContext(), dataCallback).execute(mUserId);
    }

    private void initView() {
        lvList = (ListView) findViewById(R.id.lv_address_list);
        mOrderAdapter = new OrderAdapter();
        lvList.setAdapter(mOrderAdapter);
        lvList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject json = (JSONObject) parent.getItemAtPosition(position);
        CheckBox cbChoice = (CheckBox) view.findViewById(R.id.cb_choice);
        // The new check state is the opposite of the row's current state, so each tap toggles it.
        boolean isCheck = cbChoice.isChecked() ? false : true;
        if (isDelete) {
            String status = json.optString("followup_status");
            String mId = json.optString("followupid");
            // Only rows with status f_4, shown as finished, can be ticked; in edit mode, taps on
            // other rows do nothing.
            if ("f_4".equals(status)) {
                cbChoice.setChecked(isCheck);
                if (isCheck) {
                    mIds.put(mId, mId);
                    mDeletePosition.put(mId, position);
                } else {
                    mIds.remove(mId);
                    mDeletePosition.remove(mId);
                }
                // After any toggle, the delete text becomes tappable and white, replacing the
                // grey, unclickable state that changeView set.
                tvLeft.setClickable(true);
                tvLeft.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            Intent intent = new Intent(this, OrderList.class);
            // OrderList parses this string back into the row's JSON from the "followup_info"
            // extra.
            intent.putExtra("followup_info", json.toString());
            animStartActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                changeView();
                break;
            case R.id.tv_title_left:
                // Edit mode is left first and the ticked ids are sent afterwards; mIds and
                // mDeletePosition stay filled until a successful delete reply clears them.
                changeView();
                if (mIds != null && mIds.size() > 0) {
                    String id = "";
                    for (String key : mIds.keySet()) {
                        id += mIds.get(key) + ",";
                    }
                    // Drops the trailing comma: ids 12 and 15 build "12,15," and send "12,15".
                    // Their order follows HashMap iteration, so it is not fixed.
                    id = id.substring(0, id.lastIndexOf(","));
                    new AsyncFollowupDelete(getApplicationContext(), dataCallback).execute(id);
                }
                break;
        }
    }

    private void changeView() {
        // notifyDataSetChanged redraws the rows for the new mode; the left text then starts grey
        // and unclickable until a row is ticked.
        isDelete = !isDelete;
        mOrderAdapter.notifyDataSetChanged();
        if (isDelete) {
            tvRight.setText("取消");
            // In edit mode the delete text takes the left image button's place, and its listener
            // is set each time edit mode is entered.
            ibLeft.setVisibility(View.GONE);
            ibLeft.setClickable(false);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setOnClickListener(this);
            tvLeft.setClickable(false);
            tvLeft.setText("删除");
            tvLeft.setTextColor(getResources().getColor(R.color.gray_d0));
        } else {
            tvRight.setText("编辑");
            ibLeft.setVisibility(View.VISIBLE);
            ibLeft.setClickable(true);
            tvLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one row's views so recycled rows skip findViewById; cbBackground keeps the checkbox's
     * original background.
     */
    static class ViewHolder {
        TextView tvInfo;
        TextView tvTime;
        CheckBox cbDelete;
        Drawable cbBackground;
        TextView tvStatus;
        TextView tvType;
        View line;
    }

    private class OrderAdapter extends ArrayBaseAdapter {

        /**
         * Removes the row from the bound array only; callers must call notifyDataSetChanged
         * themselves and remove higher positions first.
         */
        public void removeItem(int position) {
            data.remove(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = View.inflate(ManageOrder.this, R.layout.orderitem, null);
                viewHolder = new ViewHolder();
                viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_patient_name);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.cbDelete = (CheckBox) convertView.findViewById(R.id.cb_choice);
                // Saved at inflate time so that a recycled row that was given ic_agree_none can
                // get its original background back for a finished item.
                viewHolder.cbBackground = viewHolder.cbDelete.getBackground();
                viewHolder.line = convertView.findViewById(R.id.vertical_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject json = data.getJSONObject(position);
                String name = json.optString("pt_name");
                viewHolder.tvInfo.setText(name);
                // createtime is in seconds and is scaled to milliseconds before formatting, so
                // 1000 becomes 1000000.
                Long time = json.optLong("createtime") * 1000L;
                // The pattern is set on every row right before formatting, because setPattern is a
                // static setting on DateHelper.
                DateHelper.setPattern("yyyy/MM/dd");
                viewHolder.tvTime.setText(DateHelper.getStringDatetime(time));
                String code = json.optString("followup_code");
                // 201 and 202 are the phone and door codes that DeliverMedical sends.
                if ("201".equals(code)) {
                    viewHolder.tvType.setText(R.string.followup_phone);
                } else if ("202".equals(code)) {
                    viewHolder.tvType.setText(R.string.followup_door);
                }
                String status = json.optString("followup_status");
                // Status f_4 is shown as finished with the normal checkbox background; any other
                // status is shown as in progress.
                if ("f_4".equals(status)) {
                    viewHolder.tvStatus.setText(R.string.followup_finish);
                    viewHolder.cbDelete.setBackground(viewHolder.cbBackground);
                } else {
                    viewHolder.tvStatus.setText(R.string.followup_doing);
                    viewHolder.cbDelete.setBackgroundResource(R.drawable.ic_agree_none);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    private DataCallBack dataCallback = new DataCallBack() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Both query and delete replies come through here, and the return code is read from
            // HttpHelper rather than from jsonObject.
            if (HttpHelper.getReturnCode().equals("0")) {
                JSONObject result = jsonObject.optJSONObject("data");
                String type = jsonObject.optString("type");
                if ("query".equals(type)) {
                    JSONArray array = result.optJSONArray("li");
                    // An empty or missing "li" array shows the no-info view instead of the list.
                    if (AppUtil.isValid(array)) {
                        mOrderAdapter.bindData(array);
                        mOrderAdapter.notifyDataSetChanged();
                    } else {
                        noInfoView();
                    }
                } else if ("delete".equals(type)) {
                    if (AppUtil.isValid(mDeletePosition)) {
                        // remove from the highest position down so earlier removals don't shift later ones
                        List<Integer> positions = new ArrayList<Integer>(mDeletePosition.values());
                        Collections.sort(positions, Collections.<Integer>reverseOrder());
                        for (int position : positions) {
                            mOrderAdapter.removeItem(position);
                        }
                        mOrderAdapter.notifyDataSetChanged();
                    }
                    // Cleared after every successful delete, so the next edit session starts with
                    // nothing ticked.
                    mIds.clear();
                    mDeletePosition.clear();
                    AppUtil.toastMessage(R.string.delete_success);
                }

            } else {
                // Any error code, for a query or a delete, toasts the server message and hides the
                // list.
                AppUtil.toastMessage(HttpHelper.getReturnMessage());
                noInfoView();
            }
            // Closes the dialog that onPreExecute opened, whichever branch ran above.
            stopProgressDialog();
        }

        @Override
        public void onPreExecute() {
            startProgressDialog();
        }
    };

    /**
     * Hides the list and its divider and shows the empty placeholder; no code here shows the list
     * again.
     */
    private void noInfoView() {
        lvList.setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
    }
}
