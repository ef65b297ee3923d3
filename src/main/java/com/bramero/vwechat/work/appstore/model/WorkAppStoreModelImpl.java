/*
 * Backs the app-store screen for one store type. It loads pages of apps, follows or unfollows an
 * app, and downloads an app's package over FTP. loadNextPage runs a thread that requests message
 * 1901 with the page and applyType, or message 1904 for the ordered type 3. It parses the app list
 * and the FTP credentials and passes both to the listener. toggleAttend sends message 1902 on a
 * shared thread pool, then updates the app's follow flag, the menu cache, the follow list and
 * EventBus subscribers. startDownload records the chosen app and runs DownLoadAsync, which reports
 * progress through a Handler and then reports the local file path.
 */
package com.bramero.vwechat.work.appstore.model;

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
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.common.bean.AppSearchBaseBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程获取应用商店接口参数：
 * <p/>
 * pageSize: 每页大小
 * <p/>
 * pageIndex：当前页码
 * <p/>
 * appType：Android, IOS,WP
 * <p/>
 * applyType： 1个人应用 2企业应用 3已订购
 */
public class WorkAppStoreModelImpl implements WorkAppStoreModel {


    /**
     * These are static and so shared by every instance. Each successful 1901 response overwrites
     * them, and every onAppsLoaded call passes the current values, including the type 3 path,
     * which does not set them.
     */
    private static String ftpPassword;// 密码
    private static String ftpUsername;// 用户名
    private static String ftpPort;// 端口号
    private static String ftpIp;// FTP的地址

    public interface IBusinessListener {
        void onListFinished();

        void onLoadFinished();

        void onLoadMore();

        void onAppsLoaded(List<SquareInfoDTO> apps, String strs, String user,
                          String port, String ip);

        void onDownloadPath(String localPath);

        void onProgress(int progress, double recvLength, double totalLength);

        void onError(String error);

        void onStart();

        void setLoadMoreEnabled(boolean enabled);

        void onAttendChanged(String Id, int isAttend);
    }

    // 应用商店的类型 1、个人应用 2、企业应用 3、已订购应用
    private int appType;
    private IBusinessListener listener;

    /**
     * Holds each followed type 3 app's squareMenuInfo under the key appId + "_SN".
     */
    protected ACache cache;

    public WorkAppStoreModelImpl(int appType, IBusinessListener listener) {

        this.appType = appType;
        this.listener = listener;
        cache = ACache.get();
    }

    /**
     * Results arrive through the given request listener; this model passes deskAppsListener.
     */
    public void getDeskApplications(IRequestListener listener) {
        AppSearchBaseBean bean = new AppSearchBaseBean();
        bean.setUserId(LoginUtil.getMemberID());
        // messageID: 1904
        RequestFactor.request(listener, bean, "1904");

    }

    @Override
    public void startDownload(SquareInfoDTO app) {
        // selectedApp must be set before the task runs, because both doInBackground and
        // openDownloadedFile read this field.
        this.selectedApp = app;
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            listener.onError(VWeChatApplication.getApplication().getResources().getString(R.string.sd_null));
        } else {
            listener.onLoadFinished();
            downloadTask = new DownLoadAsync();
            downloadTask.execute();
        }
    }

    /**
     * The page to request next. loadNextPage sends the current value and then increments it, so
     * after resetPage the first call requests page 1 and the next call requests page 2.
     */
    private int pageIndex = 1;

    private IRequestListener deskAppsListener = new IRequestListener() {
        // Kept between calls, so onFailed reports the last successfully parsed list, or null if
        // there was none.
        List<SquareInfoDTO> items = null;

        @Override
        public void onFailed(Object arg) {
            if (listener == null)
                return;

            listener.onAppsLoaded(items, ftpPassword, ftpUsername, ftpPort,
                    ftpIp);

        }

        @Override
        public void onSuccess(Object arg) {
            JSONObject object = (JSONObject) arg;
            items = JSON.parseArray(object
                            .getString("squareInfoList"),
                    SquareInfoDTO.class);
            if (listener != null) {
                listener.setLoadMoreEnabled(true);
                listener.onAppsLoaded(items, ftpPassword, ftpUsername, ftpPort,
                        ftpIp);
            }
        }
    };

    @Override
    public void resetPage() {
        pageIndex = 1;
    }

    @Override
    public void loadNextPage() {
        // The thread's constructor runs on the calling thread, so for page 1
        // setLoadMoreEnabled(false) happens right away, before the request starts.
        new GetAppListTask(pageIndex).start();
        pageIndex++;
    }

    /**
     * 获取应用列表：
     * <p/>
     * pageSize: 每页大小
     * <p/>
     * pageIndex: 第几页
     * <p/>
     * appType: Android, IOS,WP
     * <p/>
     * applyType: 1个人应用 2企业应用 3已订购
     */
    class GetAppListTask extends Thread {
        int pageIndex = 0;

        GetAppListTask(int pageIndex) {
            this.pageIndex = pageIndex;

            if (pageIndex == 1) {
                listener.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void run() {
            super.run();

            // All listener callbacks in run() happen on this worker thread.
            listener.onListFinished();
            Map<String, String> params;
            params = new HashMap<String, String>();
            params.put("userId", LoginUtil.getMemberID());// 用户的ID
            String nums = String.valueOf(pageIndex);

            // Page 0 is sent as "1".
            if (pageIndex == 0) {
                nums = "1";
            }

            // An appType outside 1 to 3 falls back to applyType "1".
            String applyType = "1";
            if (appType == 1) {
                applyType = "1";
            } else if (appType == 2) {
                applyType = "2";
            } else if (appType == 3) {
                applyType = "3";
            }
            params.put("pageIndex", nums);// 第pageIndex页
            params.put("pageSize", String.valueOf(pageSize));// 每页数量

            params.put("appType",// 区分开IOS,Android等
                    "Android");

            params.put("applyType", applyType);
            String json;
            List<SquareInfoDTO> items = null;
            // messageID: 1901
            if (appType != 3) {
                // Only types 1 and 2 use this paged request; type 3 uses the 1904 request at the
                // end, which sends no page parameters.
                json = HttpUtil.getInstance().requestAES(params, "1901");

                try {
                    // The reply is an envelope whose response_body field is itself a JSON string,
                    // so it is parsed a second time.
                    org.json.JSONObject object = new org.json.JSONObject(json);

                    String response_body = null;
                    response_body = object.getString("response_body");

                    org.json.JSONObject jsonObject2 = new org.json.JSONObject(response_body);
                    items = JSON.parseArray(jsonObject2
                            .getString("squareInfoList"), SquareInfoDTO.class);
                    // 返回应用商店列表时为对应的FTP分配
                    // 密码、用户名、端口号、和ip地址
                    ftpPassword = jsonObject2.getString("ftpPassword");
                    ftpUsername = jsonObject2.getString("ftpUsername");
                    ftpPort = jsonObject2.getString("ftpPort");
                    ftpIp = jsonObject2.getString("ftpIp");

                    // An empty or missing list calls setLoadMoreEnabled(true). For a non-empty
                    // list, page 1 also calls onLoadMore, and a page shorter than pageSize calls
                    // setLoadMoreEnabled(true); a full page of 15 leaves the flag unchanged.
                    if (items == null || items.isEmpty()) {
                        if (items == null
                                || (items != null && items.size() != 15)) {
                            listener.setLoadMoreEnabled(true);
                        }
                    } else {
                        if (pageIndex == 1) {
                            listener.onLoadMore();
                        }
                        if (items.size() < pageSize) {
                            listener.setLoadMoreEnabled(true);
                        }
                    }
                } catch (Exception e1) {
                    // A network or parse failure ends the same way as an empty page, and items may
                    // still be null when passed below.
                    listener.setLoadMoreEnabled(true);

                    e1.printStackTrace();
                }
                // Called on both the success path and the exception path.
                listener.onAppsLoaded(items, ftpPassword, ftpUsername, ftpPort,
                        ftpIp);
            } else {
                getDeskApplications(deskAppsListener);
            }
        }
    }

    @Override
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.onCancelled();
        }
    }

    /**
     * 关注/取消关注 optType:0取消关注 1加关注 appId:当前的应用id
     *
     * @param app
     */
    @Override
    public void toggleAttend(CollectionAppDTO app) {
        // Runs on HomeTabHostAcitivity.threadPool instead of AsyncTask's default serial executor.
        new GetAppAttendTask(app).executeOnExecutor(
                HomeTabHostAcitivity.threadPool, new String[]{});
    }

    class GetAppAttendTask extends AsyncTask<String, Integer, String> {
        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }

        @Override
        protected String doInBackground(String... arg0) {
            Map<String, String> params;
            params = new HashMap<String, String>();
            params.put("userId", LoginUtil.getMemberID());// 用户的ID
            // The request asks for the opposite of the current flag: a followed app (1) sends "0"
            // to unfollow, and any other value sends "1".
            params.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            params.put("appId", app.getId());// 当前应用的ID

            String nums;
            if (app.getPreset() == 1) {
                nums = HttpUtil.getInstance().requestAES(params,
                        "1902");
            } else {
                nums = HttpUtil.getInstance().requestAES(params,
                        "1902");
            }
            return nums;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any exception here, such as a reply that cannot be parsed, reports 操作失败 and
                // skips the EventBus posts.
                JSONObject jsonObject = JSON.parseObject(result);
                String responseCode = jsonObject.getString("response_code");

                // On response code "0000" the local flag is flipped to match the server. Type 3
                // apps also add or remove their cached menu, and the app is saved to or removed
                // from SNManage's follow list.
                if (TextUtils.equals("0000", responseCode)) {
                    listener.onError("操作成功");
                    if (app.getIsAttend() == 1) {
                        app.setIsAttend(0);
                        if (app.getType() == 3)
                            cache.remove(app.getId() + "_SN");
                        //在关注列表移除
                        SNManage.getInstance().removeSNObject(app);
                    } else {
                        app.setIsAttend(1);
                        if (app.getType() == 3) {//小V应用，保存左侧导航条消息
                            // "squareMenuInfo": [ ]
                            JSONObject body = JSON.parseObject(jsonObject.getString("response_body"));
                            // A missing response_body leaves the menu string null, and that null
                            // is cached and set on the app.
                            String string = body == null ? null : body.getString("squareMenuInfo");
                            cache.put(app.getId() + "_SN",
                                    string);
                            app.setSquareMenuVos(string);
                        }
                        SNManage.getInstance().savaSNObject(app);//保存在关注列表
                    }
                    listener.onAttendChanged(app.getId(), app.getIsAttend());
                } else {
                    listener.onError("操作失败");
                }

                // Both events are posted whether the response code was success or failure, so
                // subscribers refresh in either case.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(app.getId(),app.getIsAttend()));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError("操作失败");
            }
        }

    }

    private SquareInfoDTO selectedApp;
    private DownLoadAsync downloadTask;
    /**
     * Sent as the page size and also used as the short-page threshold when deciding whether to
     * enable load-more.
     */
    private final int pageSize = 15;


    /**
     * A no-argument Handler binds to the Looper of the thread that builds this model, so progress
     * messages from ContinueFTP are handled on that thread.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            // The int cast truncates the percentage, so 99.9 becomes 99.
            int p = (int) ((obj.downloadedSize / obj.totalSize) * 100.0);
            listener.onProgress(p, obj.downloadedSize, obj.totalSize);
        }
    };

    /**
     * Rebuilds the same local path that doInBackground wrote to and reports it through
     * onDownloadPath. It does not check that the file exists.
     */
    private void openDownloadedFile() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            listener.onError(VWeChatApplication.getApplication().getResources().getString(R.string.sd_null));
        } else {
            String path = Constant.myApplicationPath
                    + "ApplicationPreset";
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    listener.onError("文件不存在");
                    return;
                }
            }
            String filename = "";
            if (selectedApp != null) {
                String ftpuri = selectedApp.getFtpUrl();
                // The file name is the part after the last slash, so "apps/demo.apk" becomes
                // "demo.apk"; a URL without a slash is used whole.
                if (ftpuri != null && ftpuri.contains("/")) {
                    filename = ftpuri.substring(ftpuri.lastIndexOf("/") + 1);
                } else {
                    filename = ftpuri;
                }
            }
            File file = new File(fileDir.getAbsolutePath() + "/" + filename);
            listener.onDownloadPath(file.toString());
        }

    }

    private class DownLoadAsync extends
            AsyncTask<Object, Integer, DownloadStatus> {
        /**
         * The FTP client posts its progress messages to progressHandler.
         */
        ContinueFTP ftpClient = new ContinueFTP(progressHandler);

        @Override
        protected void onPostExecute(DownloadStatus values) {
            // onStart is called before any status message. A null result, which happens when the
            // folder cannot be created, leads to no further callbacks.
            listener.onStart();
            if (values != null) {
                if (values == DownloadStatus.Remote_File_Noexist) {
                    listener.onError("远程文件不存在");
                } else if (values == DownloadStatus.Local_Bigger_Remote) {
                    listener.onError("本地已经存在此文件");
                    // A local file at least as large as the remote one counts as already
                    // downloaded, so its path is reported as after a successful download.
                    openDownloadedFile();
                } else if (values == DownloadStatus.Download_From_Break_Success) {
                    listener.onError("断点续传下载成功");
                    openDownloadedFile();
                } else if (values == DownloadStatus.Download_From_Break_Failed) {
                    listener.onError("断点续传下载失败");
                } else if (values == DownloadStatus.Download_New_Success) {
                    listener.onError("下载成功");
                    openDownloadedFile();
                } else if (values == DownloadStatus.Download_New_Failed) {
                    listener.onError("下载失败");
                }
            }
            super.onPostExecute(values);
        }

        @Override
        protected void onCancelled() {
            try {
                // Closes the FTP connection so the blocking download stops; a failure to
                // disconnect is ignored.
                ftpClient.disconnect();
            } catch (IOException e) {
                // 断开失败时忽略
            }
            cancel(true);
        }

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            DownloadStatus result = null;
            try {

                String path = Constant.myApplicationPath
                        + "ApplicationPreset";
                File fileDir = new File(path);
                if (!fileDir.exists()) {
                    if (!fileDir.mkdirs()) {
                        return null;
                    }
                }

                String filename = "";
                String ftpUrl = "";
                if (selectedApp != null) {
                    String ftpuri = selectedApp.getFtpUrl();
                    if (ftpuri != null && ftpuri.contains("/")) {
                        filename = ftpuri.substring(ftpuri.lastIndexOf("/") + 1);
                    } else {
                        filename = ftpuri;
                    }

                    // The download URL is the server base URL followed by the app's relative
                    // ftpUrl.
                    ftpUrl = URLConnect.getUrl(VWeChatApplication.getApp())
                            + selectedApp.getFtpUrl();
                }

                File file = new File(fileDir.getAbsolutePath() + "/" + filename);

                result = ftpClient.download(ftpUrl, file.getAbsolutePath());

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is turned into Download_New_Failed, which onPostExecute reports as
                // 下载失败.
                result = DownloadStatus.Download_New_Failed;
            }
            return result;
        }
    }
}
