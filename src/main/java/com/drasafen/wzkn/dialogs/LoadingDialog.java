/*
 * Creates the waiting dialog by passing a new themed LoadingDialog through
 * CustomProgressDialog.setLoadingView, and keeps the latest one in a static field.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;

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
		// setLoadingView is package-private, so this reuse works only inside the dialogs package.
		mLoadingDialog = CustomProgressDialog.setLoadingView(new LoadingDialog(context, R.style.CustomProgressDialog), context);
		return mLoadingDialog;
	}

}
