/*
 * Builds a full-screen dialog with an image and a text view. Both are exposed as public static
 * fields so callers can set the image and handle taps on the text. Each createDialog call
 * overwrites these fields with the newest dialog's views.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.R;

public class ScreenMaskDialog extends Dialog {


    public static ImageView ivLead;
    public static TextView mTvIKnow;
    private static ScreenMaskDialog mScreenMaskDialog = null;

    public ScreenMaskDialog(Context context) {
        super(context);
    }

    public ScreenMaskDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ScreenMaskDialog createDialog(Context context) {
        mScreenMaskDialog = new ScreenMaskDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_mask, null);
        mScreenMaskDialog.setContentView(view);
        mScreenMaskDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // setLayout after setContentView makes the window fill the screen in both directions.
        mScreenMaskDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ivLead = (ImageView) mScreenMaskDialog.findViewById(R.id.iv_lead);
        mTvIKnow= (TextView) mScreenMaskDialog.findViewById(R.id.tv_i_know);
        return mScreenMaskDialog;
    }


}
