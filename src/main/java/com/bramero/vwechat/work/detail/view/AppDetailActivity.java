/*
 * Shows one workbench app's details: icon, name, type, description, up to four preview images, and
 * an action button whose label and effect depend on app type, install state and follow state. The
 * app record lives in a static field that setCurrentApp fills. onCreate builds the presenter with
 * that record, binds the views, then asks the presenter to load details by the "appId" extra. The
 * presenter drives the rest through the WorkApplicationView callbacks: onDetailLoaded replaces the
 * record and renders it, and other callbacks handle the download dialog, progress, follow icon,
 * button text and toasts. AppManageReceive is registered in onCreate and unregistered in
 * onDestroy; once startDownload adds the app to it, its callback re-runs refreshDetail.
 */
package com.bramero.vwechat.work.detail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workplatform.PicDetailViewActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.CommentAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.AppDetailInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.BaseTools;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.bramero.vwechat.view.AutoListView;
import com.bramero.vwechat.view.ColumnHorizontalScrollView;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.detail.presenter.WorkApplicationPresenter;
import com.bramero.vwechat.work.detail.presenter.WorkApplicationPresenterImpl;
import com.bramero.vwechat.work.until.WorkApputils;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * APP详情
 */
@NBSInstrumented
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, WorkApplicationView {

    /**
     * Static, so it is shared by every instance. setCurrentApp and onDetailLoaded write it,
     * onCreate hands its value to the presenter, and onDestroy sets it to null. refreshDetail and
     * loadPreviewImages read it without a null check, so it must be set before they run.
     */
    private static CollectionAppDTO currentApp=null;
    private Context ctx = AppDetailActivity.this;

    /**
     * Static list rebuilt by loadPreviewImages and passed whole to PicDetailViewActivity as the
     * "urls" extra. Each preview view's id equals its index here.
     */
    protected static ArrayList<String> previewUrls = new ArrayList<>();
    protected ACache cache;
    /**
     * Pixel width from BaseTools, set in initView before refreshColumn passes it to the column.
     */
    private int screenWidth = 0;

    private ScrollView scrollView;
    private TextView titleView;

    // title右侧的关注按钮
    private LinearLayout rightIconLayout;

    // App预览相关
    private LinearLayout imageContainer;
    private ColumnHorizontalScrollView columnScrollView;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private RelativeLayout columnLayout;

    // App评论相关
    private AutoListView commentList;
    private CommentAdapter commentAdapter;
    private ArrayList<String> commentData;

    // 下载进度条
    private Dialog downloadDialog;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView remoteSizeView;

    private SquareInfoDTO squareInfo = new SquareInfoDTO();

    /**
     * Uses the default locale's pattern to format megabyte amounts in updateDownloadProgress; with
     * a typical "#,##0.###" pattern, 12.3456 shows as 12.346.
     */
    private DecimalFormat sizeFormat = new DecimalFormat();
    private String appId;

    /**
     * The "flag" extra; the value "1" hides the follow icon at start.
     */
    private String flag;

    /**
     * Four placeholders: indexes 0 to 2 match app types 1 to 3, and index 3 is used for preview
     * images.
     */
    private Drawable[] defaultDrawables;

    private ImageView appIconView;
    private TextView appNameView;
    private TextView appTypeView;
    private Button startButton;
    private TextView detailView;
    private LinearLayout imageLayout;
    private WorkApplicationPresenter presenter;
    private AppManageReceive appManageReceive;

    /**
     * Empties the image row and hands the screen width, row, edge shades and wrapper layout to the
     * column view. The fields are set only in initView, so it must run after initView, as onCreate
     * does.
     */
    private void refreshColumn() {
        imageContainer.removeAllViews();
        columnScrollView.initParams(AppDetailActivity.this, screenWidth, imageContainer, shadeLeft, shadeRight, columnLayout);
    }

    /**
     * Renders currentApp into the header views and the start button. It runs from onDetailLoaded
     * on the UI thread and from the AppManageReceive callback added in startDownload.
     */
    private void refreshDetail() {
        // The logo name becomes a full URL through URLConnect.
        String iconUrl = URLConnect.createNewFileUrl(currentApp.getLogo());
        // The type must be 1 to 3 to pick its own default icon; for example, type 2 uses index 1,
        // work_default_2. Type 4 gets the preview placeholder. Types of 0 or less, or 5 and up,
        // get no placeholder.
        int type = currentApp.getType();
        Drawable def = (type >= 1 && type <= defaultDrawables.length) ? defaultDrawables[type - 1] : null;
        // A Glide failure is only logged, so the name, follow icon, type and description are still
        // filled.
        try {
            Glide.with(ctx)
                    .load(iconUrl)
                    .placeholder(def)
                    .error(def)
                    .crossFade()
                    .transform(new GlideCircleTransform(ctx))
                    .into(appIconView);
        }catch (Exception e){
            e.printStackTrace();
        }
        appNameView.setText(currentApp.getName());

        //控制右上角的关注按钮显示
        if (WorkBeachModelImpl.isFunction(currentApp.getId())){
            rightIconLayout.setVisibility(View.GONE);
        }else {
            if (currentApp.getIsAttend() == 1) {
                rightIconLayout.setVisibility(View.VISIBLE);
            } else {
                rightIconLayout.setVisibility(View.GONE);
            }
        }
        // Type 1 labels the button 打开 if installed, else 安装 if getApkPath returns a path, else 下载;
        // for example, not installed with a stored apk gives 安装. Types 2 and 3 show 打开 when
        // followed and 关注 otherwise. Only type 1 sets the button visible, and other types change
        // only the type text.
        switch (currentApp.getType()) {
            case 1:
                appTypeView.setText("apk");
                if (AppUtils.isInstalled(this, currentApp.getPackageName())) {
                    startButton.setText("打开");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                } else if (WorkApputils.init().getApkPath(currentApp)!=null) {
                    startButton.setText("安装");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                } else {
                    startButton.setText("下载");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                }
                startButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                appTypeView.setText("h5");
                if (currentApp.getIsAttend() == 1) {
                    startButton.setText("打开");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                } else {
                    startButton.setText("关注");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                }
                break;
            case 3:
                appTypeView.setText("service");
                if (currentApp.getIsAttend() == 1) {
                    startButton.setText("打开");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                } else {
                    startButton.setText("关注");
                    startButton.setTextColor(getResources().getColor(R.color.white));
                    startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
                }
                break;
            default:
                appTypeView.setText("未知");
                break;
        }
        detailView.setText(currentApp.getDescription());
    }

    /**
     * Rebuilds previewUrls from the four image fields and skips the empty ones, so order is kept
     * but gaps close up. For example, if only images 1 and 3 are set, the list holds two URLs at
     * indexes 0 and 1. When all four are empty the section is hidden and nothing is added.
     */
    private void loadPreviewImages() {

        previewUrls.clear();

        if (TextUtils.isEmpty(currentApp.getPublicImage1()) && TextUtils.isEmpty(currentApp.getPublicImage2())
                &&  TextUtils.isEmpty(currentApp.getPublicImage3())  && TextUtils.isEmpty(currentApp.getPublicImage4())) {
            imageLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(currentApp.getPublicImage1())){
            // Each URL is the prefix URLConnect.getWorkNewFileUrl picks for that name, followed by
            // the name itself.
            previewUrls.add(URLConnect.getWorkNewFileUrl(this,currentApp.getPublicImage1())+currentApp.getPublicImage1());
        }
        if (!TextUtils.isEmpty(currentApp.getPublicImage2())){
            previewUrls.add(URLConnect.getWorkNewFileUrl(this,currentApp.getPublicImage2())+currentApp.getPublicImage2());
        }
        if (!TextUtils.isEmpty(currentApp.getPublicImage3())){
            previewUrls.add(URLConnect.getWorkNewFileUrl(this,currentApp.getPublicImage3())+currentApp.getPublicImage3());
        }
        if (!TextUtils.isEmpty(currentApp.getPublicImage4())){
            previewUrls.add(URLConnect.getWorkNewFileUrl(this,currentApp.getPublicImage4())+currentApp.getPublicImage4());
        }

        for (int i = 0; i < previewUrls.size(); i++) {
            LinearLayout.LayoutParams params;
            // Every preview has a fixed 640 by 960 pixel size, with 5 pixel side and 10 pixel top
            // and bottom margins.
            params = new LinearLayout.LayoutParams(640,960);
            params.setMargins(5, 10, 5, 10);
            final ImageView imageView = new ImageView(this);
            String url = previewUrls.get(i);
            // The intro placeholder shows until ImageLoaderUtil fills the view; an empty URL keeps
            // the placeholder.
            imageView.setImageDrawable(defaultDrawables[3]);
            if (StringUtils.isNotEmpty(url)) {
                ImageLoaderUtil.displayImage(url, imageView);
            }
            // The id is the list index, so the click handler can pass it as "index" and the viewer
            // opens at that picture.
            imageView.setId(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    startActivity(new Intent(AppDetailActivity.this, PicDetailViewActivity.class)
                                    .putExtra("index", imageView.getId())
                                    .putStringArrayListExtra("urls", previewUrls));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Each view is inserted at position i of the row.
            imageContainer.addView(imageView, i, params);
        }
    }

    /**
     * Loads the placeholder drawables first, because refreshDetail and loadPreviewImages index
     * into them. It reads rightIconLayout and calls the presenter, so it must follow initView and
     * the presenter's creation. With no extras or no "appId", no detail load starts.
     */
    private void initData() {

        defaultDrawables = new Drawable[4];
        Resources res = getResources();
        defaultDrawables[0] = res.getDrawable(R.drawable.work_default_1);
        defaultDrawables[1] = res.getDrawable(R.drawable.work_default_2);
        defaultDrawables[2] = res.getDrawable(R.drawable.work_default_3);
        defaultDrawables[3] = res.getDrawable(R.drawable.app_default_detail_intro);

        if (getIntent().getExtras() != null) {
            appId = getIntent().getExtras().getString("appId");
            flag = getIntent().getExtras().getString("flag");
            if ("1".equals(flag)) {
                // INVISIBLE still keeps the icon's space in the title bar.
                rightIconLayout.setVisibility(View.INVISIBLE);
            }

            if (appId!= null){
                presenter.loadAppDetail(appId);
            }
        }
    }

    /**
     * Binds views and sets listeners. It needs setContentView to have run, because every field
     * here comes from findViewById.
     */
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.sv_app_detail);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText("应用详情");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        appIconView=(ImageView)findViewById(R.id.iv_app);
        appNameView=(TextView)findViewById(R.id.tv_app_name);
        appTypeView=(TextView)findViewById(R.id.tv_app_type);
        startButton=(Button)findViewById(R.id.btn_start_app);
        startButton.setOnClickListener(this);
        detailView=(TextView)findViewById(R.id.tv_app_detail);

        rightIconLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        rightIconLayout.setOnClickListener(this);
        // Starts invisible; refreshDetail, showRightIcon or hideRightIcon later decide whether it
        // shows.
        rightIconLayout.setVisibility(View.INVISIBLE);

        screenWidth = BaseTools.getScreenWidth(this);

        // Screen Shot Column
        imageContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);

        // App评论
        commentList = (AutoListView) findViewById(R.id.alv_comment);
        commentData = new ArrayList<>();
        // Two empty strings give the comment adapter two rows.
        for (int i = 0; i < 2; i++) {
            commentData.add("");
        }
        commentAdapter = new CommentAdapter(this, commentData);
        commentList.setAdapter(commentAdapter);
        imageLayout=(LinearLayout)findViewById(R.id.ll_app_detail1);
    }

    /***
     * 开始下载应用
     *
     */
    public void startDownload() {
        // The app is registered before the network check, so the refresh callback is added even
        // when offline. With no connection it returns without a message. On Wi-Fi it downloads at
        // once. On a mobile network a dialog names the network type and downloads only on 确定; 取消
        // does nothing.
        appManageReceive.addEntity(currentApp, new IDataChanged() {
            @Override
            public void onChanged() {
                    refreshDetail();
            }
        });
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        if (NetworkUtils.isWifi(this)) {
                presenter.downloadApp();

        } else {
            String type = NetworkUtils.getMobileNetworkName(this);
            AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("您当前网络为" + type + "，您确定要下载吗?").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                presenter.downloadApp();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }

    }

    /**
     *
     * 跳转浏览器下载
     */
    public void openBrowserDownload() {

        // Opens this fixed page through a chooser titled 请选择浏览器.
        String url = "https://download.example/downloads.html?appType=apkPer";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // If no activity can handle the VIEW intent, a toast asks the user to get a browser
        // instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.resolveActivity(getPackageManager());
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(this, "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismissDownloadDialog() {
        // The dialog exists only after showDownloadDialog, hence the null check; a hidden dialog
        // is left as is.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void showDownloadDialog() {
        // A new dialog is made on each call. The progress views are looked up from its window
        // after show(), and updateDownloadProgress writes to them, so it needs this method called
        // first.
        downloadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
        downloadDialog.show();
        View popView = downloadDialog.getWindow().getDecorView();
        progressBar = (ProgressBar) popView.findViewById(R.id.progresssBar_id);
        percentView = (TextView) popView.findViewById(R.id.down_percent_value);
        remoteSizeView = (TextView) popView.findViewById(R.id.down_remote_value);
        downloadDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel it sets the application's isBack flag, then asks the presenter to stop
                // the download.
                VWeChatApplication.getInstance().isBack = true;
                presenter.cancelDownload();
            }
        });
    }

    @Override
    public void closePage() {
        finish();
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showRightIcon() {
        rightIconLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the launching intent with RESULT_OK, carrying "isAttend" so the caller can update
     * its follow state. When currentApp is null, the extra is left off.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (currentApp != null) {
            intent.putExtra("isAttend", currentApp.getIsAttend());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The start button follows the labels refreshDetail set. Type 1 opens, installs or
        // downloads; types 2 and 3 open when followed and otherwise follow through
        // changeAttention. The title icon asks first, and only 是 calls changeAttention to
        // unfollow.
        switch (view.getId()) {
            case R.id.btn_start_app:
                if (currentApp != null) {
                    if (currentApp.getType() == 1) {
                        if (AppUtils.isInstalled(this, currentApp.getPackageName())) {
                            presenter.openApp(currentApp, ctx);
                        } else {
                            if (WorkApputils.init().getApkPath(currentApp)!=null){
                                Intent intent=new Intent(Intent.ACTION_VIEW);
                                try {
                                    if(Build.VERSION.SDK_INT<24) {
                                        intent.setDataAndType(Uri.parse("file://" + WorkApputils.init().getApkPath(currentApp)), "application/vnd.android.package-archive");
                                        ctx.startActivity(intent);
                                    }else {
                                        Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(WorkApputils.init().getApkPath(currentApp)));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        if (Build.VERSION.SDK_INT >= 26 && !VWeChatApplication.getApplication().getPackageManager().canRequestPackageInstalls()) {
                                            openUnknownSourcesSettings(VWeChatApplication.getApplication());
                                        } else {
                                            ctx.startActivity(intent);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                // With no stored apk, names containing 和对讲 go to the browser page.
                                // Any other app copies its FTP URL and package name into
                                // squareInfo, then startDownload runs.
                                if (currentApp.getName().contains("和对讲")) {
                                    openBrowserDownload();
                                } else {
                                    squareInfo.setFtpUrl(currentApp.getFtpUrl());
                                    squareInfo.setPackageName(currentApp.getPackageName());
                                    startDownload();
                                }
                            }
                        }
                    } else if (currentApp.getType() == 2) {
                        if (currentApp.getIsAttend() == 1) {
                            presenter.openApp(currentApp, ctx);
                        } else {
                            presenter.changeAttention();
                        }

                    } else if (currentApp.getType() == 3) {
                        if (currentApp.getIsAttend() == 1) {
                            presenter.openApp(currentApp, ctx);
                        } else {
                            presenter.changeAttention();
                        }
                    }
                }
                break;
            case R.id.ll_titlebar_ricon:
                // 取消关注
                new MyAlertDialog.Builder(this).setMessage("您是否取消关注?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.changeAttention();
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle arg0) {
        // The presenter gets whatever currentApp holds now, so setCurrentApp must run before
        // launch for it to have the record. initView comes before refreshColumn and initData,
        // which use the bound views.
        NBSTraceEngine.startTracing(AppDetailActivity.class.getName());
        super.onCreate(arg0);
        setContentView(R.layout.activity_app_detail);
        presenter = new WorkApplicationPresenterImpl(this, currentApp);

        initView();
        refreshColumn();
        VWeChatApplication.getInstance().addActivity(this);
        initData();
        cache = ACache.get(this);
        appManageReceive=new AppManageReceive(this);
        appManageReceive.register();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. It also clears the shared currentApp, so a later
        // instance depends on setCurrentApp or onDetailLoaded.
        appManageReceive.unregister();
        super.onDestroy();
        currentApp = null;
        VWeChatApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AppDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void showToast(final String msg) {
        // Hops to the UI thread, so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.showToast(AppDetailActivity.this, msg);
            }
        });
    }

    @Override
    public void setButtonText(String text) {
        // Sets the text directly, so the caller must already be on the UI thread.
        startButton.setText(text);
    }

    @Override
    public void hideRightIcon() {
        rightIconLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * Writes the static record that the next onCreate passes to the presenter.
     */
    public static void setCurrentApp(CollectionAppDTO app){
        AppDetailActivity.currentApp=app;
    }

    @RequiresApi(api = 26)
    private void openUnknownSourcesSettings(Context context) {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onDetailLoaded(AppDetailInfoDTO appDetailInfo,CollectionAppDTO appDTO) {
        // The record is replaced on the calling thread, before the UI work is posted. The posted
        // block then fills the previews and details and shows the scroll view.
        currentApp=appDTO;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPreviewImages();
                refreshDetail();
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateDownloadProgress(int downloaded, double progressTotal, double remoteTotal) {
        // The first value goes to the progress bar. The totals show as, for example, "3.5M/" and
        // "12M".
        progressBar.setProgress(downloaded);
        percentView.setText(sizeFormat.format(progressTotal) + "M/");
        remoteSizeView.setText(sizeFormat.format(remoteTotal) + "M");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AppDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
