package com.drasafen.wzkn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drasafen.wzkn.dialogs.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment counterpart of BaseActivity. The refresh codes differ here: 0 means no data and INIT is
 * 1.
 */
public class BaseFragment extends Fragment {
	public static final int REFRESH_NODATA = 0;
	public static final int REFRESH_INIT = 1;
	public static final int REFRESH_FINISH = 2;
	public CustomProgressDialog progressDialog;

	/** 进度条 **/
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();
	}

	/** 进度条停止 **/
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void animStartActivity(Intent intent) {
		startActivity(intent);
		// getActivity() is null while the fragment is detached, so these helpers need an attached
		// fragment.
		getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void animStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 带动画的结束页
	 */
	public void animFinish() {
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * Keeps the list handed to a constructor in the arguments, where a fragment that the system
	 * rebuilds through the no-arg constructor finds it again with keptList().
	 */
	protected void keepList(JSONArray list) {
		Bundle args = new Bundle();
		args.putString("list", String.valueOf(list));
		setArguments(args);
	}

	/** The list that keepList() kept, or null if there is none. */
	protected JSONArray keptList() {
		try {
			return getArguments() == null ? null : new JSONArray(getArguments().getString("list"));
		} catch (JSONException e) {
			// the list kept was null
			return null;
		}
	}

}
