/*
 * Builds a centered dialog with a message and two buttons, all exposed as public static fields.
 * Callers set the message and attach the button listeners through those fields once createDialog
 * has returned. Each call replaces the fields with the newest dialog's views.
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

public class UpdateAlterDialog extends Dialog {

    public static Button btnNo;
    public static Button btnYes;

    public static TextView tvAlterContent;
    private static UpdateAlterDialog updateAlterDialog = null;

    public UpdateAlterDialog(Context context) {
        super(context);
    }

    public UpdateAlterDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The buttons are looked up by the btn_update_no and btn_update_yes ids, after the content
     * view is set so the lookups succeed.
     */
    public static UpdateAlterDialog createDialog(Context context) {
        updateAlterDialog = new UpdateAlterDialog(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_update, null);
        updateAlterDialog.setContentView(view);
        Window win = updateAlterDialog.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);

        tvAlterContent = (TextView) updateAlterDialog.findViewById(R.id.tv_alter_content);
        btnNo = (Button) updateAlterDialog.findViewById(R.id.btn_update_no);
        btnYes = (Button) updateAlterDialog.findViewById(R.id.btn_update_yes);
        return updateAlterDialog;
    }
}
