/*
 * Gathers diagnostic files into one zip on a background task, then uploads that zip with HttpUtil
 * and removes local copies afterwards. The two-flag Activity constructor and the (Context, String)
 * constructor start the work at once through initDataUpdate; the one-argument constructor starts
 * nothing. Dialog mode shows progress dialogs and asks the user to confirm, showing the zip size,
 * before startUpdate. Silent mode uploads straight away. Service mode zips to a caller-given path,
 * uploads, then stops the Service held in cxt. The compress and upload steps share the dlg slot
 * and the sqlPath and vipPath fields, which are cleared or deleted as the flow ends.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.db.EncryptSqliteUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.library.GetData;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传管理类
 */
public class LogUpLoadingUtil {

    /**
     * In the Activity constructors this is the same object as activity; in the service constructor
     * it is the given Context, which is later cast to Service for stopSelf, with the cast inside a
     * catch.
     */
    private Context cxt;
    /**
     * activity
     */
    private Activity activity;
    // 是否显示对话框
    public Boolean LogTypeDialog = true;
    /**
     * 是否包含VIP日志
     */
    public Boolean LogTypeWithVip = false;
    /**
     * 是否包含公司SQL
     */
    public Boolean LogTypeCompanySql = false;
    /**
     * One slot shared by both steps: compression shows it, compression's onPostExecute dismisses
     * it, and startUpdate replaces it with the upload dialog. It stays null when LogTypeDialog is
     * false, hence the null checks before dismiss.
     */
    private LoadingDialog dlg = null;

    /**
     * Set only when LogTypeCompanySql is true. While non-null it makes compression add the app
     * database folder, and deleteZipLog removes this folder once and then nulls it so later calls
     * skip it.
     */
    String sqlPath = null;
    /**
     * Set only when LogTypeWithVip is true; compression's onPostExecute then deletes this whole
     * folder, whatever the outcome.
     */
    String vipPath = null;

    /**
     * 是否由服务调用
     */
    public Boolean LogTypeIsService = false;
    /**
     * Target zip path used only when LogTypeIsService is true; the other modes build their own
     * path.
     */
    private String file;
    /**
     * Lies inside the folder that vipPath names, so deleting vipPath after compression also
     * removes this folder.
     */
    private final String imsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent/lastvwtHrslog/";


    /**
     * Only stores the activity; flags keep their defaults and no compression starts, so the caller
     * drives any further work, for example updateMeeting.
     */
    public LogUpLoadingUtil(Activity mActivity) {
        cxt = mActivity;
        activity = mActivity;

    }

    /**
     * Starts the whole pipeline from the constructor, so call it on the main thread: it may show a
     * dialog and creates an AsyncTask.
     */
    public LogUpLoadingUtil(Activity cxt, Boolean LogTypeDialog, Boolean LogTypeWithVip, Boolean LogTypeCompanySql) {
        this.cxt = cxt;
        this.activity = cxt;
        this.LogTypeDialog = LogTypeDialog;
        this.LogTypeWithVip = LogTypeWithVip;
        this.LogTypeCompanySql = LogTypeCompanySql;
        // sqlPath must be set before initDataUpdate, because the background task decides from it
        // whether to add the database folder.
        if (LogTypeCompanySql) {
            EncryptSqliteUtil.copyDatabase(cxt);
            sqlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "v-crash-log/" + File.separator + URLConnect.getEnterpriseId(cxt);
        }
        initDataUpdate();
    }

    /**
     * Removes the zip at path and, only the first time while sqlPath is still set, the sqlPath
     * folder too.
     */
    private void deleteZipLog(String path) {
        if (sqlPath != null) {
            DeleteFolder(sqlPath);
            sqlPath = null;
        }
        DeleteFolder(path);
    }

    /**
     * Returns false when NetworkUtils reports no network; the toast shows only in dialog mode.
     */
    private boolean detect(Context context) {
        // 检查网络状态
        boolean isNetwork = NetworkUtils.isAvailable(context);
        if (!isNetwork) {
            showToast("当前网络不可用，请恢复网络后重试！");
            return false;
        }
        return true;
    }

    /**
     * Builds the zip name from the current millisecond count, so a count of 12345 gives
     * "12345.zip" at the external storage root. The background result is the zip size text on
     * success or the literal "false" on any exception.
     */
    private void initDataUpdate() {
        final String file = Calendar.getInstance().getTimeInMillis() + ".zip";
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

        if (LogTypeWithVip) {
            File logsFile = new File(imsPath);
            if (!logsFile.exists()) {
                logsFile.mkdirs();
            }
            vipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent";
        }

        // If the activity is finishing, returns before showing the dialog, so nothing is zipped.
        if (LogTypeDialog) {
            if (activity.isFinishing()) {
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在压缩日志文件...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // doInBackground runs off the main thread; onPostExecute runs on the main thread, where
        // the dialogs and toasts are handled.
        new AsyncTask<Void, Integer, String>() {
            protected String doInBackground(Void... param) {
                try {
                    // Each source is added only if present, so a device with no crash log still
                    // gets a zip of the rest.
                    List<File> objBlist = new ArrayList<File>();
                    final File crashLog = new File(path + "v-crash-log");
                    if (crashLog.exists()) {
                        objBlist.add(crashLog);
                    }
                    if (imsPath != null && new File(imsPath).exists()) {
                        objBlist.add(new File(imsPath));
                    }
                    if (sqlPath != null) {
                        // This local path shadows the outer storage-root path only inside this
                        // block.
                        final String path = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + activity.getPackageName() + File.separator + "vWechatMail" + File.separator + "database" + File.separator;
                        objBlist.add(new File(path));
                    }
                    // The chat_info.db file is added only outside service mode; service mode
                    // writes to the caller's path instead.
                    if (!LogTypeIsService) {
                        String dbname = cxt.getApplicationInfo().dataDir + "/databases/" + LoginUtil.getLN() + File.separator + "chat_info.db";
                        File dbFile = new File(dbname);
                        if (dbFile.exists()) {
                            objBlist.add(dbFile);
                        }
                        ZipUtils.zipFiles(objBlist, new File(path + file));
                    } else {
                        ZipUtils.zipFiles(objBlist, new File(LogUpLoadingUtil.this.file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }

                // Measures the file just written, for example 2048 bytes becomes a readable size
                // string that showUpLoad puts in its message.
                return FileUtils.byteCountToDisplaySize(new File(LogTypeIsService ? LogUpLoadingUtil.this.file : path + file).length());
            }

            protected void onPostExecute(String result) {

                try {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the partial zip is deleted, and in service mode the Service stops
                // since no upload will follow.
                if ("false".equals(result)) {
                    showToast("生成压缩文件失败");
                    Log.e("压缩日志", "生成压缩文件失败");

                    DeleteFolder(LogTypeIsService ? LogUpLoadingUtil.this.file : path + file);//删除错误压缩包
                    if (LogTypeIsService) {
                        try {
                            ((Service) cxt).stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Dialog mode waits for the user's answer; the other modes go straight to
                    // upload with the path matching where the zip was written.
                    if (LogTypeDialog) {
                        showUpLoad(result, path + file);
                    } else {
                        if (LogTypeIsService) {
                            startUpdate(LogUpLoadingUtil.this.file);
                        } else {
                            startUpdate(path + file);
                        }
                    }
                }
                // The vipPath folder has already gone into the zip, so it is deleted whether
                // zipping worked or not.
                if (vipPath != null)
                    DeleteFolder(vipPath);
            }
        }.execute();

    }

    /**
     * Toasts appear only in dialog mode, so silent and service runs report nothing to the user.
     */
    private void showToast(String toast) {
        if (LogTypeDialog) {
            // 仅在对话框模式下提示
            UIHelper.toast(activity, toast);
        }
    }


    /**
     * Not cancelable, so only the two buttons close it: yes uploads, no deletes the zip. If the
     * activity is gone or finishing, the zip is deleted without asking.
     */
    private void showUpLoad(String result, final String file) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您的问题我们将反馈至后台人员（大小为：" + result + "），请您确认是否反馈？").setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        startUpdate(file);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // 点击否 ，取消的时候，删除过滤后的日志本地和压缩日志本地文件
                        dialog.cancel();
                        dialog.dismiss();
                        deleteZipLog(file);
                    }
                });
        AlertDialog alert = builder.create();

        if (activity == null || activity.isFinishing()) {
            deleteZipLog(file);
        } else {
            alert.show();
        }
    }

    /**
     * Uploads the zip and treats it as accepted only when response_code is "0000" and
     * response_body.uploadStatus is "true"; any other answer gives a failure toast.
     */
    private void startUpdate(final String file) {


        if (LogTypeDialog) {
            if (activity.isFinishing()) {
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在上传...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Integer, String>() {
            protected String doInBackground(Void... param) {
                String responseState = "";
                String md5 = "";
                // If hashing throws IOException, md5Str is sent as an empty string and the upload
                // still goes ahead.
                try {
                    md5 = FileUtils.encodeFileMD5(file);
                } catch (IOException e1) {
                }

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("corpId", ACache.get().getAsString("ENTERPRISE_INFO"));
                parameters.put("md5Str", md5);
                parameters.put("telNum", LoginUtil.getLN());

                // A device identifier line is written to the user log before the request is sent.
                LogFileUtil.getInstance().writeUserLog(DeviceUtil.readImei(cxt) + "--" + DeviceUtil.getAndroidVersion(cxt));
                responseState = HttpUtil.getInstance().requestFile(parameters, "6014", "clientLogs", file);

                return responseState;

            }

            protected void onPostExecute(String result) {
                try {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // The network check runs after the request; returning here still runs the
                    // finally block below, so cleanup happens anyway.
                    if (!detect(cxt)) {
                        return;
                    }
                    if (result != null && !"".equals(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("response_code").equals("0000")) {
                            JSONObject responseBody = new JSONObject(resultJson.getString("response_body"));
                            if ("true".equals(responseBody.getString("uploadStatus"))) {
                                // In service mode success shows nothing and old logs are kept;
                                // only other modes call cleanOldLogs.
                                if (!LogTypeIsService) {
                                    showToast("日志上传成功");
                                    LogFileUtil.getInstance().cleanOldLogs();
                                }
                            } else {
                                showToast("上传失败，请重新上传");
                            }
                        } else {
                            showToast("上传失败，请重新上传");
                        }
                    } else {
                        showToast("连接异常，请检查网络！");
                    }

                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or lacks one of the read keys.
                    e.printStackTrace();
                    showToast("上传失败，请重新上传");
                } finally {
                    // Runs on every path out of the try, including the early return: service mode
                    // stops the Service, other modes delete the zip.
                    if (LogTypeIsService) {
                        try {
                            ((Service) cxt).stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //无论成功与否都需要删除压缩文件
                        deleteZipLog(file);
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends files to deleteFile and folders to deleteDirectory; returns false when nothing exists
     * at sPath.
     */
    public boolean DeleteFolder(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {  // 不存在返回 false
            return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) {  // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else {  // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Adds a trailing separator, so "a/b" and "a/b/" are handled alike.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Goes depth first and stops at the first child that fails, which leaves the rest and the
        // folder itself in place and returns false.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String filePath) {
        // Returns false for a folder or a missing path; only a regular file is deleted.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Service mode: dialog is off and activity stays null, which this path tolerates because
     * sqlPath is never set and no dialog is shown. With LogTypeWithVip on, the zip goes to
     * pathMeeting and the upload then starts with no prompt.
     */
    public LogUpLoadingUtil(Context context, String pathMeeting) {
        cxt = context;
        LogTypeDialog = false;
        LogTypeIsService = true;
        LogTypeWithVip = true;
        file = pathMeeting;
        initDataUpdate();
    }

    /**
     * 会议日志压缩包上传
     */
    public void updateMeeting(final String file) {
        if (LogTypeDialog) {
            if (activity.isFinishing()) {
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在上传...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Integer, String>() {
            protected String doInBackground(Void... param) {
                String responseState = "";
                String md5 = "";
                try {
                    md5 = FileUtils.encodeFileMD5(file);
                } catch (IOException e1) {
                }

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("corpId", ACache.get().getAsString("ENTERPRISE_INFO"));
                parameters.put("md5Str", md5);
                parameters.put("telNum", LoginUtil.getLN());

                LogFileUtil.getInstance().writeUserLog(DeviceUtil.readImei(cxt) + "--" + DeviceUtil.getAndroidVersion(cxt));
                responseState = HttpUtil.getInstance().requestFile(parameters, "6014", "clientLogs", file);

                return responseState;

            }

            protected void onPostExecute(String result) {
                try {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (!detect(cxt)) {
                        return;
                    }
                    if (result != null && !"".equals(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("response_code").equals("0000")) {
                            JSONObject responseBody = new JSONObject(resultJson.getString("response_body"));
                            if ("true".equals(responseBody.getString("uploadStatus"))) {
                                if (!LogTypeIsService) {
                                    showToast("日志上传成功");
                                    LogFileUtil.getInstance().cleanOldLogs();
                                }
                            } else {
                                showToast("上传失败，请重新上传");
                            }
                        } else {
                            showToast("上传失败，请重新上传");
                        }
                    } else {
                        showToast("连接异常，请检查网络！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("上传失败，请重新上传");
                } finally {
                    if (LogTypeIsService) {
                        try {
                            ((Service) cxt).stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //无论成功与否都需要删除
                        GetData.deleteTempDBFile();
                    }

                }
            }
        }.execute();
    }
}
