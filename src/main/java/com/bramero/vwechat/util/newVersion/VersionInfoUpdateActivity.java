/*
 * Shows the details of an offered app update and lets the user install it or start downloading it.
 * launch puts the UpdateInfo in a static field before opening the screen. onCreate then fills the
 * views from it, and closes the screen if none was handed over. A click on the update button does
 * one of two things. If a finished package for the same version is already stored, it installs it
 * through VersionInfoUtils. Otherwise, on Wi-Fi it creates a DownloadAppTask straight away; on
 * other networks it first fetches the package size in the background and asks the user to confirm
 * the data use. Download progress is shared through static flags on DownloadAppTask, and download
 * bookkeeping through VersionInfoUtils' preferences.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.NetworkUtils;

import java.io.File;

@NBSInstrumented
public class VersionInfoUpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView update_btn;
    private TextView version_view;
    private TextView version_code_view;
    private TextView version_info_view;
    private Intent intent;
    /**
     * Static so launch can hand the update over without Intent extras; each launch overwrites it,
     * and every method that reads its URL or version depends on it being non-null.
     */
    private static UpdateInfo updateInfo;
    private TextView title_view;
    private ImageView icon_view;
    private LoadingDialog loadingDialog;
    private TextView tv_activity_version_info_versionNameOther;
    private DownloadAppTask downloadAppTask;


    /**
     * Only Wi-Fi skips the confirmation; any other connection state goes through the size fetch
     * and warning dialog first.
     */
    private void checkTrafficAndDownload() {
        //如果网络连接为wifi状态，直接下载更新包，否则警告提示
        if (!NetworkUtils.isWifi(this)) {
            //先获取更新包大小
            loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在获取版本信息");
            loadingDialog.show();
            // The callback gets "-1" when the request fails or the server gives no length;
            // otherwise it gets a formatted size such as "1.5K" or "5.0M".
            VersionInfoUtils.getInstance().fetchFileSize(updateInfo.getUrl(), new VersionInfoUtils.VersionCallBack() {
                @Override
                public void onSizeFetched(final String sizeString) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Posting to the UI thread keeps the dialog creation on the main thread
                    // whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTrafficWarning(sizeString);
                        }
                    });
                }
            });
        } else {
            startDownload();
        }
    }

    /**
     * Leaves the views untouched when there is no intent, and closes the screen when launch
     * supplied no UpdateInfo, so later clicks never see a null updateInfo here.
     */
    private void showUpdateInfo() {
        if (intent == null) {
            return;
        }
        if (updateInfo == null) {
            finish();
            return;
        }
        icon_view.setImageResource(R.drawable.icon_v);
        // oleFilter picks between a fixed label and the app name from resources.
        if (VWeChatApplication.getInstance().oleFilter(this)) {
            version_view.setText("O了");
        } else {
            version_view.setText(VWeChatApplication.getApplication().getString(R.string.app_name) + "");
        }
        version_code_view.setText(updateInfo.getVer());
        version_info_view.setText(updateInfo.getDescs());
    }

    /**
     * progressVisible is set before the task is created so the new task sees it; the empty file
     * name and the version tag are what the task receives for this download.
     */
    private void startDownload() {
        DownloadAppTask.progressVisible = true;
        downloadAppTask = new DownloadAppTask(updateInfo.getUrl(), "", VersionInfoUpdateActivity.this);
        downloadAppTask.setVersionTag(updateInfo.getVer());
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout.
     */
    private void initView() {
    	tv_activity_version_info_versionNameOther= (TextView) findViewById(R.id.tv_activity_version_info_versionNameOther);
    	title_view = (TextView) findViewById(R.id.tv_activity_version_info_title);
        icon_view = (ImageView)findViewById(R.id.iv_activity_version_icon);
    	
        version_view = (TextView)findViewById(R.id.tv_activity_version_info_versionName);
        version_code_view = (TextView)findViewById(R.id.tv_activity_version_info_versionCode);
        version_info_view = (TextView)findViewById(R.id.tv_activity_version_info_versionInfo);
        update_btn = (TextView) findViewById(R.id.tv_activity_version_info_update);
        findViewById(R.id.btn_activity_version_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        update_btn.setOnClickListener(this);
    }


    /**
     * Both failure spellings are rejected with a toast: "-1" is what fetchFileSize sends for a
     * negative size. Dialogs are not shown on a finishing activity, and an exception from show is
     * only logged.
     */
    public void showTrafficWarning(final String sizeString) {
        if ("-1".equals(sizeString) || "-1B".equals(sizeString)) {
            Toast.makeText(this, "无法获取安装包信息，请检查网络！", Toast.LENGTH_LONG).show();
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        ((AlertDialog.Builder) builder).setTitle("流量提醒");
        ((AlertDialog.Builder) builder).setMessage("当前正在使用数据流量,继续下载会消耗" + sizeString + "流量,可能会产生流量费用,是否继续下载?")
                .setCancelable(false)
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Confirming starts the same download that the Wi-Fi path starts directly.
                        startDownload();
                    }
                })
                .setNegativeButton("稍后下载",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                // Declining only closes the dialog; nothing is downloaded and no
                                // state is stored.
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        if (!isFinishing()) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order is to reject a click while a download runs, then install if the stored package
     * matches, and otherwise start a download.
     */
    @Override
    public void onClick(final View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        VersionInfoUtils versionInfoUtils = VersionInfoUtils.getInstance();
        String downloadedVersion = versionInfoUtils.getVersion();
        String state = VersionInfoUtils.getInstance().getState();
        String url = updateInfo.getUrl();
        String download_file_name = url.substring(url.lastIndexOf("/") + 1);
        // Packages live in the root of external storage, the same directory VersionInfoUtils reads
        // from.
        String dirNamePath = Environment.getExternalStorageDirectory() + "";
        File dirPath = new File(dirNamePath);
        //判断是否已正在下载，如果是，跳出
        if (DownloadAppTask.downloading) {
            Toast.makeText(this, "安装包正在下载中，请稍后！", Toast.LENGTH_SHORT).show();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        File file = new File(dirNamePath, download_file_name);
        //如果下载版本等于本地版本并且是下载完成的状态并且本地文件存在，直接启动安装，否则开始下载
        if (downloadedVersion.equals(updateInfo.getVer()) && "downloaded".equals(state) && file.exists()) {
            versionInfoUtils.installApk(dirNamePath, download_file_name, this);
        } else {
            if (DownloadAppTask.downloading) {
                Toast.makeText(this, "安装包正在下载中，请稍后！", Toast.LENGTH_SHORT).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            checkTrafficAndDownload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VersionInfoUpdateActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info_update);
        intent = this.getIntent();
        initView();
        showUpdateInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Callers must use this rather than a plain Intent, because the screen reads its update only
     * from the static field.
     */
    public static void launch(Context context, UpdateInfo updateInfo) {
        VersionInfoUpdateActivity.updateInfo = updateInfo;
        Intent intent = new Intent(context, VersionInfoUpdateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only wrap the superclass calls with instrumentation begin/end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VersionInfoUpdateActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VersionInfoUpdateActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VersionInfoUpdateActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VersionInfoUpdateActivity.class.getName());
        super.onStop();
    }
}
