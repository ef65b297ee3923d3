/*
 * Presents the app-store list for one label. The constructor builds a WorkAppStoreModelImpl whose
 * listener forwards paging, download, attend and error events to the WorkAppStoreView, and
 * installs a downloaded APK when the model reports its path. openSquareApp launches an installed
 * app; otherwise it registers attendance and either installs a bundled APK or asks the view to
 * download one. openCollectionApp routes by app type, or first fetches a meeting token for two
 * fixed names. The loadingDialog field is shared by openCollectionApp and hideLoadingDialog, so
 * hiding only ever acts on the dialog created by the latest meeting launch.
 */
package com.bramero.vwechat.work.appstore.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.work.appstore.model.WorkAppStoreModel;
import com.bramero.vwechat.work.appstore.model.WorkAppStoreModelImpl;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreView;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.List;

public class WorkAppStorePresenterImpl implements WorkAppStorePresenter {
    private WorkAppStoreModel model;
    private WorkAppStoreView view;
    private LoadingDialog loadingDialog;

    /**
     * labelId goes straight to the model; the presenter keeps no copy of it.
     */
    public WorkAppStorePresenterImpl(int labelId , WorkAppStoreFragment view) {
        this.view = view;
        this.model = new WorkAppStoreModelImpl(labelId, new WorkAppStoreModelImpl.IBusinessListener() {
            @Override
            public void onAppsLoaded(List<SquareInfoDTO> apps, String ftpPassword, String ftpUsername, String ftpPort, String ftpIp) {
                // FTP credentials are written to CommonReq only when all four values are
                // non-empty, so a partial set never reaches putFtpInfo. The view still receives
                // every value, empty or not.
                if (!StringUtils.isEmpty(ftpIp) && !StringUtils.isEmpty(ftpUsername) && !StringUtils.isEmpty(ftpPort) && !StringUtils.isEmpty(ftpPassword)) {
                    CommonReq.getInstance(VWeChatApplication.getApplication().getApplicationContext()).putFtpInfo(ftpIp, ftpPort, ftpUsername, ftpPassword);
                }
                WorkAppStorePresenterImpl.this.view.onAppsLoaded(apps,ftpPassword,ftpUsername,ftpPort,ftpIp);
            }

            @Override
            public void onLoadFinished() {
                WorkAppStorePresenterImpl.this.view.showDownloadDialog();
            }

            @Override
            public void onLoadMore() {
                WorkAppStorePresenterImpl.this.view.clearApps();
            }

            @Override
            public void onListFinished() {

            }

            @Override
            public void onError(String message) {
                WorkAppStorePresenterImpl.this.view.showToast(message);
            }

            @Override
            public void setLoadMoreEnabled(boolean noMoreData) {
                WorkAppStorePresenterImpl.this.view.setNoMoreData(noMoreData);
            }

            @Override
            public void onProgress(int totalLength, double currentLength, double downloadSpeed) {
                WorkAppStorePresenterImpl.this.view.updateDownloadProgress(totalLength, currentLength, downloadSpeed);
            }

            @Override
            public void onStart() {
                WorkAppStorePresenterImpl.this.view.dismissDownloadDialog();
            }

            @Override
            public void onDownloadPath(String apkPath) {
                // 1 is the value Android defines for Intent.FLAG_GRANT_READ_URI_PERMISSION, which
                // lets the installer read the content URI.
                final int grantReadFlag = 1;
                Intent installIntent = new Intent(Intent.ACTION_VIEW);

                try {
                    Uri apkUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(apkPath));
                        installIntent.addFlags(grantReadFlag);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                        // On API 26+ the app needs the user's permission to install packages.
                        // Without it, the unknown-sources settings screen opens and this call
                        // returns before the installer starts, so nothing is installed this time.
                        if (Build.VERSION.SDK_INT >= 26 && !VWeChatApplication.getApp().getPackageManager().canRequestPackageInstalls()) {
                            WorkAppStorePresenterImpl.this.openUnknownSourcesSettings(VWeChatApplication.getApp());
                            return;
                        }
                    } else {
                        apkUri = Uri.parse("file://" + apkPath);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    }

                    // The view is marked for refresh before control passes to the system
                    // installer.
                    view.setNeedRefresh(true);
                    view.getHostActivity().startActivity(installIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAttendChanged(String code, int isAttend) {
                WorkAppStorePresenterImpl.this.view.updateAttendState(code,isAttend);
            }
        });
    }

    /**
     * Stores per-app configuration. Type 3 apps cache their menu list in ACache under the key id +
     * "_SN", so id 42 gives "42_SN". Other types save their parameter list only when paramFlag is
     * not "0". For every type, ServiceNoUtil.removeDeletedSnId and then saveCollectionAppAsChat
     * run afterwards.
     */
    private void saveAppConfig(CollectionAppDTO rapp) {
        if(rapp.getType() == 3){
            ACache.get().put(rapp.getId() + "_SN",rapp.getSquareMenuVos());
        } else {
            if(!rapp.getParamFlag().equals("0")){
                new AppSharedPre(this.view.getHostActivity()).saveApp(rapp.getId(),rapp.getParamList());
            }
        }
        ServiceNoUtil.removeDeletedSnId(rapp.getId(), this.view.getHostActivity());
        ServiceNoUtil.saveCollectionAppAsChat(rapp);
    }

    @Override
    public void openSquareApp(SquareInfoDTO val_data) {
        // SquareInfoDTO is converted to CollectionAppDTO by a fastjson round trip. Only properties
        // whose JSON names match carry over; the rest keep their defaults.
        String jsonString = JSON.toJSONString(val_data);
        CollectionAppDTO rapp = JSON.parseObject(jsonString, CollectionAppDTO.class);
        // Installed packages are opened through SNManage. The browser, bundled-APK and download
        // paths run only when the package is missing.
        if(AppUtils.isInstalled(VWeChatApplication.getApplication(), val_data.getPackageName())){
            SNManage.getInstance().watch(VWeChatApplication.getApplication().getApplicationContext(), rapp);
        } else {
            // Apps whose name contains a fixed substring are sent to a browser download instead of
            // the in-app install flow.
            if (rapp.getName().contains("和对讲")) {
                this.view.openBrowserDownload(rapp);
            } else {
                //立即提交参加接口
                this.view.attendApp(val_data);
                //安装应用
                String apkFilepath = getApkFilePath(val_data);
                // A preset APK found on disk is installed directly, with the same API-level checks
                // as onDownloadPath. Otherwise the view's checkNetworkAndDownload is called.
                if (apkFilepath != null && !StringUtils.isEmpty(apkFilepath)){
                    final int grantReadFlag = 1;
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        Uri apkUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(apkFilepath));
                            installIntent.addFlags(grantReadFlag);
                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            if (Build.VERSION.SDK_INT >= 26 && !VWeChatApplication.getApp().getPackageManager().canRequestPackageInstalls()) {
                                WorkAppStorePresenterImpl.this.openUnknownSourcesSettings(VWeChatApplication.getApp());
                                return;
                            }
                        } else {
                            apkUri = Uri.parse("file://" + apkFilepath);
                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        }
                        view.setNeedRefresh(true);
                        ((WorkAppStoreFragment) view).startActivity(installIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.view.checkNetworkAndDownload();
                }
            }
        }
    }
    /**
     * Opens the system screen where the user allows this package to install unknown apps; the
     * package: URI targets this app's own entry. FLAG_ACTIVITY_NEW_TASK is needed because the
     * callers pass the application context, not an Activity.
     */
    @RequiresApi(26)
    private void openUnknownSourcesSettings(Context context) {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent unknownIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        unknownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(unknownIntent);
    }

    @Override
    public void loadApps(LoadType type) {
        // REFRESH resets the model's paging first, so the following loadNextPage starts over.
        // Every other LoadType just requests the next page.
        switch (type) {
            case REFRESH:
                model.resetPage();
                break;
        }
        model.loadNextPage();
    }

    /**
     * Looks for an APK under Constant.myApplicationPath + "ApplicationPreset" and creates that
     * directory if needed. The file name is the last segment of the DTO's FTP URL, so
     * "a/b/app.apk" gives "app.apk"; a URL with no slash is used whole. The path is returned only
     * when AppUtils.getPackageNameArchive reads a package name from the file. Otherwise, or when
     * the directory cannot be created, the result is null.
     */
    private String getApkFilePath(SquareInfoDTO dto){
        String path = Constant.myApplicationPath + "ApplicationPreset";
        File dir = new File(path);
        if (dir.exists() || dir.mkdirs()) {
            String fileName = "";
            if (dto != null){
                fileName = dto.getFtpUrl();
                if (fileName != null && fileName.contains("/"))
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            File preset = new File(dir.getAbsolutePath() + "/" + fileName);
            if (AppUtils.getPackageNameArchive(view.getHostActivity(), preset.getPath()) != null) {
                return preset.toString();
            }
        }
        return null;
    }

    @Override
    public void attendApp(SquareInfoDTO value) {
        model.toggleAttend(value);
    }

    @Override
    public void loadData() {
        model.loadNextPage();
    }

    @Override
    public void cancelDownload() {
        model.cancelDownload();
    }

    @Override
    public void downloadApp(CollectionAppDTO rapp) {
        // The cast requires rapp's runtime class to be SquareInfoDTO or a subclass; any other
        // instance throws ClassCastException.
        model.startDownload((SquareInfoDTO) rapp);
    }

    /**
     * Dismisses the meeting loading dialog only when the host window exists, the activity is not
     * finishing, and the dialog exists and is showing. Any exception from dismiss is logged rather
     * than thrown.
     */
    public void hideLoadingDialog() {
        if(this.view.getHostActivity().getWindow() != null && !this.view.getHostActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
        }
    }

    @Override
    public void openCollectionApp(CollectionAppDTO rapp) {
        // Two fixed app names take the video-meeting path: show a loading dialog, fetch a token,
        // hand it to VideoMeetingUtil, then open VideoMainActivity. Every other app is routed by
        // its type.
        if("云视讯".equals(rapp.getName()) || "视频会议".equals(rapp.getName())){
            loadingDialog = new LoadingDialog(view.getHostActivity(),R.style.dialogNeed,"正在努力加载.....");
            loadingDialog.show();
            MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {//获取令牌
                @Override
                public void onFailure(final String code) {
                    // Dialog and toast work from this callback is posted to the UI thread through
                    // the host activity.
                    WorkAppStorePresenterImpl.this.view.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            // Codes -1026 and -1005 get the contact-your-admin permission message;
                            // any other code is reported as a connection timeout.
                            if("-1026".equals(code)||"-1005".equals(code)){
                                Toast.makeText(view.getHostActivity(),"请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(view.getHostActivity(),"连接超时，请重试！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final Object result) {
                    // The result is cast to a fastjson JSONObject. A missing token gives null,
                    // which falls into the permission branch below.
                    final String token = ((JSONObject)result).getString("token");
                    WorkAppStorePresenterImpl.this.view.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(token!=null&&token.length()>0){
                                VideoMeetingUtil.getInstance().setToken(token, view.getHostActivity(), new VideoMeetingUtil.initListener() {
                                    @Override
                                    public void onFailed(final String msg) {
                                        WorkAppStorePresenterImpl.this.view.getHostActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                // The same two codes as the token failure map to the
                                                // permission message; any other failure shows its
                                                // own text.
                                                if("-1026".equals(msg)||"-1005".equals(msg)){
                                                    Toast.makeText(view.getHostActivity(),"请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                                                }else{
                                                    Toast.makeText(view.getHostActivity(), msg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess() {
                                        WorkAppStorePresenterImpl.this.view.getHostActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                            }
                                        });
                                        // VideoMainActivity is started directly in this callback;
                                        // only the dialog dismissal is posted to the UI thread.
                                        view.getHostActivity().startActivity(new Intent(view.getHostActivity(), VideoMainActivity.class));
                                    }
                                });
                            }else{
                                // A null or empty token is treated as missing permission: the
                                // dialog closes and the permission message is shown.
                                WorkAppStorePresenterImpl.this.hideLoadingDialog();
                                Toast.makeText(view.getHostActivity(),"请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }else{
            int type;
            // Types other than 1, 2 and 3 match no case, so nothing happens.
            switch (type = rapp.getType()){
                case 1://原生应用
                    // An installed native app opens through SNManage. If it is not installed, only
                    // preset apps (preset 1) open AppDetailActivity with their id; others do
                    // nothing.
                    if(AppUtils.isInstalled(view.getHostActivity(),rapp.getPackageName())){
                        SNManage.getInstance().watch(view.getHostActivity(),rapp);
                    }else{
                        if(rapp.getPreset()==1){//系统应用
                            view.getHostActivity().startActivity(new Intent(view.getHostActivity(), AppDetailActivity.class).putExtra("appId",rapp.getId()));
                        }
                    }
                    break;
                case 2://H5应用
                    // H5 apps open through SNManage.openHTML5 without any install check.
                    SNManage.getInstance().openHTML5(view.getHostActivity(),rapp);
                    break;
                case 3://服务号应用
                    //获得ChatList
                    MessageManager messageManager = MessageManager.getInstance(view.getHostActivity());
                    String myMemberID = LoginUtil.getMemberID();
                    Object chatList = messageManager.getListInfoByListId(rapp.getId(), myMemberID);
                    // Configuration is saved only when no chat list exists for this app id and the
                    // current member, so an existing chat keeps its stored menus and parameters.
                    if (chatList == null) {
                        saveAppConfig(rapp);
                    }
                    // req_type is "system" when isSystemApp is 1 and "corp" for any other value.
                    // The type and menu list travel as SN_TYPE and SN_MENU extras.
                    final Intent intent = new Intent(view.getHostActivity(), ServiceNoIMActivity.class)
                            .putExtra("app_id", rapp.getId())
                            .putExtra("app_name", rapp.getName())
                            .putExtra("app_url", rapp.getLogo())
                            .putExtra("req_type", rapp.getIsSystemApp() == 1 ? "system" : "corp")
                            .putExtra("SN_TYPE",rapp.getType())
                            .putExtra("SN_MENU",rapp.getSquareMenuVos());
                    // paramStr is added only when paramFlag is not "0", the same rule
                    // saveAppConfig uses when saving parameters.
                    if(!rapp.getParamFlag().equals("0")) {
                        intent.putExtra("paramStr",rapp.getParamList());
                    }
                    view.getHostActivity().startActivity(intent);
                    break;
            }
        }
    }
}
