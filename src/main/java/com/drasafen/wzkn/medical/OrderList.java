/*
 * Shows one follow-up request and its record history. initData reads the row JSON that ManageOrder
 * puts in the "followup_info" extra, fills the header fields and keeps its followupid. It then
 * queries the server for that request's records, which dataCallback binds into OrderAdapter. The
 * right title text is labelled by status but only shows a fixed toast.
 */
package com.drasafen.wzkn.medical;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFollowupRecordQuery;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends BaseActivity implements View.OnClickListener {

    private TextView tvPtName, tvStatus, tvType, tvRequest, tvPhone, tvAddress;
    private ListView lvOrderInfo;
    private OrderAdapter mAdapter;
    /**
     * followupid of the request being shown; it stays null if the extra cannot be parsed.
     */
    private String mFollowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_item);
        tvTitle.setText(R.string.title_order);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        initView();
        initData();
    }

    private void initData() {
        String data = getIntent().getStringExtra("followup_info");
        try {
            JSONObject json = new JSONObject(data);
            if (AppUtil.isValid(json)) {
                mFollowId = json.optString("followupid");
                tvPtName.setText(json.optString("pt_name"));
                tvRequest.setText(json.optString("followup_comment"));
                tvPhone.setText(json.optString("followup_phone"));
                tvAddress.setText(json.optString("followup_address"));
                // Any code other than "201" is shown as door follow-up.
                if ("201".equals(json.optString("followup_code"))) {
                    tvType.setText("电话随访");
                } else {
                    tvType.setText("上门随访");
                }
                // When the status is f_4 (finished), the right title text reads cancel_app; for
                // any other status it reads delete.
                if ("f_4".equals(json.optString("followup_status"))) {
                    tvStatus.setText(R.string.followup_finish);
                    tvRight.setText(R.string.cancel_app);
                } else {
                    tvStatus.setText(R.string.followup_doing);
                    tvRight.setText(R.string.delete);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the record query is sent even when parsing fails and mFollowId
        // is null.
        new AsyncFollowupRecordQuery(this, dataCallback).execute(mFollowId);
    }

    private void initView() {
        tvPtName = (TextView) findViewById(R.id.tv_patient_name);
        tvStatus = (TextView) findViewById(R.id.tv_deliver);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvRequest = (TextView) findViewById(R.id.tv_request_comment);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        lvOrderInfo = (ListView) findViewById(R.id.lv_order_list);

        mAdapter = new OrderAdapter();
        lvOrderInfo.setAdapter(mAdapter);
    }

    /**
     * Reached only when the server returns an error code; an empty record list leaves the list
     * view in place.
     */
    private void noInfoView() {
        findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
        lvOrderInfo.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                // Whatever label initData gave this text, tapping it only shows a fixed toast.
                AppUtil.toastMessage("功能正在开发中");
                break;
        }
    }

    /**
     * Holds one record row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvInfo;
        TextView tvTime;
        CheckBox cbChoice;
    }

    private class OrderAdapter extends ArrayBaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                // Reuses ManageOrder's row layout; the type, status and arrow views are hidden
                // once at inflate, and recycled rows keep them hidden.
                convertView = View.inflate(OrderList.this, R.layout.orderitem, null);
                viewHolder = new ViewHolder();
                convertView.findViewById(R.id.tv_type)
                        .setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_status)
                        .setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_next).setVisibility(View.GONE);
                viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_patient_name);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.cbChoice = (CheckBox) convertView.findViewById(R.id.cb_choice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // only the first record is checked; recycled views must be reset
            viewHolder.cbChoice.setChecked(position == 0);
            JSONObject json = data.optJSONObject(position);
            // Each record supplies "record_info" and "followup_time", and the time is shown as
            // sent, without date formatting.
            viewHolder.tvInfo.setText(json.optString("record_info"));
            String time = json.optString("followup_time");
            viewHolder.tvTime.setText(time);
            return convertView;
        }
    }

    DataCallBack dataCallback = new DataCallBack() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The return code is read from HttpHelper, and the records are the array under "data".
            if (HttpHelper.getReturnCode().equals("0")) {
                JSONArray array = jsonObject.optJSONArray("data");
                // An empty or missing array leaves the adapter unbound, so the list shows nothing.
                if (AppUtil.isValid(array)) {
                    mAdapter.bindData(array);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtil.toastMessage(HttpHelper.getReturnMessage());
                noInfoView();
            }
            // Closes the dialog that onPreExecute opened, on success and error alike.
            stopProgressDialog();
        }

        @Override
        public void onPreExecute() {
            startProgressDialog();
        }
    };
}
