/*
 * Builds a centered two-button prompt from a layout and hands its buttons, divider and text views
 * to callers through static fields, so they can attach click listeners and set text after
 * createDialog returns. Each createDialog call replaces the static instance and every static view
 * reference. The setters and public buttons therefore act on the most recently created dialog.
 * Calling a setter before any createDialog throws NullPointerException because the views are still
 * null.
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

public class AlterDialogAddPatient extends Dialog {

    public static Button btnNo;
    public static Button btnYes;
    public static View vLine;
    private static TextView tvAlterTitle;
    private static TextView tvAlterContent;
    private static AlterDialogAddPatient addPatientDialog = null;

    public AlterDialogAddPatient(Context context) {
        super(context);
    }

    public AlterDialogAddPatient(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The inflated view is set as the content before any findViewById call, because the lookups
     * search the content view and would return null otherwise. Gravity is written straight into
     * the window's attributes object, and the animation style applies to the window's show and
     * hide.
     */
    public static AlterDialogAddPatient createDialog(Context context) {
        addPatientDialog = new AlterDialogAddPatient(context, R.style.CustomAlterDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_add_patient,
                null);
        addPatientDialog.setContentView(view);
        Window win = addPatientDialog.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);
        vLine = addPatientDialog.findViewById(R.id.line1);
        tvAlterTitle = (TextView) addPatientDialog
                .findViewById(R.id.tv_alter_title);
        tvAlterContent = (TextView) addPatientDialog
                .findViewById(R.id.tv_alter_content);
        btnNo = (Button) addPatientDialog
                .findViewById(R.id.btn_location_no);
        btnYes = (Button) addPatientDialog
                .findViewById(R.id.btn_location_yes);
        return addPatientDialog;
    }

    public void setAlterTitle(int id) {

        tvAlterTitle.setText(id);
    }

    public void setAlterContent(int id) {

        tvAlterContent.setText(id);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp), so 16 gives 16sp, and the
     * int widens to float.
     */
    public void setAlertContentSize(int size) {
        tvAlterContent.setTextSize(size);
    }

    /**
     * Unlike the int overload, which resolves a string resource id, this shows the given text as
     * is.
     */
    public void setAlterContent(String text) {
        tvAlterContent.setText(text);
    }

    public void setYesContent(String text) {
        btnYes.setText(text);
    }

    public void setNoContent(String text) {
        btnNo.setText(text);
    }
}
