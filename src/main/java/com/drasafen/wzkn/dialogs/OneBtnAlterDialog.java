/*
 * Builds a centered one-button notice and exposes its message view and button as public static
 * fields. DialogUtil.startLogoutDialog sets the message and the button listener through them. Each
 * createDialog call replaces both fields with the newest dialog's views.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drasafen.wzkn.R;

public class OneBtnAlterDialog extends Dialog {


    public static TextView tvAlterContent;
    public static Button btnCommit;
    private static OneBtnAlterDialog oneBtnAlterDialog = null;

    public OneBtnAlterDialog(Context context) {
        super(context);
    }

    public OneBtnAlterDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Listeners and text must be set after this returns, because the static fields point to the
     * new dialog's views only from then on.
     */
    public static OneBtnAlterDialog createDialog(Context context) {
        oneBtnAlterDialog = new OneBtnAlterDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_one, null);
        oneBtnAlterDialog.setContentView(view);
        Window win = oneBtnAlterDialog.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);
        tvAlterContent = (TextView) oneBtnAlterDialog.findViewById(R.id.tv_alter_content);
        btnCommit = (Button) oneBtnAlterDialog.findViewById(R.id.btn_commit);
        return oneBtnAlterDialog;
    }

}
