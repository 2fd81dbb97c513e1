/*
 * Builds a small centered dialog with one text view, and lets the text be set through a static
 * method. DialogUtil.startToastDialog creates it, optionally sets the text, and dismisses it after
 * a delay. Each createDialog call replaces the static instance and text view.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasafen.wzkn.R;

public class ToastDialog extends Dialog {

    private static TextView tvContent;
    private static ToastDialog toastDialog = null;

    public ToastDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ToastDialog createDialog(Context context) {
        toastDialog = new ToastDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_toast, null);
        toastDialog.setContentView(view);
        Window win = toastDialog.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);

        tvContent = (TextView) toastDialog.findViewById(R.id.tv_dialog_content);

        return toastDialog;
    }

    /**
     * Static, so it writes to the text view of the most recently created dialog. It takes a string
     * resource id and throws if no dialog has been created yet.
     */
    public static void setContent(int id) {
        tvContent.setText(id);
    }
}
