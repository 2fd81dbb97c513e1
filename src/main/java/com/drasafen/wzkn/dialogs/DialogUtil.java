/*
 * Static helpers that keep at most one logout prompt and one loading dialog open at a time, and
 * show a toast-style dialog that closes itself after one second. Confirming the logout prompt
 * clears user info and starts MainActivity. The open dialogs are tracked in static fields: each
 * start method closes or checks its field first, and each stop method clears it.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.BaseUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {
    private static OneBtnAlterDialog mLogoutDialog;


    /**
     * Order matters: the prompt is dismissed before the user info is cleared and MainActivity
     * starts. After that, BaseUtils.animFinish is called with the activity.
     */
    public static void backToMain(Activity activity) {
        stopLogoutDialog();
        UserCenterInfo.clearUserInfo();
        activity.startActivity(new Intent(activity, MainActivity.class));
        BaseUtils.animFinish(activity);
    }

    /**
     * Same as the one-argument form but without the BaseUtils.animFinish call. The tag value is
     * not read here.
     */
    public static void backToMain(Activity activity, int tag) {
        stopLogoutDialog();
        UserCenterInfo.clearUserInfo();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public static void startLogoutDialog(final Activity activity) {
        // 先关闭尚未应答的上一个提示窗
        stopLogoutDialog();
        // The listener is attached through the static OneBtnAlterDialog.btnCommit, which this
        // createDialog call has just set, so the creation must come first.
        mLogoutDialog = OneBtnAlterDialog.createDialog(activity);
        OneBtnAlterDialog.btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain(activity);
            }
        });
        OneBtnAlterDialog.tvAlterContent.setText(R.string.alter_logout_content);
        mLogoutDialog.show();
    }


    /**
     * When no prompt is open this does nothing. Nulling the field lets a later start create a
     * fresh dialog.
     */
    public static void stopLogoutDialog() {
        if (null != mLogoutDialog) {
            mLogoutDialog.dismiss();
            mLogoutDialog = null;
        }

    }

    public static void startLogoutDialog(final Activity activity, final int tag) {
        // 先关闭尚未应答的上一个提示窗
        stopLogoutDialog();
        mLogoutDialog = OneBtnAlterDialog.createDialog(activity);
        OneBtnAlterDialog.btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes confirmation to the overload that skips BaseUtils.animFinish.
                backToMain(activity, tag);
            }
        });
        OneBtnAlterDialog.tvAlterContent.setText(R.string.alter_logout_content);
        mLogoutDialog.show();
    }

    public static LoadingDialog progressDialog;

    /**
     * 启动等待对话框
     *
     * @param ctx for content
     */
    public static void startProgressDialog(Activity ctx) {
        // A start while a dialog is already open does nothing, so calls are not counted: two
        // starts followed by one stop leave nothing showing.
        if (null == progressDialog) {
            progressDialog = LoadingDialog.createDialog(ctx);
            progressDialog.show();
        }
    }

    /**
     * 关闭等待对话框
     */
    public static void stopProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static ToastDialog mToastDialog;

    public static void startToastDialog(Context ctx) {
        // Passing 0 means no text is set, so the layout's own text shows.
        startToastDialog(ctx, 0);
    }

    public static void startToastDialog(Context ctx, int text) {
        // A new dialog is created on each call without closing an earlier one. The field only
        // tracks the newest.
        mToastDialog = ToastDialog.createDialog(ctx);
        if (0 != text) {
            ToastDialog.setContent(text);
        }

        mToastDialog.show();
        // each timer dismisses only the dialog it was started for
        final ToastDialog dialog = mToastDialog;
        // Each toast gets its own Timer, and run cancels it after the single task so its thread
        // ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                // The field is cleared only if no newer toast replaced it. For example, if toast A
                // opens at 0 ms and toast B at 500 ms, A's task at 1000 ms dismisses A but leaves
                // the field pointing at B.
                if (mToastDialog == dialog) {
                    mToastDialog = null;
                }
                timer.cancel();
            }
        };
        // The task runs once, 1000 ms after scheduling.
        timer.schedule(task, 1000);
    }

}
