/*
 * Base activity that registers itself with ActivityManager in onCreate and removes itself in
 * onDestroy. It also offers helpers: a single loading dialog, a reused toast, a one-button notice,
 * and prompts for missing external storage and for no network. Each prompt's flag is set when the
 * prompt opens and cleared only by that prompt's buttons, so subclasses can read the flags to
 * avoid stacking prompts.
 */
package com.bramero.vwechat.netty.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

/**
 * Base of the login screen: loading dialog, toast, alert, and the missing-SD-card and
 * no-network prompts shown on resume.
 */
public class AbsActivity extends Activity {

    /**
     * Initialised to this at construction, so it refers to the activity itself, not the
     * application.
     */
    protected Context context = this;
    /** True while the missing-SD-card prompt is up. */
    protected boolean sdcardDialogShowing = false;
    /** True while the no-network prompt is up. */
    protected boolean networkDialogShowing = false;

    /**
     * Only the latest loading dialog is held; showLoadingDialog dismisses the previous one before
     * replacing it.
     */
    private LoadingDialog loadingDialog;
    /**
     * A single toast is reused, so a new message replaces the current text instead of queuing
     * another toast.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate and is paired with the removal in onDestroy.
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    public void showLoadingDialog(String content) {
        // Nothing is shown while the activity is finishing, because showing a dialog on a closing
        // window can throw.
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, content);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same as dismissLoadingDialog; both keep the dialog reference after dismissing it.
     */
    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    protected void buiderShow(String message) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        // The builder is always configured, but the notice is shown only while the activity is not
        // finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    protected void showSdcardMissingDialog() {
        // Returns without touching sdcardDialogShowing when storage is mounted or the activity is
        // finishing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || isFinishing()) {
            return;
        }
        sdcardDialogShowing = true;
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("未检测到SD卡，部分功能将无法使用");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sdcardDialogShowing = false;
                dialog.dismiss();
            }
        });
        // Because the dialog is not cancelable, back presses and outside taps cannot close it and
        // skip resetting sdcardDialogShowing.
        builder.setCancelable(false);
        builder.show();
    }

    protected void showNoNetworkDialog() {
        if (isFinishing()) {
            return;
        }
        // The only check here is isFinishing; whether the network is actually down is left to the
        // caller.
        networkDialogShowing = true;
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("网络提示");
        builder.setMessage("当前网络不可用，是否设置网络？");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkDialogShowing = false;
                dialog.dismiss();
                // The flag is cleared before the system wireless settings screen opens.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkDialogShowing = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
