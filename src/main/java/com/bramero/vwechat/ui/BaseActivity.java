/*
 * Base activity that registers each instance with ActivityManager and watches the
 * close-system-dialogs broadcast to learn when the app goes to the background. The receiver sets
 * the application's go-back flag. onRestart and onResume read that flag, and onResume then clears
 * it, so the Android lifecycle order (onRestart before onResume) lets both react to the same
 * return. On return it may re-run gesture verification, check for address book news, and send a
 * heartbeat. It also holds one reused toast, a loading dialog and a progress dialog, and an APK
 * install flow that asks for unknown-source permission where needed.
 */
package com.bramero.vwechat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class BaseActivity extends FragmentActivity {
    protected Context ctx = this;
    private final String TAG = "BaseActivity";
    private ACache mCache;

    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    /**
     * Static, so every activity built on this class shares one state value.
     */
    public static int mState = STATE_NONE;
    public Dialog dialog;

    public Dialog getResourceDialog;

    private Toast toast;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        new TitleBar().apply(this);
        mCache = ACache.get(this);
        // A default loading dialog is built here so showLoadingDialog() and dismissLoadingDialog()
        // always have an instance to use.
        mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        ActivityManager.addActivity(this);
        try {
            // The receiver is registered for every activity instance, and a failure to register is
            // only printed.
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Any progress dialog from showProgressDialog() is closed whenever the activity pauses.
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mCache.put("start", "true");
        // With no saved password for the login name, auto gesture verification is switched off.
        // Otherwise the gesture screen opens either when auto is on, or after a return from the
        // background that took more than 5 minutes.
        if (LoginUtil.isPasswordEmpty(LoginUtil.getLN(this))) {
            VWeChatApplication.getInstance().setAuto(false);
        } else {
            if (VWeChatApplication.getInstance().isAuto) {
                LoginUtil.startGestures(this);
            } else if (VWeChatApplication.getInstance().isGoBack()) {
                //Home键或切换Task键之后，超过5分钟重新验证手势
                String time = mCache.getAsString("GO_BACK_TIME");
                // GO_BACK_TIME is parsed as milliseconds. For example, a stored 1,000,000 with the
                // clock at 1,400,000 gives a 400,000 ms gap, which exceeds 300,000 ms, so gestures
                // are asked again.
                if (!StringUtils.isEmpty(time) && (System.currentTimeMillis() - new Long(time) > 5 * 60 * 1000)) {
                    LoginUtil.startGestures(this);
                }
            }
        }

        //返回桌面或切换Task键之后进入应用，检查通讯录更新
        if (VWeChatApplication.getInstance().isGoBack()) {
            checkInstand();
            SharedPreferences sharedPreferences = VWeChatApplication.getApplication().getSharedPreferences("update_address", Context.MODE_PRIVATE);
            // The address book news check runs only when the "update_address_notify" preference is
            // true, and it defaults to false.
            boolean flag = sharedPreferences.getBoolean("update_address_notify", false);
            if (flag) {
                UpdateTaskPresenter.getInstance().checkHasNews();
            }
        }
        // Clearing the flag means the background-return checks run on the first resume after a
        // return, not on every later resume.
        VWeChatApplication.getInstance().setGoBack(false);
        super.onResume();
    }


    /**
     * 监听Home键的广播接收器
     */

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Extra key and values that the system puts on ACTION_CLOSE_SYSTEM_DIALOGS to say why
        // dialogs were closed.
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // The Home key always sets the go-back flag. The recent-apps key sets it only when
                // it is not already set, which ends in the same true value.
                if (TextUtils.equals(reason, homeKeyValue)) {
                    VWeChatApplication.getInstance().setGoBack(true);
                } else if (TextUtils.equals(reason, recentAppsValue)) {
                    if (!VWeChatApplication.getInstance().isGoBack()) {
                        VWeChatApplication.getInstance().setGoBack(true);
                    }
                }
            }
        }
    };


    private void setFontSize() {
        // The cached font size is applied to this activity first, then observers are notified with
        // a null argument so they can refresh.
        FontSizeCacheUtil.applyFontSize(this, FontSizeCacheUtil.getFontSize());
        FontSizeObservable.getInstance().notifyObservers(null);
    }

    protected void baseGoBack() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs the shell command "input keyevent 4" to inject a back key press. A failure to
            // start the process is only printed.
            runtime.exec("input keyevent 4");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void buiderShow(String str) {
        MyAlertDialog.Builder Builder = new MyAlertDialog.Builder(this);
        ((AlertDialog.Builder) Builder).setTitle("温馨提示");
        ((AlertDialog.Builder) Builder).setMessage(str);
        ((AlertDialog.Builder) Builder).setPositiveButton("确定", null);
        // The dialog is shown only while the activity is not finishing, since its window may
        // already be going away.
        if (!this.isFinishing())
            Builder.show();
    }

    public boolean detect(BaseActivity context) {
        // Returns false and shows a toast when the network is unavailable, so callers can stop
        // before sending a request.
        if (!NetworkUtils.isAvailable(context)) {
            Toast.makeText(context, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public BaseActivity() {
    }

    private LoadingDialog mLoadingDialog;

    /**
     * 显示网络加载环
     */
    public void showLoadingDialog() {
        // Nothing is shown without a window or while finishing. Show errors are logged to the log
        // file instead of being thrown.
        if (getWindow() == null || isFinishing()) {
            return;
        }
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
    }

    /**
     * 消失加载弹出框
     */
    public void dismissLoadingDialog() {
        if (getWindow() == null) {
            return;
        }
        // Dismisses only a dialog that is currently showing. Dismiss errors are logged.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
        }
    }

    /**
     * 获取当前用户，为空时返回当前登录用户的ID
     */
    public String getCurrentUser(String userName) {
        // A null or empty name falls back to the logged-in member's ID.
        if (StringUtils.isEmpty(userName))
            return LoginUtil.getMemberID(ctx);
        return userName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
        // Paired with the registration in onCreate.
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    @Override
    protected void onRestart() {
        if (VWeChatApplication.getInstance().isGoBack()) {
            // Only after a return from the background: sends a heartbeat with arguments true and
            // 0, and requests log interface "24".
            ChatUtil.getInstance(ctx).sendHeartBeat(true, 0);

            CommonReq.getInstance(getApplication()).reqLogIntf("24");
        }
        super.onRestart();
    }

    public void showToast(CharSequence text) {
        if (getWindow() == null || isFinishing()) {
            return;
        }
        // One Toast is reused. Later calls only swap its text, so rapid messages replace each
        // other instead of queuing.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public void showToast(CharSequence text, int toastGravity, int toastX, int toastY) {
        if (getWindow() == null || isFinishing()) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        // Gravity is set on the shared toast, so it also stays in effect for later showToast(text)
        // calls.
        toast.setGravity(toastGravity, toastX, toastY);
        toast.show();
    }

    /**
     * 显示进度弹出框
     */
    public void showProgressDialog(Context context) {
        if (getWindow() == null || isFinishing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.load_dialog, null);
        // Each call creates a new dialog and overwrites getResourceDialog, so
        // dismissProgressDialog() closes only the most recent one.
        getResourceDialog = new Dialog(context, R.style.FullScreenDialog1);
        getResourceDialog.setContentView(layout);
        getResourceDialog.show();
    }

    public void showLoadingDialog(String content) {
        if (getWindow() == null || isFinishing()) {
            return;
        }
        try {
            // The new dialog with the given text replaces the default, and later
            // showLoadingDialog() and dismissLoadingDialog() calls act on it.
            mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, content);
            mLoadingDialog.show();
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
    }

    /**
     * 消失加载弹出框
     */
    public void dismissProgressDialog() {
        if (getWindow() == null) {
            return;
        }
        if (getResourceDialog != null) {
            getResourceDialog.dismiss();
        }
    }

    public void showOffLineTis(Context context) {
        Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从未知来源安装授权页面返回后，重新尝试安装
        if (requestCode == 9876 && StringUtils.isNotEmpty(VWeChatApplication.getInstance().getInstallPath())) {
            installNormal(VWeChatApplication.getInstance().getInstallPath());
        }
    }

    /**
     * Counts how often the permission prompt has been shown. It only grows, so the prompt appears
     * at most once per activity instance, and later blocked attempts just return.
     */
    int noCount = 0;

    public void installNormal(final String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start even when ctx is not an activity's own task context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行动作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
            Uri contentUri = FileProvider.getUriForFile(ctx, "com.bramero.ochat.fileProvider", new File(filePath));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, installing needs the unknown-sources grant. Without it the
                // method returns without starting the installer.
                final boolean installAllowed = ctx.getPackageManager().canRequestPackageInstalls();
                if (!installAllowed) {
                    // 未允许安装未知来源应用时，引导用户前往设置授权
                    if (noCount == 0) {
                        new MyAlertDialog.Builder(this).setTitle("温馨提醒")
                                .setCancelable(false)
                                .setMessage("请允许未知来源安装应用，该权限仅用于应用内拉起应用安装，如拒绝将无法拉起安装！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent unknownAppSourcesIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        // The path is kept on the application so onActivityResult
                                        // can retry the install after the settings screen closes.
                                        VWeChatApplication.getInstance().setInstallPath(filePath);
                                        startActivityForResult(unknownAppSourcesIntent, 9876);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        noCount++;
                    }
                    return;
                }
            }
        } else {
            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }

        try {
            ctx.startActivity(i);
            // When the context's class name contains "GlobalDialogActivity", that activity is
            // finished once the installer has been launched.
            if (ctx.getClass().getName().contains("GlobalDialogActivity")) {
                ((Activity) ctx).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkInstand() {
    }

}
