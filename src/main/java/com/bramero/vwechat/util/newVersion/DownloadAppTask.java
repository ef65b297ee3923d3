/*
 * Downloads an update APK from a URL on a one-thread executor and reports progress back to the
 * constructing thread through a Handler, using integer message codes. Code 0 carries the content
 * length, 1 a progress count, 2 completion (forwarded to 6) and 3, 4, 5 and 7 failures. On
 * completion it posts a tap-to-install notification, records the downloaded state in
 * VersionInfoUtils and ACache, and may open the installer at once. The static flags
 * progressVisible and downloading are shared by all instances. setVersionTag must run before
 * message 6 is handled, because completion builds cache keys from versionTag.
 */
package com.bramero.vwechat.util.newVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.util.newVersion.upnewversion.TimerTaskService;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance runs exactly one download: the constructor starts the task and then shuts the
 * executor down, so a new download needs a new instance.
 */
public class DownloadAppTask {

    private String appName;
    /**
     * Set on the background thread to the last path segment of downloadUrl, and read on the
     * handler thread once message 6 arrives; it stays empty if the task fails before reaching that
     * point.
     */
    String apkFileName = "";
    String downloadUrl = "";
    private String saveDir ;
    /**
     * Tested once per pass of the read loop; set only by DownLoadTask.onCancelled, which the
     * handler also calls directly on failure.
     */
    private boolean cancelled = false;
    private Context context;
    DownLoadTask downloadTask = null;
    /**
     * A single thread, so the one submitted DownLoadTask runs on its own pool instead of
     * AsyncTask's shared serial executor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Content length from message 0; HttpURLConnection reports -1 when the server sends no length.
     */
    int totalSize = 0;
    /**
     * Static and shared: when false, no progress notification is created or updated and no
     * completion notification is posted. Completion resets it to false.
     */
    public static boolean progressVisible = false;
    NotificationManager notificationManager;
    Notification notification;
    int iconRes;
    /**
     * Static: true from construction until completion or onCancelled.
     */
    public static boolean downloading = false;
    /**
     * Prefix for the ACache keys "<tag>_temp" and "<tag>_temp_<date>".
     */
    private String versionTag;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a Looper thread, normally the main one; every UI and
     * notification change happens here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    totalSize = msg.getData().getInt("TOTALSIZE");
                    String apkSize = msg.getData().getString("APKSIZE");
                    break;
                case 1:
                    int downloadSize = msg.getData().getInt("size");
                    if (progressVisible) {
                        updateProgress(downloadSize);
                    }
                    break;
                case 2:
                    // Reports success with "1", then re-posts as code 6, so the install steps run
                    // in a later pass of the message loop.
                    handler.sendEmptyMessage(6);
                    checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本",
                            "版本更新", "1", "");
                    break;
                case 6:
                    ACache.get(context).put("boot_setting","");
                    cancelNotification();
                    File file = new File(Environment.getExternalStorageDirectory(), apkFileName);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
                        Uri fileUri = FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", new File(Environment.getExternalStorageDirectory(),apkFileName));//在AndroidManifest中的android:authorities值
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.window_download);
                    remoteViews.setTextViewText(R.id.tv_titleInfo, "更新下载完成");
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    remoteViews.setTextViewText(R.id.tv_titleInfo1, format.format(new Date()));
                    remoteViews.setTextViewText(R.id.tv_titleInfoRemind, "点击此处开始更新");
                    remoteViews.setTextViewText(R.id.tv_titleInfoPercent, "");
                    remoteViews.setImageViewResource(R.id.down_img, iconRes);
                    remoteViews.setViewVisibility(R.id.uploadbar, View.GONE);

                    // Request code 2 keeps this PendingIntent separate from the progress
                    // notification's request code 1, so neither replaces the other.
                    PendingIntent contentItent = PendingIntent.getActivity(context, 2, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Still null when progressVisible was false at construction, because only
                    // showDownloadNotification assigns it.
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    Notification notification;
                    // From API 26 every notification needs a channel; creating a channel whose id
                    // already exists only updates its name, so repeating this on each download is
                    // harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String id = "com.bramero.ochat";
                        CharSequence name = "版本更新";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                        notificationManager.createNotificationChannel(mChannel);

                        notification = new Notification.Builder(context, id)
                                .setTicker("下载完成")
                                .setSmallIcon(iconRes)
                                .setContentIntent(contentItent)
                                .setContent(remoteViews)
                                .build();
                    } else {
                        notification = new Notification.Builder(context)
                                .setTicker("下载完成")
                                .setSmallIcon(iconRes)
                                .setContentIntent(contentItent)
                                .setContent(remoteViews)
                                .build();
                    }

                    // Replaces every flag the builder set with FLAG_AUTO_CANCEL, so a tap both
                    // starts the installer and dismisses the notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    if (progressVisible) {
                        // Uses id 2, so cancelNotification, which removes only id 1, leaves this
                        // notice in place.
                        notificationManager.notify(2, notification);
                    }

                    VersionInfoUtils.getInstance().setState("downloaded");
                    VersionInfoUtils.getInstance().setFileName(apkFileName);
                    VersionInfoUtils.getInstance().setVersion(versionTag);

                    ACache.get(context).put(versionTag + "_temp", "true");
                    progressVisible = false;
                    downloading = false;
                    // Passes 3,600,000 ms, that is 60 × 60 × 1000, or one hour.
                    TimerTaskService.startTask(60 * 60 * 1000L);

                    // Key is versionTag + "_temp_" + the unpadded year-month-day from
                    // getTodayDate. A missing or blank value becomes "false" and the installer
                    // opens at once; "true" stored for today leaves installing to the
                    // notification.
                    String showTip = StringUtils.defaultIfBlank(ACache.get(context).getAsString(versionTag + "_temp_" + getTodayDate()), "false");
                    if (!Boolean.parseBoolean(showTip)) {
                        installApk(new File(Environment.getExternalStorageDirectory(), apkFileName).getPath());
                    }
                    break;
                // Codes 3 and 5 are generic failures. onCancelled is called directly, not via
                // cancel(), so the task's state is cleared without interrupting it; failure is
                // reported with "0".
                case 3:
                case 5:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    downloadTask.onCancelled();
                    cancelNotification();
                    checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本",
                            "版本更新", "0", "");
                    break;
                case 4:
                    Toast.makeText(context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                    downloadTask.onCancelled();
                    cancelNotification();
                    checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本",
                            "版本更新", "0", "");
                    break;
                case 7:
                    Toast.makeText(context, "下载失败，请先打开系统存储权限。", Toast.LENGTH_SHORT).show();
                    downloadTask.onCancelled();
                    cancelNotification();
                    checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本",
                            "版本更新", "0", "");
                    break;
            }
        }
    };

    /**
     * An empty path means the external storage root, and a null path throws at equals. The
     * download starts before iconRes and appName are set, but the background thread never reads
     * them.
     */
    public DownloadAppTask(String url, String path, Context context) {
        this.context = context;
        this.downloadUrl = url;
        if (path.equals("")) {
            this.saveDir = Environment.getExternalStorageDirectory() + "";
        } else {
            this.saveDir = path;
        }

        downloadTask = new DownLoadTask();
        downloadTask.executeOnExecutor(executor, new String[0]);
        executor.shutdown();
        downloading = true;

        iconRes = R.drawable.icon_v;
        if (VWeChatApplication.getInstance().oleFilter(context)) {
            appName = "O了";
        } else {
            appName = context.getString(R.string.app_name) + "";
        }
        // The progress notification appears only when progressVisible is already true before this
        // constructor runs; setting it later makes no notification with id 1.
        if(progressVisible) {
            showDownloadNotification();
        }
    }

    /**
     * Builds the ongoing notification with id 1 and keeps it in the notification field, whose
     * contentView updateProgress edits and re-posts.
     */
    private void showDownloadNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建远程视图
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.window_download);
        Intent intent = new Intent(context, DownloadAppTask.class);
        PendingIntent contentItent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.bramero.ochat";
            String channelName = "版本更新";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("下载中")
                    .setContent(remoteViews)
                    .setContentIntent(contentItent)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("下载中")
                    .setContent(remoteViews)
                    .setContentIntent(contentItent)
                    .build();
        }



        // Assigning flags replaces those from the builder, including the auto-cancel set on API
        // 26+, so the notification stays until cancel(1) removes it.
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_NO_CLEAR;
        remoteViews.setTextViewText(R.id.tv_titleInfo, context.getResources().getString(R.string.app_name) + "新版本");
        remoteViews.setImageViewResource(R.id.down_img, iconRes);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        remoteViews.setTextViewText(R.id.tv_titleInfo1, format.format(new Date()));
        remoteViews.setTextViewText(R.id.tv_titleInfoRemind, "");
        remoteViews.setTextViewText(R.id.tv_titleInfoPercent,"0%" );

        // Id 1 is the id that updateProgress re-posts under and cancelNotification removes.
        notificationManager.notify(1, notification);
    }

    /**
     * Writes "<tag>_temp" = "true" at once; completion writes it again.
     */
    public void setVersionTag(String tag) {
        versionTag = tag;
        ACache.get(context).put(versionTag + "_temp", "true");
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; nothing is zero-padded, so the fifth day of
     * March gives year + "-3-5", the format the per-day cache key depends on.
     */
    private String getTodayDate(){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day =cal.get(Calendar.DAY_OF_MONTH);
        String time = year+"-"+month+"-"+day;
        return time;
    }

    /**
     * 安装应用
     *
     *
     */
    public void installApk(String filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            Uri fileUri = FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", new File(filepath));//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            if(Build.VERSION.SDK_INT >= 26) { // 解决Android8.0 未知应用安装权限问题
                // 兼容8.0
                boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent4 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The cast below requires context to be an Activity here; any other Context
                    // throws ClassCastException.
                    VWeChatApplication.getInstance().setInstallPath(filepath);
                    ((Activity) context).startActivityForResult(intent4, 9876);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
            // When the caller is a GlobalDialogActivity, it is closed once the installer has been
            // started.
            if (context.getClass().getName().contains("GlobalDialogActivity")) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            // Any failure to start the installer is only logged; no message is shown.
            e.printStackTrace();
        }
    }

    /**
     * Recomputed on each progress update.
     */
    int percent = 0;
    /**
     * Casting to float avoids integer division, which would give 0 for any partial size. Example:
     * totalSize 10,000,000 and size 2,457,600 give 0.24576 × 100, truncated to 24%. Requires
     * notification to have been built by showDownloadNotification.
     */
    private void updateProgress(int size) {
        // Also true for any size when totalSize is -1 (length unknown), so in that case the first
        // update removes the progress notification.
        if (size >= totalSize) {
            cancelNotification();
        } else {
            RemoteViews remoteViews = notification.contentView;
            remoteViews.setProgressBar(R.id.uploadbar, totalSize, size, false);
            percent = (int) (((float) size / (float) totalSize) * 100);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            remoteViews.setTextViewText(R.id.tv_titleInfo1, format.format(new Date()));
            remoteViews.setTextViewText(R.id.tv_titleInfoPercent, (int) (((float) size / (float) totalSize) * 100) + "%");
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Acts only when progressVisible is true, the same condition under which id 1 was posted; a
     * failure to cancel is logged.
     */
    private void cancelNotification() {
        if(progressVisible) {
            try {
                notificationManager.cancel(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NBSInstrumented
    class DownLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            BufferedRandomAccessFile raf = null;
            // 6144-byte read buffer.
            int BUFFER_SIZE = 2048 * 3;

            HttpURLConnection httpConnection = null;
            InputStream is = null;
            try {
                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

                httpConnection.connect();
                int contentLength = httpConnection.getContentLength();
                Message msg = new Message();
                msg.what = 0;
                // Sent before the body is read, so totalSize is set before the first progress
                // message is handled.
                msg.getData().putInt("TOTALSIZE", contentLength);
                msg.getData().putString("APKSIZE", FileUtils.byteCountToDisplaySize(contentLength));
                handler.sendMessage(msg);
                is = httpConnection.getInputStream();

                File tempFile = new File(saveDir);
                if (!tempFile.exists()) {
                    // mkdir creates only the last directory, so saveDir's parent must already
                    // exist.
                    tempFile.mkdir();
                }
                // For a URL ending in "/dl/app.apk" the name is "app.apk"; the file is written to
                // saveDir under that name.
                apkFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                VersionInfoUtils.getInstance().setFileName(apkFileName);
                File file = new File(saveDir, apkFileName);
                // Deleting first means a longer file left by an earlier run cannot leave stale
                // bytes after the new data when opened with "rw".
                if (file.exists()) {
                    file.delete();
                }
                file = new File(saveDir, apkFileName);
                raf = new BufferedRandomAccessFile(file, "rw");

                byte[] b = new byte[BUFFER_SIZE];
                int count = 0;
                int size = 0;
                int mileCount = 0;
                boolean finished = false;
                // 读到末尾时发送下载完成消息
                do {
                    count = is.read(b);
                    if (count > 0) size += count;
                    mileCount++;
                    // Reports every 300 reads. With a 6144-byte buffer that is at most 1,843,200
                    // bytes between updates, fewer when reads return partial buffers.
                    if (mileCount % 300 == 0) {
                        Message message = new Message();
                        message.what = 1;
                        message.getData().putInt("size", size);
                        handler.sendMessage(message);
                    }
                    // read returns -1 at end of stream; 0 is treated as the end too. Only this
                    // path sets finished, so a cancelled loop never sends message 2.
                    if (count <= 0) {
                        finished = true;
                        break;
                    }
                    raf.write(b, 0, count);
                } while (!cancelled);
                is.close();

                raf.close();
                if (finished) {
                    handler.sendEmptyMessage(2);
                }
                httpConnection.disconnect();
            } catch (FileNotFoundException e) {
                String msg = e.getMessage();
                if(msg.contains("Permission denied")) {
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(5);
                }
            } catch (ConnectException e) {
                handler.sendEmptyMessage(4);
            } catch (MalformedURLException e) {
                handler.sendEmptyMessage(3);
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                handler.sendEmptyMessage(3);
            } finally {
                // Closes the resources again on every path; the raf and connection are released
                // here only when the input stream was opened.
                if (is != null) {
                    try {
                        is.close();
                        if (raf != null) {
                            raf.close();
                        }
                        if (httpConnection != null) {
                            httpConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
            VersionInfoUtils.getInstance().setState("");
            downloading = false;
            super.onCancelled();
        }

    }
}
