/*
 * Builds a centered confirm dialog with a title, message, divider and yes/no buttons, and exposes
 * the buttons and divider as public static fields for callers to wire up. Every createDialog call
 * replaces the static instance and view references. As a result the setters, though instance
 * methods, always write to the newest dialog's views.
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

public class CustomAlterDialog extends Dialog {

	public static Button btnNo;
	public static Button btnYes;
	public static View vLine;
	private static TextView tvAlterTitle;
	private static TextView tvAlterContent;
	private static CustomAlterDialog customAlterDialog = null;

	public CustomAlterDialog(Context context) {
		super(context);
	}

	public CustomAlterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the btn_no and btn_yes ids of its own layout. Listeners must be attached through the
	 * static fields after this returns.
	 */
	public static CustomAlterDialog createDialog(Context context) {
		customAlterDialog = new CustomAlterDialog(context,R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog, null);
		customAlterDialog.setContentView(view);
        Window win = customAlterDialog.getWindow();
		win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);
		vLine = customAlterDialog.findViewById(R.id.line1);
		tvAlterTitle = (TextView) customAlterDialog.findViewById(R.id.tv_alter_title);
		tvAlterContent = (TextView) customAlterDialog.findViewById(R.id.tv_alter_content);
		btnNo = (Button) customAlterDialog.findViewById(R.id.btn_no);
		btnYes = (Button) customAlterDialog.findViewById(R.id.btn_yes);
        return customAlterDialog;
	}

	/**
	 * Both setters take a string resource id. If called on an older instance, they change the text
	 * of the most recently created dialog instead.
	 */
	public void setAlterTitle(int id) {
		
		tvAlterTitle.setText(id);
	}
	public void setAlterContent(int id) {
		
		tvAlterContent.setText(id);
	}

}
