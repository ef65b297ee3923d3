/*
 * Shows the detail page for one app-square entry and drives its download, install and launch
 * cycle. onCreate reads the intent extras, binds the listeners and fetches the app's details in
 * the background; the mHandler messages then switch between the loading, error and content
 * layouts. appInfo is shared state: its downOrWatch value decides the button labels
 * (updateButtons) and what a click does (onDownOrWatchClick). refreshAppStatus recomputes that
 * value from the local archive and the installed packages after a download and on package install
 * or removal broadcasts. DownLoadAsync fetches the archive into a folder picked by isPreset, and a
 * successful download leads straight into installApp.
 */
package com.bramero.vwechat.ui.applicationSequare.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ApplicationSquareInfo;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class AppDetailActivity extends BaseActivity {

    /**
     * Holds the most recent download task so the cancel paths (buttons, back key, onDestroy) can
     * stop it; it stays null until startDownload runs.
     */
    private DownLoadAsync downLoadTask;
    private ProgressBar progressBar;
    LoadingDialog loadingDialog;
    private ACache cache;

    TextView titleView;
    LinearLayout backLayout;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    TextView versionView;
    Button downloadButton;
    TextView descView;
    ImageView menuTypeView;
    GridView imageGrid;
    ScrollView scrollView;
    LinearLayout moreLayout;
    Button bottomDownButton;

    LinearLayout firstLoadLayout;
    private ImageView loadingView;
    AnimationDrawable loadingAnimation;
    Button retryButton;
    LinearLayout loadingContainer;
    LinearLayout contentLayout;
    LinearLayout bottomLayout;

    private IntentFilter packageFilter;
    /**
     * Screenshot URLs split out of appInfo's infoImages string by initData; ImageLoaderAdapter
     * reads this list directly for its count and its items.
     */
    List<String> infoImageUrls = new ArrayList<String>();
    /**
     * Shared state for the whole screen: loadAppInfo fills it, refreshAppStatus sets its
     * downOrWatch value, and every click handler reads it. It is created up front so initView can
     * set downOrWatch before any data is loaded.
     */
    ApplicationSquareInfo appInfo = new ApplicationSquareInfo();

    String extraText = "";

    /**
     * Switches the page between its states by message code: 1 shows the content and bottom bar; 2,
     * 3 and 4 each hide them and show the retry button. Code 2 also toasts a connection error,
     * code 3 toasts the offline-mode text, and code 4 shows no toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    firstLoadLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    Toast.makeText(AppDetailActivity.this, "\u8fde\u63a5\u5f02\u5e38,\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    Toast.makeText(AppDetailActivity.this, "\u79bb\u7ebf\u6a21\u5f0f\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u8bf7\u6062\u590d\u7f51\u7edc\u540e\u91cd\u65b0\u767b\u5f55\uff01", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Filled from the "app_id" extra in initView and sent as the "id" form field when the details
     * are requested.
     */
    private String appId = null;
    String ftpIp = "";
    String ftpPort = "";
    String ftpUser = "";
    String ftpPassword = "";
    /**
     * Comes from the "app_type" extra; it picks the local folder ("ApplicationPreset" or
     * "ApplicationSquare") in every path-building method, and in packageReceiver it turns on
     * recording of installed package names.
     */
    boolean isPreset = false;

    /**
     * Toggled by the moreLayout click; on 0 the description is capped at 3 lines, on 1 at 100.
     */
    int descExpandState = 0;// whether the description is expanded: 0 no, 1 yes

    /** Updates the download progress */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a ContinueFTP.MessageObj; the progress bar value is the downloaded
            // share of the total, scaled to 0-100.
            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            // compute the percentage
            int progress = (int) (obj.downloadedSize / obj.totalSize * 100.0);
            progressBar.setProgress(progress);

        }
    };

    /**
     * Downloads the archive named by appInfo's ftpUrl through ContinueFTP on a worker thread, then
     * handles the result status on the UI thread. Progress reaches the bar through
     * progressHandler, not through publishProgress.
     */
    private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

        /**
         * A new ContinueFTP is made for each task and bound to progressHandler, so a running
         * download reports progress to this screen's bar.
         */
        ContinueFTP ftpClient = new ContinueFTP(progressHandler);

        /**
         * A null status, from a failed mkdirs or an exception in doInBackground, shows no toast
         * but still resets the buttons below. The Local_Bigger_Remote branch installs without
         * recording, while both success statuses first refresh appInfo's state and record the file
         * name and app id before installApp.
         */
        @Override
        protected void onPostExecute(DownloadStatus status) {
            if (status != null) {
                if (status == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToast(AppDetailActivity.this, "\u8fdc\u7a0b\u6587\u4ef6\u4e0d\u5b58\u5728");
                } else if (status == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToast(AppDetailActivity.this, "\u672c\u5730\u5df2\u7ecf\u5b58\u5728\u6b64\u6587\u4ef6");
                    installApp();
                } else if (status == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToast(AppDetailActivity.this, "\u65ad\u70b9\u7eed\u4f20\u4e0b\u8f7d\u6210\u529f");
                    // reload the status
                    appInfo = refreshAppStatus(appInfo);
                    if (appInfo != null) {
                        String url = appInfo.getFtpUrl();
                        if (url != null && url.contains("/")) {
                            // Keeps only the last path segment as the local file name; for example
                            // "/apps/x/demo.apk" becomes "demo.apk", the name doInBackground saved
                            // the file under.
                            url = url.substring(url.lastIndexOf("/") + 1);
                            // record the installed app id
                            recordInstalledApp(url, appInfo.getId());
                        }
                    }
                    installApp();
                } else if (status == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToast(AppDetailActivity.this, "\u65ad\u70b9\u7eed\u4f20\u4e0b\u8f7d\u5931\u8d25");
                } else if (status == DownloadStatus.Download_New_Success) {
                    UIHelper.showToast(AppDetailActivity.this, "\u4e0b\u8f7d\u6210\u529f");
                    // reload the download status
                    appInfo = refreshAppStatus(appInfo);

                    if (appInfo != null) {
                        String url = appInfo.getFtpUrl();
                        if (url != null && url.contains("/")) {
                            url = url.substring(url.lastIndexOf("/") + 1);
                            // record the installed app id
                            recordInstalledApp(url, appInfo.getId());
                        }
                    }
                    installApp();
                } else if (status == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToast(AppDetailActivity.this, "\u4e0b\u8f7d\u5931\u8d25");
                }
            }
            // Runs for every outcome, so the progress bar is hidden again and the labels follow
            // whatever state refreshAppStatus or the earlier state left in appInfo.
            updateButtons(appInfo.getDownOrWatch());

            super.onPostExecute(status);
        }

        /**
         * The cancel paths in this class call this method directly, so it closes the FTP
         * connection itself, clears the progress bar and then marks the task cancelled. A
         * disconnect failure is ignored so the reset still happens.
         */
        @Override
        protected void onCancelled() {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
            }
            progressBar.setProgress(0);
            cancel(true);
        }

        /**
         * Builds the same local path that installApp, launchApp and refreshAppStatus rebuild
         * later: the folder picked by isPreset plus the last segment of ftpUrl. The remote path is
         * the server base URL with the full ftpUrl appended. Any exception leaves status null.
         */
        @Override
        protected DownloadStatus doInBackground(Object... params) {
            DownloadStatus status = null;
            try {
                String myfilePath = "";
                if (isPreset) {
                    myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationPreset";
                } else {
                    myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationSquare";
                }
                final File file = new File(myfilePath);
                if (!file.exists()) {
                    // If the folder cannot be created the task returns null, and onPostExecute
                    // then only resets the buttons.
                    if (!file.mkdirs()) {
                        return null;
                    }
                }
                String url = "";
                String remoteUrl = "";
                if (appInfo != null) {
                    url = appInfo.getFtpUrl();
                    if (url != null && url.contains("/")) {
                        url = url.substring(url.lastIndexOf("/") + 1);
                    }
                    remoteUrl = URLConnect.getUrl(getApplication()) + appInfo.getFtpUrl();
                }

                final File files = new File(file.getAbsolutePath() + "/" + url);
                status = ftpClient.download(remoteUrl, files.getAbsolutePath());
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return status;
        }
    }

    /** Updates the download/open buttons */
    void updateButtons(String downOrWatch) {
        // Every call hides the progress bar and shows the bottom button first, whichever label
        // follows. Category "1" always shows the watch label; otherwise downOrWatch is matched
        // against the three string resources, and a value that matches none, such as null, leaves
        // the current labels unchanged.
        progressBar.setVisibility(View.GONE);
        bottomDownButton.setVisibility(View.VISIBLE);
        if ("1".equals(appInfo.getCategory())) {// internet app
            downloadButton.setText(R.string.watch);
            bottomDownButton.setText(R.string.watch);

        } else if (getResources().getString(R.string.downLoad).equals(downOrWatch)) {
            downloadButton.setText(R.string.downLoad);
            bottomDownButton.setText(R.string.downLoad);
        } else if (getResources().getString(R.string.watch).equals(downOrWatch)) {
            downloadButton.setText(R.string.watch);
            bottomDownButton.setText(R.string.watch);
        } else if (getResources().getString(R.string.install).equals(downOrWatch)) {
            downloadButton.setText(R.string.install);
            bottomDownButton.setText(R.string.install);
        }
    }

    private void startDownload() {
        // Without an SD card path the download is refused with a toast and the buttons are left as
        // they were.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        } else {
            bottomDownButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // This literal is the text the click handlers compare against to tell that a download
            // is running, so a press on either button then takes the cancel branch.
            downloadButton.setText("\u53d6\u6d88");

            downLoadTask = new DownLoadAsync();
            downLoadTask.execute();
        }
    }

    /**
     * Shows the loading animation, then posts the app id to the getApplicationInfo action off the
     * UI thread. doInBackground returns one of three things: "offline" as received, the raw
     * response when its "result" field is "200", or "error" for anything else, including
     * exceptions. onPostExecute turns these into mHandler messages and, on success, fills appInfo
     * and the views.
     */
    private void loadAppInfo() {
        // show the loading animation
        firstLoadLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        contentLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        loadingAnimation.start();

        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String url;
                String result = "error";
                try {
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("id", appId);
                    url = com.bramero.vwechat.util.URLConnect.getUrl(getApplicationContext()) + "/appSquare.do?act=getApplicationInfo";
                    String response = URLClientUtil.postForm(params1, url);
                    // Because of the && this test also passes a null response through to the
                    // equals call below; an exception there is swallowed and the result stays
                    // "error".
                    if (!"".equals(response) && response != null) {
                        if (response.equals("offline")) {
                            return response;
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("result");
                            if (resultCode != null && !"".equals(resultCode) && "200".equals(resultCode)) {
                                result = response;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null && !"error".equals(result)) {
                    if (result.equals("offline")) {// offline mode
                        mHandler.sendEmptyMessage(3);
                    } else {
                        // The content layout is requested before parsing. If a key is missing,
                        // getString throws, message 2 is queued after message 1, and the error
                        // layout is what the user ends up seeing.
                        mHandler.sendEmptyMessage(1);
                        try {
                            // parse and show the data
                            JSONObject jsonObject = new JSONObject(result);

                            appInfo.setId(StringUtils.defaultIfEmpty(jsonObject.getString("id")));
                            appInfo.setName(StringUtils.defaultIfEmpty(jsonObject.getString("name")));
                            // The category is forced to "0" here, so on this page the click
                            // handlers always take the download/cancel/open path and never the
                            // external-link path.
                            appInfo.setCategory("0");// apps on the detail page are all FTP apps
                            appInfo.setDescription(StringUtils.defaultIfEmpty(jsonObject.getString("description")));
                            appInfo.setLogo(StringUtils.defaultIfEmpty(jsonObject.getString("logo")));
                            appInfo.setFtpUrl(StringUtils.defaultIfEmpty(jsonObject.getString("ftpUrl")));
                            appInfo.setVersion(StringUtils.defaultIfEmpty(jsonObject.getString("version")));
                            appInfo.setSize(StringUtils.defaultIfEmpty(jsonObject.getString("size")));

                            appInfo.setInfoImages(StringUtils.defaultIfEmpty(jsonObject.getString("infoImages")));
                            appInfo.setIsFreeLogin(StringUtils.defaultIfEmpty(jsonObject.getString("isFreeLogin")));
                            appInfo.setToken(StringUtils.defaultIfEmpty(jsonObject.getString("token")));

                            // The download state is worked out from the local file only now,
                            // because it needs the ftpUrl parsed just above; initData then uses
                            // that state for the buttons.
                            appInfo = refreshAppStatus(appInfo);
                            initData();
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    // When the request fails, detect decides between message 4, which shows the
                    // retry button with no toast, and message 2, which also shows the
                    // connection-error toast.
                    if (!detect(AppDetailActivity.this)) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        }.execute();
    }

    /**
     * Must run after initView, because every listener here is attached to a view that initView
     * looks up. Each onClick is wrapped in the tracing enter/exit calls.
     */
    private void bindListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Only the line cap changes; the text stays the same and the arrow icon shows
                // which state it is in.
                if (descExpandState == 0) {// currently collapsed
                    menuTypeView.setBackgroundResource(R.drawable.ic_menu_up);
                    descView.setMaxLines(100);
                    descExpandState = 1;
                } else {
                    menuTypeView.setBackgroundResource(R.drawable.ic_menu_down);
                    descView.setMaxLines(3);
                    descExpandState = 0;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The visible label decides whether this press cancels, but for the other labels
                // onDownOrWatchClick acts on appInfo's downOrWatch value, not on the text.
                String downloadText = downloadButton.getText().toString();
                if ("0".equals(appInfo.getCategory())) {// only FTP apps can be downloaded
                    if ("\u4e0b\u8f7d".equals(downloadText)) {// download clicked
                        onDownOrWatchClick();
                    } else if ("\u53d6\u6d88".equals(downloadText)) {// cancel clicked
                        bottomDownButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        cancelDownload();
                        downloadButton.setText("\u4e0b\u8f7d");
                    } else {// open or install clicked
                        onDownOrWatchClick();
                    }
                } else {// open the external website
                    try {
                        // For non-"0" categories ftpUrl is treated as a web address; a parse or
                        // launch failure, for example when no app can handle it, is silently
                        // ignored.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.getFtpUrl()));

                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bottomDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String downloadText = downloadButton.getText().toString();
                if ("0".equals(appInfo.getCategory())) {// only FTP apps can be downloaded
                    if ("\u4e0b\u8f7d".equals(downloadText)) {// download clicked
                        // Unlike the top button, this one switches to the running-download look
                        // before onDownOrWatchClick runs. If the network check then stops or is
                        // declined, updateButtons puts the normal look back.
                        bottomDownButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        downloadButton.setText("\u53d6\u6d88");
                        onDownOrWatchClick();
                    } else if ("\u53d6\u6d88".equals(downloadText)) {// cancel clicked
                        bottomDownButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        cancelDownload();
                        downloadButton.setText("\u4e0b\u8f7d");
                    } else {// open or install clicked
                        onDownOrWatchClick();
                    }
                } else {// open the external website
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.getFtpUrl()));

                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Tapping the progress bar cancels the same way as the cancel label: it restores the
        // buttons, stops the task and writes the download label back.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                bottomDownButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cancelDownload();
                downloadButton.setText("\u4e0b\u8f7d");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadAppInfo();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /** Checks the network before downloading */
    public void checkNetworkAndDownload() {
        // With no connection the buttons are only reset from appInfo's state; no message is shown.
        if (!NetworkUtils.isConnected(AppDetailActivity.this)) {
            updateButtons(appInfo.getDownOrWatch());
            return;
        }

        // Wi-Fi downloads start at once. On any other connection a dialog that cannot be dismissed
        // by tapping outside asks first, and the negative button restores the labels.
        if (NetworkUtils.isWifi(AppDetailActivity.this)) {
            startDownload();
        } else {// ask for confirmation on a mobile connection
            String networkName = NetworkUtils.getMobileNetworkName(AppDetailActivity.this);
            new MyAlertDialog.Builder(AppDetailActivity.this).setTitle("\u6e29\u99a8\u63d0\u793a").setMessage("\u60a8\u5f53\u524d\u7f51\u7edc\u4e3a" + networkName + "\uff0c\u60a8\u786e\u5b9a\u8981\u4e0b\u8f7d\u5417?")
                    .setCancelable(false).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    startDownload();
                }
            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    updateButtons(appInfo.getDownOrWatch());
                }
            }).show();
        }

    }

    /** Handles the download, open and install button */
    public void onDownOrWatchClick() {
        // Dispatches on appInfo's downOrWatch value compared with the three string resources. The
        // value must not be null here, because equals is called on it; a value that matches none
        // does nothing.
        if (null != appInfo) {
            if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.downLoad))) {
                checkNetworkAndDownload();
            } else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
                launchApp();
            } else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.install))) {
                installApp();
            }
        }

    }

    /** Installs the downloaded app */
    private void installApp() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        } else {
            String myfilePath = "";
            if (isPreset) {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationPreset";
            } else {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationSquare";
            }
            File file = new File(myfilePath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    UIHelper.showToast(this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
                    return;
                }
            }
            File files = null;
            String url = "";
            if (null != appInfo) {
                url = appInfo.getFtpUrl();
                if (url != null && url.contains("/")) {
                    url = url.substring(url.lastIndexOf("/") + 1);
                }
            }
            // If ftpUrl is empty the path is just the folder; the existence of the file is not
            // checked here.
            files = new File(file.getAbsolutePath() + "/" + url);
            Intent intent = new Intent("android.intent.action.VIEW");
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri uri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(files.toString()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // On API 26+ without permission to install unknown apps, the settings screen
                    // is opened and the install intent is not started, so the user has to press
                    // install again after granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                        openUnknownSourcesSettings(AppDetailActivity.this);
                        return;
                    }
                } else {
                    intent.setDataAndType(Uri.parse("file://" + files.toString()), "application/vnd.android.package-archive");
                }

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Launches the installed app */
    private void launchApp() {
        // Launches the package found inside the local archive, and only when that package is
        // installed. If the archive is missing a toast is shown; if no package name can be read
        // from it, nothing happens at all.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        } else {
            String myfilePath = "";
            if (isPreset) {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationPreset";
            } else {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationSquare";
            }
            File file = new File(myfilePath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    UIHelper.showToast(this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
                    return;
                }
            }
            File files = null;
            String url = null;
            if (null != appInfo) {
                url = appInfo.getFtpUrl();
                if (url != null && url.contains("/")) {
                    url = url.substring(url.lastIndexOf("/") + 1);
                }
                files = new File(file.getAbsolutePath() + "/" + url);
                if (!files.exists()) {
                    UIHelper.showToast(this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
                    return;
                }

                String packageName = AppUtils.getPackageNameArchive(this, files.getPath());
                if (packageName != null) {
                    if (AppUtils.isInstalled(this, packageName)) {
                        try {
                            String isFreeLogin = appInfo.getIsFreeLogin();
                            String id = appInfo.getId();
                            String token = appInfo.getToken();
                            // How the app is launched depends on isFreeLogin: "0" (or an empty
                            // package name) launches plainly; "1" first fetches a fresh token
                            // through loginAndOpenApp; any other value launches with the caller's
                            // identity and the token stored in appInfo as extras. Any exception in
                            // these branches is ignored.
                            if (StringUtils.isEmpty(packageName) || "0".equals(isFreeLogin)) {// not a free-login app: launch it as is
                                checkUpAddressUtil.openApp(this, AppUtils.getLaunchIntentForPackage(this, packageName), "system", id);

                            } else if ("1".equals(isFreeLogin)) {// free-login app: fetch a token first
                                loginAndOpenApp(packageName, id);
                            } else {
                                Intent mainIntent = AppUtils.getLaunchIntentForPackage(this, packageName);
                                mainIntent.putExtra("FromUserTelNum", LoginUtil.getLN());
                                mainIntent.putExtra("FromUserId", LoginUtil.getMemberID(AppDetailActivity.this));
                                mainIntent.putExtra("token", token);
                                mainIntent.putExtra("src", "v");
                                checkUpAddressUtil.openApp(this, mainIntent, "system", id);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        UIHelper.showToast(this, "\u6b64\u8f6f\u4ef6\u8fd8\u672a\u5b89\u88c5\u6216\u8005\u5df2\u7ecf\u5378\u8f7d\u6389");
                    }
                }
            }

        }

    }

    /**
     * Must run after appInfo is filled and refreshAppStatus has run. An empty version or
     * description, or a size of "0", shows the same placeholder literal; any other size is parsed
     * as a byte count and formatted for display.
     */
    private void initData() {

        String version = appInfo.getVersion();
        versionView.setText("".equals(version) ? "\u6682\u65e0" : version);
        String size = appInfo.getSize();
        long lsize = 0;
        if (!("0".equals(size))) {
            lsize = Long.parseLong(size);
        }
        size = FileUtils.byteCountToDisplaySize(lsize);
        sizeView.setText("0".equals(appInfo.getSize()) ? "\u6682\u65e0" : size);
        String description = appInfo.getDescription();
        description = !"".equals(description) ? description : "\u6682\u65e0";
        descView.setText(description);
        // load the app's screenshots
        for (int i = 0; i < appInfo.getInfoImages().split(";").length; i++) {
            if (!StringUtils.isEmpty(appInfo.getInfoImages().split(";")[i])) {
                infoImageUrls.add(appInfo.getInfoImages().split(";")[i]);
            }
        }
        ImageLoaderAdapter adapter = new ImageLoaderAdapter(this);
        imageGrid.setAdapter(adapter);
        int length = infoImageUrls.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Sizes the grid as one row wide enough for every screenshot, so it can scroll sideways:
        // each column is 180 dp plus 8 dp of spacing. For example, 3 images at density 2.0 give 3
        // × 188 × 2 = 1128 px, with columns 360 px wide.
        int gridviewWidth = (int) (length * (180 + 8) * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        imageGrid.setLayoutParams(params);
        imageGrid.setColumnWidth((int) (180 * density));
        imageGrid.setHorizontalSpacing(10);
        imageGrid.setStretchMode(GridView.NO_STRETCH);
        imageGrid.setNumColumns(length);
        imageGrid.setFocusable(false);
        String logoUrl = appInfo.getLogo();
        iconView.setImageResource(R.drawable.application_default_icon);
        if (StringUtils.isNotEmpty(logoUrl)) {
            ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(logoUrl), iconView);
        }
        // The labels are refreshed again because refreshAppStatus may have changed downOrWatch
        // since initView first set them.
        updateButtons(appInfo.getDownOrWatch());
    }

    /**
     * Reads the intent extras and looks up the views. The app name extra serves as both title and
     * name before any data arrives.
     */
    private void initView() {
        titleView = (TextView) findViewById(R.id.detail_title);
        backLayout = (LinearLayout) findViewById(R.id.btn_edit);
        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        nameView = (TextView) findViewById(R.id.tv_app_name);
        String appName = getIntent().getStringExtra("app_name");
        isPreset = getIntent().getBooleanExtra("app_type", false);// true for preset apps
        titleView.setText(appName);
        nameView.setText(appName);
        appId = getIntent().getStringExtra("app_id");
        ftpIp = getIntent().getStringExtra("FTP_INFO_IP");
        ftpPort = getIntent().getStringExtra("FTP_INFO_PORT");
        ftpUser = getIntent().getStringExtra("FTP_INFO_USER");
        ftpPassword = getIntent().getStringExtra("FTP_INFO_PWD");

        sizeView = (TextView) findViewById(R.id.tv_app_size);
        versionView = (TextView) findViewById(R.id.tv_app_version);
        downloadButton = (Button) findViewById(R.id.downLoadButton);
        descView = (TextView) findViewById(R.id.tv_des_more);
        menuTypeView = (ImageView) findViewById(R.id.iv_menu_type);
        imageGrid = (GridView) findViewById(R.id.gv_des_app);
        scrollView = (ScrollView) findViewById(R.id.sv_all_scrollview);
        moreLayout = (LinearLayout) findViewById(R.id.ll_app_more);
        bottomDownButton = (Button) findViewById(R.id.btn_down_app);

        progressBar = (ProgressBar) findViewById(R.id.pb_download);

        // The caller's "app_status" becomes the first downOrWatch value, so the buttons show a
        // state before the network answers. updateButtons needs progressBar, bottomDownButton and
        // downloadButton, so those lookups must come before this call.
        String status = getIntent().getStringExtra("app_status");
        appInfo.setDownOrWatch(status);
        updateButtons(status);

        firstLoadLayout = (LinearLayout) findViewById(R.id.ll_first_load);
        loadingView = (ImageView) findViewById(R.id.welcomeLoading);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        loadingContainer = (LinearLayout) findViewById(R.id.ll_show_anani);
        retryButton = (Button) findViewById(R.id.retry_btn);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    /**
     * Clears the application-wide isGoon flag, then runs the task's own cancel steps (disconnect,
     * progress reset, cancel) directly.
     */
    void cancelDownload() {
        VWeChatApplication.getInstance().isGoon = false;
        if (downLoadTask != null) {
            downLoadTask.onCancelled();
        }
    }

    /**
     * The steps run in order: the package receiver is registered, the views are looked up and
     * bound, then the load starts; loadAppInfo needs the views and loadingAnimation from initView.
     * Registering here is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AppDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_info);
        cache = ACache.get(this);

        // register the package broadcast receiver
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        this.registerReceiver(packageReceiver, packageFilter);

        initView();
        bindListeners();
        loadAppInfo();

        scrollView.smoothScrollTo(0, 20);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, then stops any running download so
        // its connection is closed.
        this.unregisterReceiver(packageReceiver);// unregister the broadcast receiver
        if (downLoadTask != null) {
            downLoadTask.onCancelled();
        }
        super.onDestroy();
    }

    /**
     * Feeds the screenshot grid from infoImageUrls. getItem and getItemId return placeholders
     * because the grid only uses getView.
     */
    class ImageLoaderAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public ImageLoaderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return infoImageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ChatHolder {
            private ImageView imageView;
        }

        /**
         * Reuses the view holder kept in the tag of a recycled view. The image is reset to the
         * placeholder before each load so a recycled cell does not keep showing an earlier
         * screenshot while the new one loads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder ch;
            View view;
            if (convertView == null) {
                ch = new ChatHolder();
                view = inflater.inflate(R.layout.app_detail_info_item, null);
                ch.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(ch);
            } else {
                // reuse the cached holder
                ch = (ChatHolder) convertView.getTag();
                view = convertView;
            }

            String imgUrl = infoImageUrls.get(position);
            ch.imageView.setImageResource(R.drawable.empty_photo);
            if (StringUtils.isNotEmpty(imgUrl)) {
                ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(imgUrl), ch.imageView);
            }
            return view;
        }

    }

    /*
     * Records a downloaded app in the cache.
     * fileName: the app's file name
     * squareId: the app's id
     * */

    private void recordInstalledApp(String fileName, String squareId) {
        // Appends one record for the downloaded archive to the cached string under
        // Constant.APPLICATION. Records are joined with ';' and each has the form
        // package,1,,fileName,squareId; for example "pkg.a,1,,demo.apk,42".
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            return;
        }

        String myfilePath = "";
        if (isPreset) {
            myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationPreset";
        } else {
            myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationSquare";
        }
        File file = new File(myfilePath);
        File files;
        files = new File(file.getAbsolutePath() + "/" + fileName);

        String appInfosString = cache.getAsString(com.bramero.vwechat.Constant.APPLICATION);
        StringBuffer userKeyAndNameBuffer;
        if (appInfosString == null || "".equals(appInfosString)) {
            userKeyAndNameBuffer = new StringBuffer("");
            appInfosString = "";
        } else {
            userKeyAndNameBuffer = new StringBuffer(appInfosString);
            userKeyAndNameBuffer.append(";");
        }

        String packageName = AppUtils.getPackageNameArchive(this, files.getPath());

        // The duplicate check is a substring test on the whole cached string, so a package already
        // present in any record stops a second entry.
        if (packageName == null || appInfosString.contains(packageName)) {// skip unreadable archives and apps already recorded
            return;
        }
        // The third field of the record is left empty; refreshAppStatus writes records in the same
        // layout but with the app name in place of the file name.
        StringBuffer userKeyAndName = new StringBuffer(packageName).append(",1").append(",").append("," + fileName).append("," + squareId);
        userKeyAndNameBuffer.append(userKeyAndName);

        cache.put(com.bramero.vwechat.Constant.APPLICATION, userKeyAndNameBuffer.toString());
    }

    /*
     * On Android 8.0 and later, opens the settings screen when installing unknown apps is not allowed
     * */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context context) {
        // Opens the system page for this app's own "install unknown apps" permission. NEW_TASK is
        // added because a plain Context may be passed in.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reacts to any package being added or removed, not only this app's package, by recomputing
     * appInfo's state and the buttons. For preset screens, each added package name is also
     * appended, ';'-separated, to the cached list under Constant.APPLICATION + "1", skipped when a
     * substring match already exists.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// app installed
                if (isPreset) {// record preset apps in the cache
                    String appInfosString = "";
                    if (cache.getAsString(com.bramero.vwechat.Constant.APPLICATION + "1") == null) {
                        appInfosString = "";
                    } else {
                        appInfosString = cache.getAsString(com.bramero.vwechat.Constant.APPLICATION + "1");
                    }

                    String packageName = intent.getData().getSchemeSpecificPart();// package name of the newly installed app

                    if (appInfosString.length() > 0) {
                        if (!appInfosString.contains(packageName)) {// add only if not recorded yet
                            cache.put(com.bramero.vwechat.Constant.APPLICATION + "1", appInfosString + ";" + packageName);
                        }
                    } else {
                        cache.put(com.bramero.vwechat.Constant.APPLICATION + "1", packageName);
                    }
                }

                appInfo = refreshAppStatus(appInfo);
            }
            // app uninstalled
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                appInfo = refreshAppStatus(appInfo);
            }

            // Runs for both actions, so the labels follow the recomputed state after an install or
            // an uninstall.
            updateButtons(appInfo.getDownOrWatch());
        }
    };


    /*
     * Determines the app's state: open, install or download
     * */
    private ApplicationSquareInfo refreshAppStatus(ApplicationSquareInfo appInfo) {
        // Works out the state on disk and returns the same object it was given: download when
        // there is no SD card path, no folder can be made, or the archive is missing; install when
        // the archive's package cannot be read or is not installed; watch when it is installed.
        // Any exception along the way falls back to download.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
        } else {
            String myfilePath = "";
            if (isPreset) {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationPreset";
            } else {
                myfilePath = com.bramero.vwechat.Constant.myApplicationPath + "ApplicationSquare";
            }
            File file = new File(myfilePath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
                    return appInfo;
                }
            }

            File files;
            String url = appInfo.getFtpUrl();
            if (url != null && url.contains("/")) {
                url = url.substring(url.lastIndexOf("/") + 1);
            }

            files = new File(file.getAbsolutePath() + "/" + url);

            if (!files.exists()) {// no local file: show the download button
                appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
                return appInfo;
            }

            String packageName = AppUtils.getPackageNameArchive(this, files.getPath());

            try {
                if (packageName == null) {// package name unreadable: show the install button
                    appInfo.setDownOrWatch(getResources().getString(R.string.install));
                } else if (AppUtils.isInstalled(this, packageName)) {
                    appInfo.setDownOrWatch(getResources().getString(R.string.watch));
                    // record the installed app in the cache

                    String appInfosString = cache.getAsString(com.bramero.vwechat.Constant.APPLICATION);
                    StringBuffer userKeyAndNameBuffer;
                    if (appInfosString == null || "".equals(appInfosString)) {
                        userKeyAndNameBuffer = new StringBuffer("");
                        appInfosString = "";
                    } else {
                        userKeyAndNameBuffer = new StringBuffer(appInfosString);
                        userKeyAndNameBuffer.append(";");
                    }

                    if (appInfosString.contains(packageName)) {// already recorded
                        return appInfo;
                    }

                    StringBuffer userKeyAndName = new StringBuffer(packageName).append(",1").append(",").append("," + appInfo.getName()).append("," + appInfo.getId());
                    userKeyAndNameBuffer.append(userKeyAndName);

                    cache.put(com.bramero.vwechat.Constant.APPLICATION, userKeyAndNameBuffer.toString());
                } else {
                    appInfo.setDownOrWatch(getResources().getString(R.string.install));
                }
            } catch (Exception e) {
                appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
            }
        }
        return appInfo;
    }

    /**
     * Shows a loading dialog, then asks the single sign-on endpoint cached under "SSOURL" for a
     * token for this app id. If no SSO URL is cached, the post goes to an empty URL. A "200"
     * result launches the package with the new token; an empty response or any other result shows
     * a toast.
     */
    public void loginAndOpenApp(final String packageName, final String squareId) {
        loadingDialog = new LoadingDialog(AppDetailActivity.this, R.style.dialogNeed, "\u8bf7\u7a0d\u5019...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();
                final ACache aCache = ACache.get(AppDetailActivity.this);
                String ssoURl = aCache.getAsString("SSOURL");
                params1.put("squareId", squareId);// app id
                params1.put("telNum", LoginUtil.getMemberID());
                String url = ssoURl == null ? "" : ssoURl + "/SSO/SSO" + "/getToken";
                return URLClientUtil.postForm(params1, url);
            }

            @Override
            protected void onPostExecute(String o) {
                // The dialog is only dismissed while the activity is still alive, and a dismiss
                // failure is printed rather than thrown, so the response is still handled.
                if (!isFinishing()) {
                    try {
                        loadingDialog.dismiss();// close the loading dialog
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if ("".equals(o) || o == null) {
                        UIHelper.showToast(AppDetailActivity.this, "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
                        return;
                    }

                    JSONObject jsonObj = new JSONObject(o);
                    String result = jsonObj.getString("result");
                    if (result.equals("200")) {
                        Intent mainIntent = AppUtils.getLaunchIntentForPackage(AppDetailActivity.this, packageName);

                        mainIntent.putExtra("FromUserTelNum", LoginUtil.getLN());
                        mainIntent.putExtra("FromUserId", LoginUtil.getMemberID(AppDetailActivity.this));
                        mainIntent.putExtra("token", jsonObj.getString("token"));
                        mainIntent.putExtra("src", "v");
                        checkUpAddressUtil.openApp(AppDetailActivity.this, mainIntent, "system", squareId);
                    } else {
                        UIHelper.showToast(AppDetailActivity.this, "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                    }
                } catch (Exception e) {
                    UIHelper.showToast(AppDetailActivity.this, "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                }
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with repeat count 0, cancels any running download and closes the
        // page with the same slide animation as the back button. Other keys return false and are
        // not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (downLoadTask != null) {
                downLoadTask.onCancelled();
            }
            AppDetailActivity.this.finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides from here down only wrap the super calls in the tracing
        // library's begin/end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(AppDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AppDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AppDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AppDetailActivity.class.getName());
        super.onStop();
    }
}
