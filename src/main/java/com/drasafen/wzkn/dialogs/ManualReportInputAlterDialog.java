/*
 * Builds a centered dialog holding a single text input and two buttons, all exposed as public
 * static fields. Callers attach the button listeners and read or preset the input through those
 * fields after createDialog. Every call replaces them with the newest dialog's views.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drasafen.wzkn.R;

public class ManualReportInputAlterDialog extends Dialog {

	public static Button btnNo;
	public static Button btnYes;
	public static EditText etInpuText;
	private static ManualReportInputAlterDialog inputDialog = null;

	public ManualReportInputAlterDialog(Context context) {
		super(context);
	}

	public ManualReportInputAlterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * There are no setters. Text and listeners go through etInpuText, btnNo and btnYes, which are
	 * valid only after this has run.
	 */
	public static ManualReportInputAlterDialog createDialog(Context context) {
		inputDialog = new ManualReportInputAlterDialog(context,R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(
                R.layout.alter_dialog_manual_input_report,
                null);
		inputDialog.setContentView(view);
		Window win = inputDialog.getWindow();
		win.getAttributes().gravity = Gravity.CENTER;
		win.setWindowAnimations(R.style.dialogWindowAnimTop);
		etInpuText = (EditText) inputDialog
				.findViewById(R.id.et_rp_id);
		btnNo = (Button) inputDialog
				.findViewById(R.id.btn_location_no);
		btnYes = (Button) inputDialog
                .findViewById(R.id.btn_location_yes);
		return inputDialog;
	}

}
