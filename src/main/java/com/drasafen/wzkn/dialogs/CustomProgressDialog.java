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
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		customProgressDialog.setContentView(view);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView ivLoading = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
		ivLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		return customProgressDialog;
	}

}
