/*
 * Presents a prompt to install a downloaded update in a full-screen, title-less activity whose
 * only content is a dialog that cannot be cancelled. Choosing "later" records a marker in ACache
 * for this version and today's date, then closes. Choosing "now" hands installation to
 * VersionInfoUtils. The activity's own installApk builds the installer intent. On Android 8.0+
 * without unknown-source permission, it shows one explanation, saves the APK path in the
 * application object and opens the system settings screen; onActivityResult then reads that path
 * back and retries. The activity registers with ActivityManager in onCreate, unregisters in
 * onDestroy, and its lifecycle methods report to the NBS instrumentation hooks.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.newVersion.VersionInfoUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.Calendar;

@NBSInstrumented
public class GlobalDialogActivity extends Activity {
    /**
     * Filled from the "versionName" intent extra in onCreate. If the extra is absent the value is
     * null, and the cache key then starts with "null".
     */
    String versionName = "";
    ACache cache;

    /**
     * Counts how often this instance has shown the unknown-sources explanation. installApk shows
     * it only while this is 0, so later calls return without any dialog.
     */
    int unknownSourcesPrompted = 0;

    private void showInstallDialog() {
        View myview = LayoutInflater.from(GlobalDialogActivity.this).inflate(R.layout.dialog_new_version_install_info,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalDialogActivity.this);
        // Not cancelable, so back presses and outside taps do not dismiss it; the user must pick
        // one of the two buttons.
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(). AlertDialog installs its own layout
        // when first shown and would replace a view set earlier.
        dialog.getWindow().setContentView(myview);

        myview.findViewById(R.id.tv_dialog_install_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.dismiss();
                // Marks this version as postponed for today with a key such as "2.1.0_temp_"
                // followed by getDateString(), then closes the activity.
                cache.put(versionName + "_temp_" + getDateString(), "true");
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        myview.findViewById(R.id.tv_dialog_install_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.dismiss();
                // Installation here goes through VersionInfoUtils with two empty strings, not
                // through this class's installApk. The activity is not finished on this path.
                VersionInfoUtils.getInstance().installApk("", "", GlobalDialogActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9876 is the request code installApk uses when opening the unknown-sources settings page.
        // The path comes from the application object because installApk stored it there before
        // leaving. installApk re-checks the permission; since the counter is already 1, a
        // still-missing permission just returns and leaves the activity open.
        if (requestCode == 9876) {
            String path = VWeChatApplication.getInstance().getInstallPath();
            if (StringUtils.isNotEmpty(path)) {
                installApk(VWeChatApplication.getInstance().getInstallPath());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GlobalDialogActivity.class.getName());
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_global_dialog);
        ActivityManager.addActivity(this);
        cache = ACache.get(this);
        versionName = getIntent().getStringExtra("versionName");
        showInstallDialog();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    /**
     * Builds the local date as year-month-day without zero padding. Calendar.MONTH is zero-based,
     * hence the +1, so the third month and fifth day end in "-3-5".
     */
    private String getDateString() {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH) + 1;
        int date = calender.get(Calendar.DAY_OF_MONTH);
        return year + "-" + month + "-" + date;
    }

    public void installApk(final String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the package installer open as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(this, "com.bramero.ochat.fileProvider",
                    new File(apkPath));
            // Grants the installer temporary read access to the content URI; without it the
            // installer cannot open the APK.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+, installing needs the per-app unknown-sources permission. When it is
                // missing, the installer is not started at all.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    if (unknownSourcesPrompted == 0) {
                        new MyAlertDialog.Builder(this)
                                .setTitle("温馨提醒").setCancelable(false)
                                .setMessage("请允许未知来源安装应用，该权限仅用于应用内拉起应用安装，如拒绝将无法拉起安装！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Uri packageURI = Uri.parse("package:" + GlobalDialogActivity.this.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        // Saved before leaving so onActivityResult can retry with
                                        // the same file.
                                        VWeChatApplication.getInstance().setInstallPath(apkPath);
                                        startActivityForResult(intent, 9876);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining closes the prompt activity without installing.
                                        GlobalDialogActivity.this.finish();
                                    }
                                })
                                .show();
                        // Incremented after the dialog is shown, so later calls skip it.
                        unknownSourcesPrompted++;
                    }

                    // Returns whether or not the dialog was shown. The activity stays open,
                    // waiting for the settings result or the user's choice.
                    return;
                }
            }
        } else {
            // Below API 24 a plain file URI is still accepted.
            intent.setDataAndType(Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
        }
        try {
            startActivity(intent);
            // Finishes only after the installer has launched. If startActivity throws, the stack
            // trace is printed and the activity remains.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GlobalDialogActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GlobalDialogActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GlobalDialogActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GlobalDialogActivity.class.getName());
        super.onStop();
    }
}
