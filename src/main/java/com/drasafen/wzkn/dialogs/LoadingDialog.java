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
 * DialogUtil's waiting dialog, on the same layout and style as CustomProgressDialog.
 */
public class LoadingDialog extends Dialog {

	private static LoadingDialog mLoadingDialog = null;

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog createDialog(Context context) {
		mLoadingDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		mLoadingDialog.setContentView(view);
		mLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView ivLoading = (ImageView) mLoadingDialog.findViewById(R.id.loadingImageView);
		ivLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		return mLoadingDialog;
	}

}
