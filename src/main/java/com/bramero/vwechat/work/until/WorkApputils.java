/*
 * Helpers for workplatform apps, reached through one shared instance. init stores the application
 * context and its ACache in static fields. It must run before getApkPath or a removal task's
 * failure toast relies on that context. getApkPath finds a downloaded preset APK on disk.
 * removeAttend sends request code "1910" for the app and the logged-in member, then, back on the
 * main thread, reports the result to the caller's listener and posts two EventBus events.
 */
package com.bramero.vwechat.work.until;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.rennodor.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WorkApputils {
    private static WorkApputils instance = new WorkApputils();
    private static Context context;
    private static ACache cache;

    /**
     * Each call re-reads the application and its cache, then returns the same instance.
     */
    public static WorkApputils init(){
        context = VWeChatApplication.getApplication();
        cache = ACache.get(context);
        return instance;
    }

    /**
     * Every entry of the short list also appears in the full list.
     */
    public final List<String> presetCategoriesShort = Arrays.asList("人力系统","一线之声","网络运维");
    public final List<String> presetCategories = Arrays.asList("人力系统","大音平台","网格报账","发票助手","一线之声","智慧报账","网络运维");

    /**
     * Returns the APK path under Constant.myApplicationPath plus "ApplicationPreset" only when
     * AppUtils.getPackageNameArchive reads a package name from the file. It returns null when the
     * folder cannot be created or no package name is found. The file name is the last segment of
     * the FTP URL, so "apps/demo/x.apk" looks for "x.apk".
     */
    public String getApkPath(CollectionAppDTO collectionAppDTO) {
        String mFolderPath = Constant.myApplicationPath +"ApplicationPreset";
        File file = new File(mFolderPath);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if(!result){
                return null;
            }
        }
        String ftpUrl = "";
        if(collectionAppDTO != null){
            ftpUrl = collectionAppDTO.getFtpUrl();
            if(null!=ftpUrl&&ftpUrl.contains("/"))
            {
                ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/")+1);
            }
        }
                File apkFile = new File(file.getAbsolutePath() + "/" + ftpUrl);
                String name = AppUtils.getPackageNameArchive(context, apkFile.getPath());
                if (name != null) {
                    return apkFile.toString();
                }
        return null;
    }

    /**
     * Static and shared. Each task keeps the listener that was set when it was created.
     */
    private static AppAttendListener attendListener;

    public void removeAttend(CollectionAppDTO collectionAppDTO, AppAttendListener attendListener){
        this.attendListener = attendListener;
        // The empty array only fills the varargs parameter; doInBackground ignores params.
        new RemoveApkAttendTask(collectionAppDTO).executeOnExecutor(HomeTabHostAcitivity.threadPool, new String[]{});
    }

    public class RemoveApkAttendTask extends AsyncTask<String, Integer, String> {

        CollectionAppDTO dto;
        /**
         * Copied when the task is constructed, which removeAttend does right after setting the
         * static field.
         */
        AppAttendListener listener = attendListener;
        public RemoveApkAttendTask(CollectionAppDTO collectionAppDTO){
            this.dto = collectionAppDTO;
        }
        @Override
        protected String doInBackground(String... params) {
            AppManageEntity appManageEntity = new AppManageEntity();
            appManageEntity.setAppId(dto.getId());
            appManageEntity.setUserId(LoginUtil.getMemberID());
            appManageEntity.setOptType(0);
            return HttpUtil.getInstance().requestAES(appManageEntity, "1910");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                String code = null;
                try {
                    code = JSON.parseObject(s).getString("response_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only response code "0000" counts as success, and TextUtils.equals treats a null
                // code as a mismatch. On success the DTO's attend flag is set to 0 before the
                // listener sees it.
                if(TextUtils.equals(code, "0000")){
                    dto.setIsAttend(0);
                    listener.onSuccess(dto);
                }else{
                    listener.onFailure();
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
                // Both events are posted on success and on failure, carrying the DTO's current
                // attend flag. A response that cannot be parsed counts as a failure.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(dto.getId(), dto.getIsAttend()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
