/*
 * Settings screen that links to the welcome, feedback and about pages, checks for a newer app
 * version on open, and handles logout. The version check runs asynchronously; when it reports code
 * "0", it stores the description and download path and only then makes the update row clickable.
 * Both dialogs send their button clicks back to this activity's onClick. onClick dismisses the
 * dialog and then either starts the download through UpdateManager or clears the user info and
 * returns to MainActivity.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.WebviewADDetail;
import com.drasafen.wzkn.asynctask.AsyncVersionUpdate;
import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.dialogs.UpdateAlterDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.UpdateManager;

import org.json.JSONObject;

public class Setting extends BaseActivity implements View.OnClickListener {
    private TextView tvWelcome, tvFeedback, tvNotifyTip, tvScore, tvVersion;
    private Button btnLogOut;
    private CustomAlterDialog mAlterDialog;
    private UpdateAlterDialog mUpdateDialog;
    /**
     * Version description and download path from the check; both stay null until it reports a
     * newer version.
     */
    private String mDesc, mPath;
    private LinearLayout llUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfosetting);
        tvTitle.setText(R.string.title_my_setting);
        initView();
        checkNewVersion();
    }


    private void initView() {
        tvWelcome = (TextView) findViewById(R.id.tv_welcome);
        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        tvNotifyTip = (TextView) findViewById(R.id.tv_notify_tip);
        tvScore = (TextView) findViewById(R.id.tv_score);
        btnLogOut = (Button) findViewById(R.id.btn_logout);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("v" + AppUtil.getVersionName());
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        tvWelcome.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvScore.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        // Disabled until the version check finds an update, so showUpdateDialog cannot run before
        // a path is stored.
        llUpdate.setClickable(false);
    }


    @Override
    public void onClick(View v) {
        // Built on every click but used only by the three navigation cases.
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.btn_yes:
                // btn_yes and btn_no are wired only by startDialog, so mAlterDialog exists by the
                // time these cases run.
                mAlterDialog.dismiss();
                clearUserInfo();
                Intent intent = new Intent(this, MainActivity.class);
                animStartActivity(intent);
                // finish removes this screen, so going back after logout does not return to the
                // settings.
                finish();
                break;
            case R.id.btn_update_yes:
                mUpdateDialog.dismiss();
                UpdateManager update = new UpdateManager(getResources().getString(R.string.app_name));
                // The path stored by the version check is passed in as the download source.
                update.execute(mPath);
                break;
            case R.id.btn_update_no:
                mUpdateDialog.dismiss();
                break;
            case R.id.btn_no:
                mAlterDialog.dismiss();
                break;

            case R.id.tv_welcome:// 欢迎页面
                mIntent.setClass(this, Welcome.class);
                animStartActivity(mIntent);
                break;

            case R.id.tv_feedback:// 意见反馈
                mIntent.setClass(this, Feedback.class);
                animStartActivity(mIntent);
                break;

            case R.id.tv_about_us:// 关于我们
                mIntent.setClass(this, WebviewADDetail.class);
                mIntent.putExtra("url", "http://www.company.example/aboutus/aboutus.html");
                mIntent.putExtra("intent", "user");
                animStartActivity(mIntent);
                break;

            case R.id.ll_update:// 版本更新check_update
                showUpdateDialog();
                break;

            case R.id.btn_logout:// 注销
                startDialog();
                break;
            default:
                break;
        }
    }

    private void clearUserInfo() {
        UserCenterInfo.clearUserInfo();
    }

    private void checkNewVersion() {
        // Sends the installed version name so the server can compare it with the latest one.
        new AsyncVersionUpdate(dataCallBack).execute(AppUtil.getVersionName());
    }

    DataCallBack dataCallBack = new DataCallBack() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            String code = HttpHelper.getReturnCode();
            // 0 表明有新的版本
            if (code.equals("0")) {
                // Code "0" with an empty response changes nothing, so the row stays disabled.
                if (AppUtil.isValid(jsonObject)) {
                    tvNotifyTip.setText(R.string.set_need_update);
                    tvNotifyTip.setTextColor(getResources().getColor(R.color.red));
                    llUpdate.setClickable(true);
                    mDesc = jsonObject.optString("version_desc");
                    mPath = jsonObject.optString("version_path");
                }
            } else {
                // Any other code keeps the update row disabled.
                llUpdate.setClickable(false);
            }
        }
    };

    /**
     * 注消
     */
    private void startDialog() {
        // The logout dialog is created once and reused; its text and listeners are set again each
        // time it is shown.
        if (mAlterDialog == null) {
            mAlterDialog = CustomAlterDialog.createDialog(this);
        }
        mAlterDialog.setAlterContent(R.string.alter_logout);
        // The buttons are reached through static fields of CustomAlterDialog, so their text and
        // listeners are set here rather than through the instance.
        CustomAlterDialog.btnYes.setText(R.string.alter_logout_yes);
        CustomAlterDialog.btnNo.setText(R.string.alter_cancel);
        CustomAlterDialog.btnYes.setOnClickListener(this);
        CustomAlterDialog.btnNo.setOnClickListener(this);
        mAlterDialog.show();
    }

    /**
     * 更新
     */
    private void showUpdateDialog() {
        // Unlike the logout dialog, a new update dialog is built on every tap.
        mUpdateDialog = UpdateAlterDialog.createDialog(this);
        // Falls back to a generic message when the server sent no description.
        if (AppUtil.isValid(mDesc)) {
            UpdateAlterDialog.tvAlterContent.setText(mDesc);
        } else {
            UpdateAlterDialog.tvAlterContent.setText(R.string.alter_new_version);
        }
        UpdateAlterDialog.btnYes.setOnClickListener(this);
        UpdateAlterDialog.btnNo.setOnClickListener(this);
        mUpdateDialog.show();
    }
}
