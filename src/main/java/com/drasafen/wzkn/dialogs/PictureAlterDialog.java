/*
 * Builds a full-screen dialog from alterdialog_pic and exposes its option views through static
 * fields. createDialog sets the content first, then shapes the window, then looks up the views.
 * Callers read ivTakePhoto, ivFilePhoto and llDialog from the class after creating the dialog.
 * Those fields always refer to the views of the dialog created last.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.wzkn.R;

/**
 * Lets the user take a photo or pick one from the gallery. The dialog fills the screen with the two
 * options at the bottom, so a tap anywhere else lands on llDialog.
 */
public class PictureAlterDialog extends Dialog {

	/**
	 * Static, so every createDialog call overwrites all three view fields.
	 */
	public static TextView ivTakePhoto;
	public static TextView ivFilePhoto;
	public static LinearLayout llDialog;
	private static PictureAlterDialog mPictureAlterDialog = null;

	public PictureAlterDialog(Context context) {
		super(context);
	}

	public PictureAlterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call rebinds the static views to the new dialog, so attach listeners after creating it.
	 */
	public static PictureAlterDialog createDialog(Context context) {
		mPictureAlterDialog = new PictureAlterDialog(context, R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.alterdialog_pic, null);
		mPictureAlterDialog.setContentView(view);
		// BOTTOM places the content at the bottom edge of the full-height window.
		mPictureAlterDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		mPictureAlterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mPictureAlterDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		// The views are looked up only after setContentView, because findViewById searches the
		// dialog's content.
		llDialog = (LinearLayout) mPictureAlterDialog.findViewById(R.id.ll_pic_dialog);
		ivTakePhoto = (TextView) mPictureAlterDialog.findViewById(R.id.tv_take_pic);
		ivFilePhoto = (TextView) mPictureAlterDialog.findViewById(R.id.tv_take_file);
		return mPictureAlterDialog;
	}

}
