/*
 * Lets the user file a follow-up request for a patient, either by phone or at the door, and send
 * it to the server. The form starts with the default patient's details. A patient picked in
 * PatientList replaces them through onActivityResult. The phone/door toggle kept in mCurrentIndex
 * decides which service code is sent and whether the address goes with it. A successful send opens
 * MainActivity and closes this screen, and the title bar's right text opens ManageOrder.
 */
package com.drasafen.wzkn.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFollowupAdd;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.PatientList;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

public class DeliverMedical extends BaseActivity implements View.OnClickListener {

    private TextView tvPhoneService, tvDoorService;
    private EditText etRequest, etAddress,etPhone;
    private TextView tvName;
    private RelativeLayout llPatient;
    private Button btnSubmit;
    /**
     * Selected service tab: 0 is phone follow-up, the default that matches tvPhoneService starting
     * selected, and 1 is door follow-up; only switchButton changes it.
     */
    private int mCurrentIndex = 0;
    private View mLine;
    /**
     * Patient id sent with the request, set from the default patient or from a pick returned by
     * PatientList.
     */
    private String mPtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup);
        // tvTitle, tvRight and ibRight are title-bar views inherited from BaseActivity; the right
        // text is shown and routed to onClick, while the right image button is hidden.
        tvTitle.setText(R.string.title_deliver_drug);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("管理");
        tvRight.setOnClickListener(this);
        ibRight.setVisibility(View.GONE);
        // initView must run before initData, because initData writes into tvName and etPhone.
        initView();
        initData();
    }

    /**
     * 组件初始化
     */
    private void initView() {
        tvPhoneService = (TextView) findViewById(R.id.tv_service_phone);
        tvDoorService = (TextView) findViewById(R.id.tv_service_door);
        tvName = (TextView) findViewById(R.id.tv_patient_name);
        etRequest = (EditText) findViewById(R.id.et_service_request);
        etAddress = (EditText) findViewById(R.id.et_address);
        etPhone = (EditText) findViewById(R.id.et_phone);
        llPatient = (RelativeLayout) findViewById(R.id.ll_add_patient);
        btnSubmit = (Button) findViewById(R.id.btn_service_send);
        mLine = findViewById(R.id.line);

        // Marks phone follow-up as selected to agree with mCurrentIndex starting at 0; the address
        // field's visibility stays as the layout sets it until switchButton runs.
        tvPhoneService.setSelected(true);

        // tvPhoneService has no case of its own in onClick, so its clicks fall into the default
        // branch, which calls switchButton(0).
        tvPhoneService.setOnClickListener(this);
        tvDoorService.setOnClickListener(this);

        llPatient.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initData() {
        // Missing keys give empty strings, so the name, phone and mPtId may start as "". Without a
        // default patient they stay empty and mPtId null until one is picked.
        JSONObject json = UserCenterInfo.getDefaultPatientInfo();
        if (AppUtil.isValid(json)) {
            tvName.setText(json.optString("pt_name"));
            etPhone.setText(json.optString("pt_phone"));
            mPtId = json.optString("pt_id");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_title_right:
                Intent intent = new Intent(this, ManageOrder.class);
                animStartActivity(intent);
                break;
            case R.id.tv_service_door:
                switchButton(1);
                break;
            case R.id.ll_add_patient:
                Intent mIntent = new Intent(this, PatientList.class);
                // Request code 1 is the only one onActivityResult accepts, and the picked patient
                // is read back from the "pt_js" extra as a JSON string.
                mIntent.putExtra("intent", "medical");
                animStartActivityForResult(mIntent, 1);
                break;
            case R.id.btn_service_send:
                String phone = etPhone.getText().toString();
                String comment = etRequest.getText().toString();
                String mUserId = UserCenterInfo.getUserId();
                // Seven params in fixed order: user id, patient id, phone, comment, service code,
                // service label, address. 201 is phone and 202 is door, the same codes ManageOrder
                // and OrderList read from followup_code. Phone requests send an empty address even
                // if the hidden field holds text.
                String[] params = null;
                if (mCurrentIndex == 0) {

                    params = new String[]{mUserId, mPtId, phone, comment, "201", "电话随访", ""};
                } else if (1 == mCurrentIndex) {
                    String address = etAddress.getText().toString();
                    params = new String[]{mUserId, mPtId, phone, comment, "202", "上门随访", address};
                }
                new AsyncFollowupAdd(getApplicationContext(), new DataCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The return code is read from HttpHelper, not from jsonObject; "0" means
                        // success, and any other code shows the server message and keeps the form
                        // filled.
                        if (HttpHelper.getReturnCode().equals("0")) {
                            AppUtil.toastMessage(R.string.send_success);
                            startActivity(new Intent(DeliverMedical.this,
                                    MainActivity.class));
                            animFinish();
                        } else {
                            AppUtil.toastMessage(HttpHelper.getReturnMessage());

                        }
                    }

                    @Override
                    public void onPreExecute() {

                    }
                }).execute(params);
                break;
            default:
                switchButton(0);
                break;
        }
    }

    /**
     * 改变切换按钮的状态
     *
     * @param index
     */
    private void switchButton(int index) {
        /**
         * 如果当前选择的就是选择过要选择符号的index
         */
        if (index == mCurrentIndex) {
            // Tapping the tab that is already selected changes nothing.
            return;
        }
        mCurrentIndex = index;
        /**
         * 处于电话随访状态(默认处于电话随访状态)
         */
        if (index == 0) {
            tvPhoneService.setSelected(true);
            tvDoorService.setSelected(false);
            // Phone follow-up needs no address, so the address field and its divider are hidden;
            // door mode shows them again.
            mLine.setVisibility(View.GONE);
            etAddress.setVisibility(View.GONE);
        } else if (1 == index) {
            tvPhoneService.setSelected(false);
            tvDoorService.setSelected(true);
            mLine.setVisibility(View.VISIBLE);
            etAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the patient picker updates the form, so a cancelled pick
        // keeps the current patient.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // A failure reading or parsing "pt_js" is ignored; it happens before any field is
            // touched, so the form stays as it was.
            try {
                String jsonstring = data.getStringExtra("pt_js");
                JSONObject info = new JSONObject(jsonstring);
                String name = info.optString("pt_name");
                String phone = info.optString("pt_phone");
                tvName.setText(name);
                etPhone.setText(phone);
                mPtId = info.optString("pt_id");
                // The phone text switches to the black_34 color once a patient has been picked.
                etPhone.setTextColor(getResources().getColor(R.color.black_34));
            } catch (Exception e) {

            }
        }
    }
}
