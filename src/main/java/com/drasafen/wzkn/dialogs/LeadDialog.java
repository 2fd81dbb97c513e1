/*
 * Builds a dialog whose window fills the screen and shows a single image view. The image view is
 * exposed as a public static field so callers can set its picture and click handling. Each
 * createDialog call replaces that field with the newest dialog's view.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drasafen.wzkn.R;

public class LeadDialog extends Dialog {


    public static ImageView ivLead;

    private static LeadDialog mLeadDialog = null;

    public LeadDialog(Context context) {
        super(context);
    }

    public LeadDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LeadDialog createDialog(Context context) {
        mLeadDialog = new LeadDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.lead_page, null);
        mLeadDialog.setContentView(view);
        mLeadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // setLayout is called after setContentView so the window fills the screen in both
        // directions.
        mLeadDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ivLead = (ImageView) mLeadDialog.findViewById(R.id.iv_lead);
        return mLeadDialog;
    }


}
