/*
 * Opens the doctor-consultation chat screen: onCreate inflates the consult_doctor layout, sets the
 * title and gives the left button a back icon. tvTitle and ibLeft are inherited from
 * BaseFragmentActivity, not declared here.
 */
package com.drasafen.wzkn.consult;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.R;

/**
 * 咨询医生
 */
public class ConsultDoctor extends BaseFragmentActivity{
    static final String SEND = "SEND";
    static final String ADD = "ADD";
    LinearLayout llConsultMore;
    LinearLayout llConsult;
    EditText etContent;
    ImageButton ibSend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_doctor);
        tvTitle.setText(R.string.title_consult_doctor);
        ibLeft.setImageResource(R.drawable.back);
    }

}
