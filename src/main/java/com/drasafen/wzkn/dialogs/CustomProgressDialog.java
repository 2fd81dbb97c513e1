/*
 * Builds a centred loading dialog with a turning image. createDialog makes a new themed dialog on
 * each call and keeps the latest one in a static field. setLoadingView does the layout and
 * animation work and is shared with LoadingDialog, so both dialogs look the same.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drasafen.wzkn.R;

/**
 * The progress dialog of the screens: a turning image above the loading text, in the centre.
 */
public class CustomProgressDialog extends Dialog {

	private static CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		// Each call makes a fresh dialog; the static field refers only to the most recent one.
		customProgressDialog = setLoadingView(new CustomProgressDialog(context, R.style.CustomProgressDialog), context);
		return customProgressDialog;
	}

	/**
	 * Puts the loading layout, centred, with its turning image into the dialog; LoadingDialog
	 * shares it.
	 */
	static <T extends Dialog> T setLoadingView(T dialog, Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		dialog.setContentView(view);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView ivLoading = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The animation starts when the dialog is built, not when it is shown.
		ivLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		// Returning the dialog with its own type lets each createDialog return it without a cast.
		return dialog;
	}

}
