/*
 * Displays one patient's details, passed in as a JSON string under "pt_js", with the ID and phone
 * numbers partly masked. It lets the user start a phone change only for patients not flagged as
 * self. Tapping the phone row launches GetVerfiy with request code 1 and this patient's id, and
 * onActivityResult then shows the returned phone. Masking always goes through AppUtil.hideNumber
 * with the same index arguments in both places.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfo extends BaseActivity implements View.OnClickListener {
    private TextView tvName, tvGender, tvId, tvPhone;
    private LinearLayout llPhone;
    /**
     * Patient id taken from the JSON and forwarded to GetVerfiy; it stays null if the JSON is not
     * valid.
     */
    private String mPtId;
    private ImageView ivNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfodetail);
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvGender = (TextView) findViewById(R.id.tv_sex);
        tvId = (TextView) findViewById(R.id.tv_patient_id);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        llPhone = (LinearLayout) findViewById(R.id.ll_changephone);
        llPhone.setOnClickListener(this);
        try {
            String data = getIntent().getStringExtra("pt_js");
            boolean isSelf = getIntent().getBooleanExtra("self", false);
            JSONObject json = new JSONObject(data);
            // An empty or invalid object leaves the layout's placeholder text and colours
            // untouched.
            if (AppUtil.isValid(json)) {
                mPtId = json.optString("pt_id");
                int color = getResources().getColor(R.color.black_60);
                tvName.setText(json.optString("pt_name"));
                tvName.setTextColor(color);
                tvGender.setText(json.optString("pt_sex"));
                tvGender.setTextColor(color);
                tvId.setText(AppUtil.hideNumber(json.optString("pt_idno"), 0, 5, 14));
                tvId.setTextColor(color);
                tvPhone.setText(AppUtil.hideNumber(json.optString("pt_phone"), 0, 3, 8));
                tvPhone.setTextColor(color);
            }
            // 设置箭头是否出现及手机号能否修改
            if (isSelf) {
                ivNext.setVisibility(View.INVISIBLE);
                llPhone.setClickable(false);
            } else {
                ivNext.setVisibility(View.VISIBLE);
                llPhone.setClickable(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_changephone:
                Intent intent = new Intent(this, GetVerfiy.class);
                intent.putExtra("pt_id", mPtId);
                intent.putExtra("intent", "patientinfo");
                // Request code 1 must match the check in onActivityResult.
                animStartActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data updates the phone; cancelling leaves the old
        // masked number on screen.
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    tvPhone.setText(AppUtil.hideNumber(data.getStringExtra("phone"), 0, 3, 8));
                    tvPhone.setTextColor(getResources().getColor(R.color.black_60));
                }
            }
        }
    }
}
