/*
 * Builds a full-width dialog anchored to the bottom of the screen and exposes its title, divider
 * and two text views as public static fields, so callers can attach listeners and change text.
 * Each createDialog call overwrites these fields with the newest dialog's views. setView hides the
 * title and divider of that newest dialog and only works once createDialog has run.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasafen.wzkn.R;

public class CancelDialog extends Dialog {


    private static CancelDialog cancelDialog = null;
    public static TextView tvAlterTitle;
    public static TextView tvAlterCancel;
    public static TextView tvCancel;
    public static View mLine1;

    public CancelDialog(Context context) {
        super(context);
    }

    public CancelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Bottom sheet: the dialog spans the screen width and fits its content height.
     */
    public static CancelDialog createDialog(Context context) {
        cancelDialog = new CancelDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_cancle, null);
        cancelDialog.setContentView(view);
        Window win = cancelDialog.getWindow();
        win.getAttributes().gravity = Gravity.BOTTOM;
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the screen while
        // staying only as tall as its content.
        win.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        win.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setWindowAnimations(R.style.dialogWindowAnim);// 添加动画

        mLine1 = cancelDialog.findViewById(R.id.line1);
        tvAlterTitle = (TextView) cancelDialog.findViewById(R.id.tv_alter_title);
        tvCancel = (TextView) cancelDialog.findViewById(R.id.tv_cancel);
        tvAlterCancel = (TextView) cancelDialog.findViewById(R.id.tv_alter_cancel);

        return cancelDialog;
    }

    /**
     * Static, so it changes whichever dialog createDialog built last, not a chosen instance.
     * Before any createDialog call the fields are null and this throws. GONE also frees the space
     * the two views took, so the sheet shrinks.
     */
    public static void setView() {
        mLine1.setVisibility(View.GONE);
        tvAlterTitle.setVisibility(View.GONE);

    }
}
