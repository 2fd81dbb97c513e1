/*
 * Shows a patient form whose phone and ID number always arrive prefilled and locked, then
 * validates it and submits it to add the patient. onCreate builds the views first and then fills
 * them from the launching intent's extras, so initView must run before initData. The submit button
 * reads the four fields plus the stored session and passes them to AsyncPtAddLoader. The shared
 * dataCallBack closes the screen with RESULT_OK once the server reports code "0".
 */
package com.drasafen.wzkn.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncPtAddLoader;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientCheckAdd extends BaseActivity implements View.OnClickListener {
    EditText etPtName;
    EditText etIdNum;
    TextView tvGender;
    EditText etPhoneNum;
    Button btnSubmit;
    boolean isAdd;
    /**
     * Holds the gender label that tapping tvGender toggles; initView seeds it with the first of
     * the two labels.
     */
    String gender;
    String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.title_patient);
        setContentView(R.layout.patient_add_check);
        initView();
        initData();
    }


    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // When "is_add" is true, the extras carry a full patient as JSON in "json_string";
        // otherwise they supply only "pt_phone" and "pt_idno".
        isAdd = bundle.getBoolean("is_add");
        if (isAdd) {
            try {
                jsonString = bundle.getString("json_string");
                JSONObject jsonObject = new JSONObject(jsonString);
                etPtName.setText(jsonObject.optString("pt_name"));
                tvGender.setText(jsonObject.optString("pt_sex"));
                etPhoneNum.setText(jsonObject.optString("pt_phone"));
                etIdNum.setText(jsonObject.optString("pt_idno"));
                // Name and gender come from the existing record, so they are locked here; only the
                // other path leaves them editable.
                etPtName.setFocusable(false);
                etPtName.setEnabled(false);
                tvGender.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            etPhoneNum.setText(bundle.getString("pt_phone"));
            etIdNum.setText(bundle.getString("pt_idno"));
        }
        // Phone and ID number are locked on both paths, so the user can edit at most the name and
        // gender.
        etPhoneNum.setFocusable(false);
        etPhoneNum.setEnabled(false);
        etIdNum.setFocusable(false);
        etIdNum.setEnabled(false);
    }


    private void initView() {
        etPtName = (EditText) findViewById(R.id.et_patient_name);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        etIdNum = (EditText) findViewById(R.id.et_id_number);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_number);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        gender = "男";
        tvGender.setText(gender);
        tvGender.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gender:
                // Flips between the two labels; any value other than the first label becomes the
                // first label.
                gender = "男".equals(gender) ? "女" : "男";
                tvGender.setText(gender);
                break;
            case R.id.btn_submit:
                String session = UserCenterInfo.getSession();
                String name = etPtName.getText().toString();
                String id = etIdNum.getText().toString();
                // This local shadows the field and reads what the view shows, so a gender loaded
                // from JSON is sent even though the field still holds its default.
                String gender = tvGender.getText().toString();
                String phone = etPhoneNum.getText().toString();
                // Checks run name, then ID, then phone; the first failure shows its message and
                // stops without sending anything.
                if (!AppUtil.isCorrectName(name)) {
                    AppUtil.toastMessage(R.string.wrong_name);
                    break;
                }
                if (!AppUtil.checkIdCard(id)) {
                    AppUtil.toastMessage(R.string.wrong_idnumber);
                    break;
                }
                if (!AppUtil.isMobile(phone)) {
                    AppUtil.toastMessage(R.string.wrong_phone);
                    break;
                }
                // The loader receives its arguments by position in this order, with the session
                // last.
                String[] params = {name, id, gender, phone, session};
                new AsyncPtAddLoader(getApplicationContext(), dataCallBack).execute(params);
                break;
        }
    }


    private DataCallBack dataCallBack = new DataCallBack() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The return code is read from HttpHelper's static state rather than from jsonObject.
            String code = HttpHelper.getReturnCode();
            if (code.equals("0")) {
                // RESULT_OK reports the successful add to the activity that started this one for a
                // result; any other code keeps the form open and shows the server's message.
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtil.toastMessage(HttpHelper.getReturnMessage());
            }
        }


        @Override
        public void onPreExecute() {
        }
    };


}
