/*
 * Runs a searchable list of work applications: typing in the search layout either reloads saved
 * history (empty text) or clears the list and asks the presenter to search, which calls back
 * showApps to fill the shared appList and remember FTP connection details. Tapping a row opens the
 * app's detail screen, while tapping its button opens, installs, downloads or follows the app
 * depending on its name, type, install state and follow flag. Downloads run in DownLoadAsync,
 * which sends progress through progressHandler to the dialog built by showDownloadDialog and, on
 * success, hands the file to openDownloadedApk. Follow changes run in GetAppAttendTask and are
 * broadcast on EventBus, whose events this activity also receives between onCreate and onDestroy.
 */
package com.bramero.vwechat.work.search.view.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.presenter.WorkAppSearchPresenter;
import com.bramero.vwechat.work.search.presenter.impl.WorkAppSearchPresenterImpl;
import com.bramero.vwechat.work.search.view.WorkAppSearchView;
import com.bramero.vwechat.work.until.WorkApputils;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view for both the app-search presenter and the history presenter; their callbacks
 * share one ListView and swap its adapter between search results and history entries.
 */
@NBSInstrumented
public class AppSearchActivity extends BaseActivity implements
        WorkAppSearchView, SearchHistoryView {

    /**
     * Launch modes travel as an int extra; only equality with MODE_FOCUS_SEARCH is tested, so any
     * other value behaves like the default.
     */
    private static int MODE_DEFAULT = 0x0010;
    private static int MODE_FOCUS_SEARCH = 0x0020;
    /**
     * Extra key written by launch and launchFocused and read back in onCreate.
     */
    private static String MODE_EXTRA_KEY = "SEARCHMODE";

    private ListView listView;

    private CommonSearchLayout searchLayout;
    private EditText searchEdit;
    private LinearLayout backLayout;

    private AppSearchListAdapter adapter;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter sees
     * every change, and the positions given to the click listeners index into it.
     */
    private ArrayList<CollectionAppDTO> appList = new ArrayList<>();

    /**
     * Download target: before a download only ftpUrl and packageName are copied into it from the
     * tapped row, and both the background task and openDownloadedApk derive the local file name
     * from that ftpUrl. It is never reassigned here.
     */
    private CollectionAppDTO selectedApp = new CollectionAppDTO();
    private WorkAppSearchPresenter presenter;
    private LoadingDialog mLoadingDialog;

    private Dialog downloadDialog;

    private DownLoadAsync downloadTask;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView remoteSizeText;
    private DecimalFormat sizeFormat;

    /**
     * Start empty and are replaced on each non-empty showApps; they are forwarded to the detail
     * screen only for type 1 apps.
     */
    private String ftpPwd = "", ftpUser = "", ftpIp = "", ftpPort = "";

    /**
     * Set from the intent in onCreate before initView reads it.
     */
    private int searchMode = MODE_DEFAULT;
    /**
     * Created during construction and also given to the search layout as its search listener;
     * start is called in onCreate once the list exists, since it may answer through showHistory.
     */
    private SearchWithHistoryPresenter historyPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_work_app");

    /**
     * Clicked history rows come from the strings passed to showHistory, so the cast to
     * CharSequence holds; the chosen entry is written back into the search field.
     */
    private SearchHistoryListAdpter historyAdapter = new SearchHistoryListAdpter(new OnItemClick() {
        @Override
        public void onItemClick(Object obj) {
            searchLayout.setText((CharSequence) obj);
        }
    });


    /**
     * Shared with the results adapter; onSearchTextChanged updates its keyword on every text
     * change so rows highlight the current query.
     */
    private TextViewHighLightUtil highLightUtil = new TextViewHighLightUtil();


    /**
     * Created on the main thread, so messages posted by the FTP downloader from its worker thread
     * are handled on the UI thread. The percentage is downloaded over total times 100, cast to
     * int: 2.5 of 10 gives 25. Needs showDownloadDialog to have set the views and onCreate to have
     * set sizeFormat.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            int currentProgress = (int) (obj.downloadedSize / obj.totalSize * 100.0);
            progressBar.setProgress(currentProgress);
            percentText.setText(sizeFormat.format(obj.downloadedSize) + "M/");
            remoteSizeText.setText(sizeFormat.format(obj.totalSize) + "M");
            // The dialog closes once progress reaches exactly 100; onPostExecute also dismisses it
            // for any result.
            if (100 == currentProgress && downloadDialog != null) {
                downloadDialog.dismiss();
            }
        }
    };

    /**
     * Requires an SD card path; the dialog is shown before the task starts so its views exist
     * before any progress message arrives.
     */
    private void startDownload() {

        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(AppSearchActivity.this, R.string.sd_null);
        } else {
            showDownloadDialog();
            downloadTask = new DownLoadAsync();
            downloadTask.execute();
        }
    }

    /**
     * Rebuilds the same local path that doInBackground wrote to: for an ftpUrl of "pkg/demo.apk"
     * the file is "demo.apk" inside the ApplicationPreset folder, then it is handed to the system
     * installer.
     */
    private void openDownloadedApk() {

        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(AppSearchActivity.this, R.string.sd_null);
        } else {
            String path = Constant.myApplicationPath
                    + "ApplicationPreset";
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                // If the folder cannot be created a toast is shown and no install is attempted.
                boolean ret = fileDir.mkdirs();
                if (!ret) {
                    UIHelper.showToast(AppSearchActivity.this, "文件不存在");
                    return;
                }
            }
            String fileName = "";
            if (selectedApp != null) {
                fileName = selectedApp.getFtpUrl();
                if (fileName != null && fileName.contains("/")) {
                    int i = fileName.lastIndexOf("/");
                    fileName = fileName.substring(i + 1);
                }
            }
            File file = new File(fileDir.getAbsolutePath() + "/" + fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(file.toString()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // On API 26 and later, without permission to install packages, the user is
                    // sent to the settings page and the install is not started; the user has to
                    // trigger it again afterwards.
                    if (Build.VERSION.SDK_INT >= 26 && !ctx.getPackageManager()
                            .canRequestPackageInstalls()) {
                        openUnknownSourcesSettings(ctx);
                        return;
                    }
                } else {
                    intent.setDataAndType(Uri.parse("file://" + file.toString()),
                            "application/vnd.android.package-archive");

                }
                // Any failure here, including a path the FileProvider cannot map or no activity
                // for the intent, ends in the catch with an install-failed toast.
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showToast(AppSearchActivity.this, "安装失败");
            }
        }
    }


    // generate download dialog
    private void showDownloadDialog() {


        // Child views are looked up after show() and kept in fields, because progressHandler
        // writes to them on every progress message.
        downloadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
        downloadDialog.show();
        View dialogRoot = downloadDialog.getWindow().getDecorView();
        progressBar = (ProgressBar) dialogRoot.findViewById(R.id.progresssBar_id);
        percentText = (TextView) dialogRoot.findViewById(R.id.down_percent_value);
        remoteSizeText = (TextView) dialogRoot.findViewById(R.id.down_remote_value);

        // Cancelling the dialog sets the application's isBack flag and calls the task's
        // onCancelled, which disconnects the downloader and cancels the task.
        downloadDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (downloadTask != null) {
                            VWeChatApplication.getInstance().isBack = true;
                            downloadTask.onCancelled();
                        }

                    }
                });

    }


    private void initView() {
        // Request focus first so the search box is the active input when the delayed keyboard
        // message arrives.
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        searchLayout.requestFocus();
        //加一个历史记录的监听器
        searchLayout.setSearchListener(historyPresenter);
        searchLayout.setSearchAction(CommonSearchLayout.SEARCH_ON_ACTION);
        mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中.....", "", true);
        listView = (ListView) findViewById(R.id.lv_search_app);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.ll_topimback);
        // The back area clears the edit text and hides the keyboard before finishing.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing instrumentation brackets the click handling; keep new logic between the
                // enter and exit calls.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                searchEdit.setText("");
                hideKeyboard(searchEdit);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        adapter = new AppSearchListAdapter(this, appList);
        // A row tap records the current query in history, then opens the detail screen with id and
        // name; type 1 apps also get the FTP details and package name. The app is set as the
        // detail screen's current app before it starts.
        adapter.setOnItemClickListener(new AppSearchListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                historyPresenter.record();
                CollectionAppDTO appDTO = appList.get(position);
                VWeChatApplication.getInstance().exit();
                Intent intent = new Intent(AppSearchActivity.this, AppDetailActivity.class);
                intent.putExtra("appId", appDTO.getId());
                intent.putExtra("app_name", appDTO.getName());
                if (appDTO.getType() == 1) {
                    intent.putExtra("FTP_INFO_IP", ftpIp);
                    intent.putExtra("FTP_INFO_PORT", ftpPort);
                    intent.putExtra("FTP_INFO_USER", ftpUser);
                    intent.putExtra("FTP_INFO_PWD", ftpPwd);
                    intent.putExtra("FtpUrl", appDTO.getFtpUrl());
                    intent.putExtra("PackageName", appDTO.getPackageName());
                }
                AppDetailActivity.setCurrentApp(appDTO);
                startActivity(intent);
            }
        });

        adapter.setOnBtnClickListener(new AppSearchListAdapter.OnBtnClick() {
            @Override
            public void onBtnClick(int position) {
                // The JSON round trip makes a separate copy for GetAppAttendTask to modify;
                // updateAttendState later copies its new flag back into the matching list rows by
                // id.
                final CollectionAppDTO jsonobject = JSON.parseObject(JSON.toJSONString(appList.get(position)), CollectionAppDTO.class);
                CollectionAppDTO appDTO = appList.get(position);
                // These two app names bypass the type-based handling and go through the meeting
                // token flow with a loading dialog.
                if ("云视讯".equals(appDTO.getName())||"视频会议".equals(appDTO.getName())) {
                    showLoadingDialog();
                    // Token callbacks are handled through runOnUiThread, so each branch dismisses
                    // the loading dialog and shows toasts on the UI thread.
                    MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
                        @Override
                        public void onFailure(final String errorMsg) {
                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppSearchActivity.this.dismissLoadingDialog();
                                    // Exactly these two error codes produce the
                                    // contact-administrator message; any other error shows the
                                    // timeout message.
                                    if ("-1026".equals(errorMsg) || "-1005".equals(errorMsg)) {
                                        Toast.makeText(ctx,"请联系企业管理员开通该功能使用权限！",Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(ctx, "连接超时，请重试！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // The response is cast to a fastjson JSONObject; a missing or empty
                            // token takes the else branch, which shows the contact-administrator
                            // message.
                            JSONObject data = (JSONObject) response;
                            final String token = data.getString("token");
                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (token != null && token.length() > 0) {
                                        // After the token is set, failure dismisses the dialog
                                        // with either the administrator message for the same two
                                        // codes or the raw error text; success dismisses it and
                                        // starts the meeting screen.
                                        VideoMeetingUtil.getInstance().setToken(token, ctx, new VideoMeetingUtil.initListener() {
                                            @Override
                                            public void onFailed(final String error) {
                                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppSearchActivity.this.dismissLoadingDialog();
                                                        if ("-1026".equals(error) || "-1005".equals(error)) {
                                                            Toast.makeText(ctx,"请联系企业管理员开通该功能使用权限！",Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onSuccess() {
                                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppSearchActivity.this.dismissLoadingDialog();
                                                    }
                                                });

                                                Intent intent = new Intent(ctx, VideoMainActivity.class);
                                                ctx.startActivity(intent);
                                            }
                                        });
                                    } else {
                                        AppSearchActivity.this.dismissLoadingDialog();
                                        Toast.makeText(ctx,"请联系企业管理员开通该功能使用权限！",Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                        }
                    });
                } else {
                    // Type 1 apps are native packages: an installed package is opened, a cached
                    // APK is handed to the installer, and otherwise the app is fetched through the
                    // browser or the FTP download.
                    if (appDTO.getType() == 1) {
                        if (AppUtils.isInstalled(AppSearchActivity.this,
                                appDTO.getPackageName())) {// 判断app是否安装
                            presenter.openApp(appDTO, ctx);
                        } else if (WorkApputils.init().getApkPath(appDTO) != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    // Same installer hand-off as openDownloadedApk, but the file
                                    // path comes from the cached APK path instead of selectedApp.
                                    Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(WorkApputils.init().getApkPath(appDTO)));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    if (Build.VERSION.SDK_INT >= 26 && !ctx.getPackageManager()
                                            .canRequestPackageInstalls()) {
                                        openUnknownSourcesSettings(ctx);
                                        return;
                                    }
                                } else {
                                    intent.setDataAndType(Uri.parse("file://" + WorkApputils.init().getApkPath(appDTO)),
                                            "application/vnd.android.package-archive");

                                }
                                ctx.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                UIHelper.showToast(AppSearchActivity.this, "安装失败");
                            }
                        } else {
                            // Apps whose name contains this text are fetched through the browser
                            // page instead of FTP.
                            if (appDTO.getName().contains("和对讲")) {
                                openBrowserForDownload();
                            } else {
                                // Only these two fields are copied, because the download task and
                                // openDownloadedApk read selectedApp instead of the row.
                                selectedApp.setFtpUrl(appDTO.getFtpUrl());
                                selectedApp.setPackageName(appDTO.getPackageName());
                                checkNetworkAndDownload();
                            }


                        }
                    } else if (appDTO.getType() == 2) {
                        // Types 2 and 3 open directly when already followed (isAttend 1);
                        // otherwise a follow request runs on the shared executor with the copied
                        // app.
                        if (appDTO.getIsAttend() == 1) {
                            presenter.openApp(appDTO, ctx);
                        } else {
                                new GetAppAttendTask(jsonobject).executeOnExecutor(HomeTabHostAcitivity.executor);

                        }

                    } else if (appDTO.getType() == 3) {
                        if (appDTO.getIsAttend() == 1) {
                            presenter.openApp(appDTO, ctx);
                        } else {
                                new GetAppAttendTask(jsonobject).executeOnExecutor(HomeTabHostAcitivity.executor);

                        }
                    }
                }
            }
        });

        //绑定高亮规则
        adapter.setHighlightUtil(highLightUtil);
        listView.setAdapter(adapter);
        // The presenter is created after the adapter is attached, so results it delivers through
        // showApps always have an adapter to fill.
        presenter = new WorkAppSearchPresenterImpl(this);
        //如果是 直接显示聚焦状态
        if (searchMode == MODE_FOCUS_SEARCH) {
            searchLayout.showFocusedState();
        }
        //延迟聚焦搜索框并弹出软键盘
        refreshHandler.sendMessageDelayed(new Message(), 500);
    }

    /**
     * Runs on the main thread; any message it receives only shows the keyboard.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showKeyboard(searchLayout);
        }
    };

    /**
     * No connection returns silently; Wi-Fi downloads at once; on a mobile network a
     * non-cancellable dialog names the network and downloads only after confirmation, while the
     * negative button does nothing.
     */
    public void checkNetworkAndDownload() {

        if (!NetworkUtils.isConnected(this)) {
            return;
        } else if (NetworkUtils.isWifi(this)) {
            startDownload();
        } else {
            String networkName = NetworkUtils.getMobileNetworkName(this);
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(AppSearchActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("您当前网络为" + networkName + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * Opens the download page in a browser chosen by the user, adding NEW_TASK; when no activity
     * can handle the URL a toast asks the user to get a browser.
     */
    public void openBrowserForDownload() {
        Intent appIntent = new Intent();
        appIntent.setAction("android.intent.action.VIEW");
        appIntent.setData(Uri
                .parse("https://poc.example/downloads.html?appType=apkPer"));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (appIntent
                .resolveActivity(getPackageManager()) != null) {
            appIntent.resolveActivity(getPackageManager());
            startActivity(Intent.createChooser(appIntent,
                    "请选择浏览器"));
        } else {
            Toast.makeText(this, "请下载浏览器",
                    Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public String getSearchText() {
        return searchLayout.getText().toString();
    }

    /**
     * Wrapped in runOnUiThread so the presenter may report loading from any thread; hideLoading
     * does the same and only dismisses a dialog that is showing.
     */
    @Override
    public void onLoadingStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Order matters: searchMode is read before initView uses it, history starts after the list
     * exists, and sizeFormat and cache must be set before any download progress or follow task
     * uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AppSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);
        searchMode = getIntent().getIntExtra(MODE_EXTRA_KEY, MODE_DEFAULT);
        initView();
        historyPresenter.start();
        // Formats sizes with at most two decimals and no trailing zeros, for example 3.5 as "3.5"
        // and 12.0 as "12".
        sizeFormat = new DecimalFormat("###.##");
        cache = ACache.get(this);
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 退出
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register in onCreate so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives follow-state events, including those posted by this activity's own
     * GetAppAttendTask, and copies the new flag into the matching row.
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(AppStoreEvent event) {
        if (event != null) {
            AppSearchActivity.this.updateAttendById(event.getAppId(), event.getAttend());
        }
    }

    /**
     * The old results are cleared and redrawn before the request, so stale rows are not shown
     * while the search runs.
     */
    private void doSearch(String keyword) {
        appList.clear();
        adapter.notifyDataSetChanged();
        presenter.search(keyword);
    }

    /**
     * 打开安装未知来源应用权限设置界面
     * @param context the context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context context)
    {
        // The package: URI opens the install-permission page for this app itself.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty query ends and restarts the history presenter, which reloads history; any other
     * text is trimmed before searching, so "  mail " searches "mail".
     */
    @Override
    public void onSearchTextChanged(String text) {
        //将关键词赋值给高亮机制
        highLightUtil.setKeyword(text);
        if (StringUtils.isEmpty(text)) {
            historyPresenter.end();
            historyPresenter.start();
        } else {
            doSearch(text.trim());
        }

    }

    /**
     * Swaps the single ListView to the history adapter with no dividers; showApps swaps the
     * results adapter back.
     */
    @Override
    public void showHistory(List<String> history) {
        historyAdapter.setData(history);
        this.listView.setDividerHeight(0);
        this.listView.setAdapter(historyAdapter);
    }

    //聚焦搜索
    public static void launchFocused(Context ctx) {
        Intent intent = new Intent(ctx, AppSearchActivity.class);
        intent.putExtra(MODE_EXTRA_KEY, MODE_FOCUS_SEARCH);
        ctx.startActivity(intent);
    }

    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, AppSearchActivity.class);
        intent.putExtra(MODE_EXTRA_KEY, MODE_DEFAULT);
        ctx.startActivity(intent);
    }

    /**
     * The keyboard is hidden only when the input method manager reports it is active.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

    }

    /**
     * Focus is requested before toggling so the keyboard attaches to the search layout.
     */
    private void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Updates every row with the same id, not just the first, then redraws the list.
     */
    private void updateAttendState(CollectionAppDTO app) {
        for (CollectionAppDTO appDTO : appList) {
            if (appDTO.getId().equals(app.getId())) {
                appDTO.setIsAttend(app.getIsAttend());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores empty ids and an isAttend of -1, stops at the first matching row, and redraws the
     * list in every case.
     */
    private void updateAttendById(String appId, int isAttend) {
        if (StringUtils.isNotEmpty(appId) && isAttend != -1) {
            for (CollectionAppDTO appDTO : appList) {
                if (appId.equals(appDTO.getId())) {
                    appDTO.setIsAttend(isAttend);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty result only shows a toast; the list is already empty because doSearch cleared it,
     * and the FTP details keep their previous values.
     */
    @Override
    public void showApps(List<CollectionAppDTO> apps, String pwd, String usr, String ip, String port) {
        if (apps.size() == 0) {
            Toast.makeText(VWeChatApplication.getApplication(), "暂无结果", Toast.LENGTH_SHORT).show();
        } else {
            appList.clear();
            appList.addAll(apps);
            // The results adapter is re-attached because showHistory may have replaced it.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            this.ftpPwd = pwd;
            this.ftpUser = usr;
            this.ftpIp = ip;
            this.ftpPort = port;
        }
    }

    /**
     * Required by the view interface; it does nothing here.
     */
    @Override
    public void clear() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The lifecycle overrides only wrap the superclass calls with tracing instrumentation hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AppSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AppSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AppSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AppSearchActivity.class.getName());
        super.onStop();
    }


    /**
     * Download apk async task
     */
    private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {
        /**
         * Each task owns its own FTP downloader, which reports progress through progressHandler.
         */
        ContinueFTP downloader = new ContinueFTP(progressHandler);

        /**
         * Three outcomes open the installer: a local file already at least as large as the remote
         * one, a resumed download that succeeded, and a new download that succeeded. A null
         * result, as when the folder cannot be created, only closes the dialog.
         */
        @Override
        protected void onPostExecute(DownloadStatus result) {

            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }

            if (result != null) {
                if (result == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToast(AppSearchActivity.this, "远程文件不存在");
                } else if (result == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToast(AppSearchActivity.this, "本地已经存在此文件");
                    openDownloadedApk();
                } else if (result == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToast(AppSearchActivity.this, "断点续传下载成功");
                    openDownloadedApk();
                } else if (result == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToast(AppSearchActivity.this, "断点续传下载失败");
                } else if (result == DownloadStatus.Download_New_Success) {
                    UIHelper.showToast(AppSearchActivity.this, "下载成功");
                    openDownloadedApk();
                } else if (result == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToast(AppSearchActivity.this, "下载失败");
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Called from the dialog's cancel listener: the FTP connection is closed with IOException
         * ignored, then the task is cancelled with interruption.
         */
        @Override
        protected void onCancelled() {
            try {
                downloader.disconnect();

            } catch (IOException e) {

            }
            cancel(true);
        }

        /**
         * The remote address is URLConnect's base URL plus ftpUrl, and the local file is its last
         * path segment in ApplicationPreset: ftpUrl "pkg/demo.apk" downloads base + "pkg/demo.apk"
         * to ".../ApplicationPreset/demo.apk". Any exception is reported as Download_New_Failed.
         */
        @Override
        protected DownloadStatus doInBackground(Object... arg0) {
            DownloadStatus result = null;
            try {
                String path = Constant.myApplicationPath
                        + "ApplicationPreset";
                File fileDir = new File(path);
                if (!fileDir.exists()) {
                    boolean ret = fileDir.mkdirs();
                    if (!ret) {
                        return result;
                    }
                }
                String fileName = "";
                String str = "";
                if (selectedApp != null) {
                    fileName = selectedApp.getFtpUrl();
                    if (fileName != null && fileName.contains("/")) {
                        int i = fileName.lastIndexOf("/");
                        fileName = fileName.substring(i + 1);
                    }
                    str = URLConnect.getUrl(getApplication())
                            + selectedApp.getFtpUrl();
                }
                File file = new File(fileDir.getAbsolutePath() + "/"
                        + fileName);

                result = downloader.download(str,
                        file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                result = DownloadStatus.Download_New_Failed;
            }
            return result;
        }

    }

    /**
     * Sends a request to flip the app's follow state, then updates local state, caches and list
     * and broadcasts the result.
     */
    class GetAppAttendTask extends AsyncTask<String, Integer, String> {

        /**
         * A copy of the row made with the JSON round trip in the button handler, so list rows
         * change only through updateAttendState.
         */
        CollectionAppDTO appDto;

        public GetAppAttendTask(CollectionAppDTO appDto) {
            this.appDto = appDto;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap requestBody = new HashMap();
            requestBody.put("userId", LoginUtil.getMemberID());
            // optType is the opposite of the current state: a followed app (isAttend 1) sends "0",
            // any other value sends "1".
            requestBody.put("optType", appDto.getIsAttend() == 1 ? "0" : "1");
            requestBody.put("appId", appDto.getId());

            String result = "";
            if (appDto.getPreset() == 1) {
                result = HttpUtil.getInstance().requestAES(requestBody,
                        "1902");
            } else {
                result = HttpUtil.getInstance().requestAES(requestBody,
                        "1902");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Success needs response_code "0000"; a response that cannot be parsed or has no
                // object lands in the catch and shows the failure toast.
                JSONObject obj = JSON.parseObject(result);
                String resCode = obj.getString("response_code");
                if (TextUtils.equals("0000", resCode)) {
                    Toast.makeText(AppSearchActivity.this.ctx, "操作成功", Toast.LENGTH_SHORT).show();
                    hideLoading();
                    // Unfollowing sets the flag to 0, drops the id + "_SN" cache entry for type 3
                    // and removes the stored object; following sets it to 1 and saves it.
                    if (appDto.getIsAttend() == 1) {
                        //取关应用之后将缓存删除
                        appDto.setIsAttend(0);
                        if (appDto.getType() == 3) {
                            cache.remove(appDto.getId() + "_SN");
                        }
                        SNManage.getInstance().removeSNObject(appDto);
                    } else {
                        appDto.setIsAttend(1);
                        if (appDto.getType() == 3) {
                            // For type 3 the squareMenuInfo from response_body is cached under id
                            // + "_SN" and set on the app; a missing body stores null.
                            JSONObject o = JSON.parseObject(obj.getString("response_body"));
                            String snServer = o == null ? null : o.getString("squareMenuInfo");
                            cache.put(appDto.getId() + "_SN", snServer);
                            appDto.setSquareMenuVos(snServer);
                        }

                        SNManage.getInstance().savaSNObject(appDto);

                    }
                    // Copies the new flag from the copy into the visible list rows.
                    updateAttendState(appDto);
                } else {
                    Toast.makeText(AppSearchActivity.this.ctx, "操作失败", Toast.LENGTH_SHORT).show();
                }
                // Both events are posted on success and on failure; after a failure AppStoreEvent
                // carries the unchanged flag, so listeners, this activity included, restore the
                // previous state.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(appDto.getId(), appDto.getIsAttend()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AppSearchActivity.this.ctx, "操作失败", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(appDto.getId(), appDto.getIsAttend()));
            }
        }
    }

    /**
     * Set in onCreate and used by GetAppAttendTask for the type 3 menu entries.
     */
    protected ACache cache;

}
