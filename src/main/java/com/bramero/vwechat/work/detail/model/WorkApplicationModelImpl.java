/*
 * Drives the detail screen of a collected work app: it loads the app and FTP settings, downloads
 * the app's file in the background, and follows or unfollows the app on the server, reporting
 * outcomes through the IBusinessListener it is given. loadFtpInfo fills collectionApp and ftpUrl,
 * and startDownload depends on that; without it ftpUrl is null and the download gets an empty URL.
 * Download progress flows from ContinueFTP through the shared Handler to updateProgress. The final
 * status picks a toast and, when a file may exist, a local path sent to onFileReady. Follow
 * changes go either through WorkApputils or through an AES request whose reply updates the app, a
 * cache, IMTopModel and two EventBus events.
 */
package com.bramero.vwechat.work.detail.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.common.FtpInfo;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.until.AppAttendListener;
import com.bramero.vwechat.work.until.WorkApputils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class WorkApplicationModelImpl implements WorkApplicationModel {

    private CollectionAppDTO collectionApp;
    private String ftpUsername;
    private String ftpPassword;
    private String ftpUrl;
    private String ftpIp;
    private String ftpPort;
    private IBusinessListener listener;
    private DownLoadAsync downloadTask;

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates this model. ContinueFTP posts MessageObj progress here, and the percentage is
     * downloaded size over total size times 100, cut to an int by the cast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            int percent = (int) (obj.downloadedSize / obj.totalSize * 100);
            listener.updateProgress(percent, obj.downloadedSize, obj.totalSize);
        }
    };

    /**
     * Callbacks the owning view implements; the model reports results only by calling these.
     */
    public interface IBusinessListener {
        void refreshView();
        void showOpened();
        void showClosed();
        void hideProgress();
        void updateProgress(int i, double d, double d2);
        void onAppChanged(CollectionAppDTO app);
        void onFileReady(String filePath);
        void showProgress();
        void showToast(String text);
        void setButtonText(String text);
        void showError(String id);
    }


    /**
     * A null app leaves collectionApp unset, so loadFtpInfo later looks it up by id through
     * SNManage.
     */
    public WorkApplicationModelImpl(CollectionAppDTO app,IBusinessListener listener) {
        this.listener = listener;
        if (app != null) {
            collectionApp = app;
        }
    }

    /**
     * Works out where the downloaded file sits and hands that path to onFileReady, stopping with a
     * toast if there is no SD card path or the preset directory can't be created. The file name is
     * the part of ftpUrl after its last slash, e.g. "apps/demo/demo.apk" gives
     * ApplicationPreset/demo.apk. This naming must match DownLoadAsync.doInBackground, or the
     * reported path won't be the file that was written.
     */
    private void notifyLocalFile(){
        String filePath = null;
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            listener.showToast(VWeChatApplication.getApplication().getResources().getString(R.string.sd_null));
            return;
        } else {
            String path = Constant.myApplicationPath + "ApplicationPreset";
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    listener.showToast("文件不存在");
                    return;
                }
            }
            String appLicationName;
            if (ftpUrl != null) {
                appLicationName = ftpUrl;
                if (ftpUrl != null && ftpUrl.contains("/")) {
                    int start = ftpUrl.lastIndexOf("/");
                    appLicationName = appLicationName.substring(start + 1);
                }
            } else {
                // With no ftpUrl the name is empty, so the path names the directory itself.
                appLicationName = "";
            }
            final File localFile = new File(file.getAbsolutePath() + "/"
                    + appLicationName);
             filePath = localFile.toString();
            listener.onFileReady(filePath);
            return;

        }
    }

    /**
     * Checks for an SD card path before showing progress. A new DownLoadAsync replaces any earlier
     * one in downloadTask, so cancelDownload reaches only the latest.
     */
    @Override
    public void startDownload() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            listener.showToast(VWeChatApplication.getApplication().getResources().getString(R.string.sd_null));
        } else {
            listener.showProgress();
            downloadTask = new DownLoadAsync();
            downloadTask.execute();
        }
    }

    /**
     * Type 1 apps are only unfollowed here, through WorkApputils, and only when followed; a type 1
     * app that isn't followed is left as it is. Every other type toggles through GetAppAttendTask
     * on the shared thread pool.
     */
    @Override
    public void toggleAttend() {
        if (collectionApp.getType() ==1){
            if (collectionApp.getIsAttend() == 1){
                WorkApputils.init().removeAttend(collectionApp, new AppAttendListener() {
                    @Override
                    public void onSuccess(CollectionAppDTO app) {
                        listener.refreshView();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }else{
            new GetAppAttendTask(collectionApp).executeOnExecutor(HomeTabHostAcitivity.threadPool);
        }
    }

    @Override
    public void setCollectionApp(CollectionAppDTO app) {
        if (app != null) {
            collectionApp = app;
        }
    }

    /**
     * Fills the app (looked up by id when none was given), the FTP settings and the ftpUrl that
     * the download uses, all on the caller's thread. Any exception ends in showError with the id,
     * including the one getFtpUrl throws when collectionApp is still null.
     */
    @Override
    public void loadFtpInfo(String appId) {
            try {
                if (collectionApp == null) {
                    collectionApp = SNManage.getInstance().getSNInfo(appId);
                }
                FtpInfo ftpInfo = CommonReq.getInstance(VWeChatApplication.getApplication()).getFtpInfo();
                ftpPassword = ftpInfo.getPassword();
                ftpUsername = ftpInfo.getUsername();
                ftpPort = ftpInfo.getPort();
                ftpIp = ftpInfo.getIp();
                ftpUrl = collectionApp.getFtpUrl();
                if (listener !=null) listener.onAppChanged(collectionApp);
            }catch (Exception e){
                e.printStackTrace();
                listener.showError(appId);
            }

    }

    /**
     * Calls the task's onCancelled directly, so the FTP connection is closed before the task is
     * cancelled; with no download started it does nothing.
     */
    @Override
    public void cancelDownload() {
        if (downloadTask!=null){
            downloadTask.onCancelled();
        }
    }


    /**
     * Background form of loadFtpInfo, with the same lookup and fields, but onAppChanged and
     * showError are called from the worker thread. It returns null, and its pre and post steps do
     * no work.
     */
    class GetAppDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args) {

            try {
                if (collectionApp == null) {
                    collectionApp = SNManage.getInstance().getSNInfo(args[0]);
                }
                FtpInfo ftpInfo = CommonReq.getInstance(VWeChatApplication.getApplication()).getFtpInfo();
                ftpPassword = ftpInfo.getPassword();
                ftpUsername = ftpInfo.getUsername();
                ftpPort = ftpInfo.getPort();
                ftpIp = ftpInfo.getIp();
                ftpUrl = collectionApp.getFtpUrl();
                if (listener !=null) listener.onAppChanged(collectionApp);
            }catch (Exception e){
                e.printStackTrace();
                listener.showError(args[0]);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IBusinessListener currentListener = listener;
        }

        @Override
        protected void onPostExecute(String s) {
        }

    }


    /**
     * Sends the follow or unfollow request for the app it was built with, then applies the
     * server's answer to collectionApp.
     */
    class GetAppAttendTask extends AsyncTask<String, Integer, String> {
        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", LoginUtil.getMemberID());
            // The current state picks the opposite action: "0" unfollows an app that is followed
            // now, and "1" follows it.
            params.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            params.put("appId", app.getId());

            // Preset and non-preset apps send the same request code.
            if (app.getPreset() == 1){
                return HttpUtil.getInstance().requestAES(params, "1902");
            }
            return HttpUtil.getInstance().requestAES(params, "1902");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A parse failure or missing field, as from a failed request's empty reply, lands in
                // the catch below, which toasts a failure; the events don't follow.
                JSONObject result = JSON.parseObject(s);
                // Only "0000" counts as success; any other code toasts a failure but still falls
                // through to the two events.
                if (TextUtils.equals("0000", result.getString("response_code"))) {
                    listener.showToast("操作成功");
                    // Unfollow succeeded: the app is marked unfollowed, types 2 and 3 get the
                    // follow label and the closed state, and type 3's cached menu is dropped. Then
                    // a matching IMTopModel slot is cleared, the view refreshes, and the app is
                    // removed from SNManage.
                    if (app.getIsAttend() == 1) {
                        collectionApp.setIsAttend(0);
                        if (app.getType() == 2){
                            listener.setButtonText("关注");
                            listener.showClosed();
                        }else if (app.getType() == 3){
                            listener.setButtonText("关注");
                            listener.showClosed();
                            ACache.get().remove(collectionApp.getId() + "_SN");
                        }

                        // Three apps are matched by exact name to the IMTopModel slot each one
                        // fills.
                        if ("OA办公".equals(app.getName())){
                            IMTopModel.getInstance().setOA(null);
                        }else if ("公司会议".equals(app.getName())){
                            IMTopModel.getInstance().setCompanyMeeting(null);
                        }else if ("一线直通车".equals(app.getName())){
                            IMTopModel.getInstance().setOneLineTrain(null);
                        }


                        listener.refreshView();
                        SNManage.getInstance().removeSNObject(collectionApp);
                    } else {
                        // Follow succeeded: the app is marked followed and saved to SNManage after
                        // any type 3 menu is attached. It is then put into its IMTopModel slot if
                        // its name matches.
                        collectionApp.setIsAttend(1);
                        if (app.getType() == 2){
                            listener.setButtonText("打开");
                            listener.showOpened();
                        }else if (app.getType() == 3){
                            listener.setButtonText("打开");
                            listener.showOpened();
                            // Only type 3 reads response_body.squareMenuInfo. It is cached under
                            // id + "_SN" and copied onto the app; a reply without a body leaves none.
                            JSONObject resBody = JSON.parseObject(result.getString("response_body"));
                            String squareMenuInfo = resBody == null ? null : resBody.getString("squareMenuInfo");
                            ACache.get().put(collectionApp.getId() + "_SN", squareMenuInfo);
                            collectionApp.setSquareMenuVos(squareMenuInfo);
                        }
                        SNManage.getInstance().savaSNObject(collectionApp);
                        if ("OA办公".equals(collectionApp.getName())){
                            IMTopModel.getInstance().setOA(collectionApp);
                        }else if ("公司会议".equals(collectionApp.getName())){
                            IMTopModel.getInstance().setCompanyMeeting(collectionApp);
                        }else if ("一线直通车".equals(collectionApp.getName())){
                            IMTopModel.getInstance().setOneLineTrain(collectionApp);
                        }
                    }

                } else {
                    listener.showToast("操作失败");
                }
                // Posted after success and failure codes alike. AppStoreEvent carries the id and
                // the follow state collectionApp now holds: flipped after success, unchanged
                // otherwise.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(collectionApp.getId(), collectionApp.getIsAttend()));

            }catch (Exception e){
                e.printStackTrace();
                listener.showToast("操作失败");
            }
        }

    }

    /**
     * Downloads the file named by ftpUrl through a ContinueFTP wired to the model's handler, so
     * progress updates arrive on that handler's thread.
     */
    private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {
        ContinueFTP ftp = new ContinueFTP(handler);

        @Override
        protected void onPostExecute(DownloadStatus status) {
            listener.hideProgress();
            if (status != null) {
                if (status == DownloadStatus.Remote_File_Noexist) {
                    listener.showToast("远程文件不存在");
                } else if (status == DownloadStatus.Local_Bigger_Remote) {
                    listener.showToast( "本地已经存在此文件");
                    notifyLocalFile();
                } else if (status == DownloadStatus.Download_From_Break_Success) {
                    listener.showToast("断点续传下载成功");
                    notifyLocalFile();
                } else if (status == DownloadStatus.Download_From_Break_Failed) {
                    listener.showToast( "断点续传下载失败");
                    notifyLocalFile();
                } else if (status == DownloadStatus.Download_New_Success) {
                    listener.showToast("下载成功");
                    notifyLocalFile();
                } else if (status == DownloadStatus.Download_New_Failed) {
                    listener.showToast("下载失败");
                }
            }

            super.onPostExecute(status);
        }

        @Override
        protected void onCancelled() {

            try {
                ftp.disconnect();
            } catch (IOException e) {
            }
            cancel(true);
        }

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            DownloadStatus status = null;
            try {
                String path = Constant.myApplicationPath + "ApplicationPreset";
                File file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) return status;
                }
                String appLicationName;
                String downUrl = "";
                if (ftpUrl != null) {
                    appLicationName = ftpUrl;

                    if (ftpUrl != null && ftpUrl.contains("/")) {
                        int start = ftpUrl.lastIndexOf("/");
                        appLicationName = appLicationName.substring(start + 1);
                    }
                    downUrl = URLConnect.getUrl(VWeChatApplication.getApp()) + ftpUrl;
                } else {
                    appLicationName = "";
                }

                final File localFile = new File(file.getAbsolutePath() + "/"
                        + appLicationName);

                status = ftp.download(downUrl, localFile.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

    }


}
