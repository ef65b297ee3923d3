/*
 * Shows a non-cancelable progress dialog that downloads an APK update on a background task,
 * mirrors the progress in a status-bar notification, then opens the package installer. The URL
 * constructor stores the target and save directory, posts the ongoing notification with id 1 and
 * starts the task at once, so the download begins as soon as the dialog is built. The task reaches
 * the main thread only through messageHandler: code 0 sends the total size, 1 sends progress, 2
 * means completion and 3 to 5 mean failure. Code 2 posts code 6, which replaces notification 1
 * with a completion notification with id 2, records the state and opens the installer. The
 * cancelled flag is shared between threads: dismiss, the cancel button and onCancelled set it, and
 * the download loop checks it after each chunk.
 */
package com.bramero.vwechat.util.newVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.util.newVersion.upnewversion.TimerTaskService;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Only the four-argument constructor assigns context, and the handler, notification and install
 * code all read it.
 */
public class DownloadDialog extends Dialog implements DialogInterface {
	// 取消按钮
	Button cancelButton;
	// 进度提示文字
	private TextView resultText;
	// 当前下载大小
	private TextView currentSizeText;
	// 总大小
	private TextView maxSizeText;
	// 下载进度条
	private ProgressBar progressBar;
	// 下载链接
	String downloadUrl = "";
	/**
	 * Static, so it is shared by every instance and other classes; startDownload sets it true, and
	 * code 6 or onCancelled set it back to false.
	 */
	public static boolean downloading = false;
	// 下载中断标志，true为中断
	private boolean cancelled = false;
	// 下载任务
	DownLoadTask downloadTask = null;
	

	Context context;

	/***************************************通知栏相关*****************************************/
	NotificationManager notificationManager;

	Notification notification;
	// 文件名;
	String fileName = "";
	int pendingCount = 0;
	// 总大小
	int totalSize = 0;

	/**
	 * Directory the APK is written into; an empty directory argument falls back to the external
	 * storage root.
	 */
	private String saveDirectory;
	boolean forceUpdate;
	/**
	 * Read only in code 6 after a finished download, so setUpdateVersion must be called before the
	 * download ends for the version to be recorded.
	 */
	private String updateVersion;

	

	/**
	 * Returning true for every key marks it handled, so Back does not go through the default
	 * dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void dismiss() {
		// Closing the dialog by any path raises the flag, so a running download stops at its next
		// loop check.
		cancelled = true;
		super.dismiss();
	}

	private void setCancelListener() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Calls onCancelled directly rather than AsyncTask.cancel, so this runs only the
				// flag and force-update logic; the background loop stops when it next reads
				// cancelled.
				downloadTask.onCancelled();
				notificationManager.cancel(1); // 设置任务栏中下载进程取消
				cancel();
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

	}

	private void bindViews() {
		cancelButton = (Button) findViewById(R.id.button1);
		resultText = (TextView) findViewById(R.id.resultLeft);
		currentSizeText = (TextView) findViewById(R.id.nowsize_tv);
		maxSizeText = (TextView) findViewById(R.id.maxsize_tv);
		progressBar = (ProgressBar) findViewById(R.id.uploadbar);
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			/** 更新进度 */
			switch (msg.what) {
			case 0:
				// The server's content length, which is -1 when unknown; it becomes the progress
				// bar max and the divisor for every percentage.
				int totalSize = msg.getData().getInt("TOTALSIZE");
				String APKSIZE = msg.getData().getString("APKSIZE");
				progressBar.setMax(totalSize);
				DownloadDialog.this.totalSize = totalSize;
				maxSizeText.setText(APKSIZE);
				break;
			case 1:
				int currentSize = msg.getData().getInt("size");
				currentSizeText.setText(FileUtils.byteCountToDisplaySize(currentSize) + "/");
				progressBar.setProgress(currentSize);
				// Example: progress 3,000,000 of max 12,000,000 gives 0.25 × 100 = 25, shown as
				// 25%.
				resultText.setText((int) ((float) progressBar.getProgress() / progressBar.getMax() * 100) + "%");
				// 显示在通知栏上
				updateProgress(currentSize);
				break;
			/** 下载完成！ */
			case 2:
				// Posting 6 instead of installing here runs the install step as a separate message
				// after this one.
				dismiss();
				messageHandler.sendEmptyMessage(6);
				// 上报检查地址
				checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "1", "");
				break;
			/** 失败 */
			case 4:
				// Code 4 comes from a ConnectException, hence the network hint; otherwise it runs
				// the same cancel and report steps as codes 3 and 5.
				Toast.makeText(context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
				downloadTask.onCancelled();
				notificationManager.cancel(1); // 设置任务栏中下载进程取消
				// 上报检查地址
				checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			/** 下载失败 */
			case 3:
			// Codes 3 and 5 cover a missing resource, a malformed URL, other IO errors and any
			// other exception in the task.
			case 5:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				downloadTask.onCancelled();
				notificationManager.cancel(1); // 设置任务栏中下载进程取消
				// 上报检查地址
				checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			case 6:
				// 取消通知
				notificationManager.cancel(1);
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// From API 24 a file URI cannot be handed to another app, so a FileProvider
				// content URI with a temporary read grant is used instead.
				if (Build.VERSION.SDK_INT >= 24) { 
					File file = new File(Environment.getExternalStorageDirectory(), fileName);
					uri = FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); ///添加这一句表示对目标应用临时授权该Uri所代表的文件
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
				} else {
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
				}
				RemoteViews normalContent = new RemoteViews(context.getPackageName(), R.layout.window_download);
				normalContent.setTextViewText(R.id.tv_titleInfo, "更新下载完成");
				normalContent.setTextViewText(R.id.tv_titleInfo1, new SimpleDateFormat("HH:mm").format(new Date()));
				normalContent.setTextViewText(R.id.tv_titleInfoRemind, "点击此处开始更新");
				normalContent.setTextViewText(R.id.tv_titleInfoPercent, "");
				normalContent.setImageViewResource(R.id.down_img, iconResId);
				normalContent.setViewVisibility(R.id.uploadbar, View.GONE);
				// Request code 2 keeps this PendingIntent separate from the request code 1 one
				// made for the progress notification.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (notificationManager == null) {
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				// From API 26 a notification needs a channel; creating a channel whose id already
				// exists does not duplicate it, which lets both notification paths use the same
				// id.
				if (Build.VERSION.SDK_INT >= 26) {
					String id = "com.bramero.ochat";
					String description = "版本更新";
					int imp = NotificationManager.IMPORTANCE_LOW;
					NotificationChannel mChannel = new NotificationChannel(id, description, imp);
					notificationManager.createNotificationChannel(mChannel);

					Notification notification = new Notification.Builder(context, id).setTicker("下载完成").setSmallIcon(iconResId)
							.setContentIntent(pendingIntent).setContent(normalContent).build();
					// Assigning replaces any flags set by the builder, leaving only auto-cancel,
					// so tapping the notification removes it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(2, notification);
				} else {
					Notification notification = new Notification.Builder(context).setTicker("下载完成").setSmallIcon(iconResId)
							.setContentIntent(pendingIntent).setContent(normalContent).build();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(2, notification);
				}
				// The downloaded state, file name and version are stored before the install
				// attempt, so they are kept even if the installer does not start.
				VersionInfoUtils.getInstance().setState("downloaded");
				VersionInfoUtils.getInstance().setFileName(fileName);
				VersionInfoUtils.getInstance().setVersion(updateVersion);
				downloading = false;
				// Passes 3,600,000 ms (60 × 60 × 1000), one hour, to the timer service.
				TimerTaskService.startTask(60 * 60 * 1000);
				installApk(new File(Environment.getExternalStorageDirectory(), fileName).getPath());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sets only the layout, views and cancel listener; it assigns no context, URL or directory and
	 * starts no download.
	 */
	public DownloadDialog(final Context context, int theme) {
		super(context, theme);
		setCancelable(false);
		setContentView(R.layout.download_apk_dialog);
		bindViews();
		setCancelListener();
	}

	/**
	 * Reads context, appName and iconResId, so it must run after the constructor sets them; the
	 * manager and notification it stores are reused by updateProgress and the handler.
	 */
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews normalContent = new RemoteViews(context.getPackageName(), R.layout.window_download);

		Intent intent = new Intent(context, DownloadDialog.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= 26) {
			String id = "com.bramero.ochat";
			String description = "版本更新";
			int imp = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(id, description, imp);
			notificationManager.createNotificationChannel(mChannel);

			notification = new Notification.Builder(context, id).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("下载中")
					.setContent(normalContent).setContentIntent(contentIntent).setAutoCancel(true).build();
		} else {
			notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("下载中")
					.setContent(normalContent).setContentIntent(contentIntent).build();
		}
		notification.when = System.currentTimeMillis(); // 设置通知的显示时间
		// Assigning FLAG_NO_CLEAR replaces the builder's flags, so the progress notification
		// cannot be swiped away.
		notification.flags = Notification.FLAG_NO_CLEAR;
		normalContent.setTextViewText(R.id.tv_titleInfo, appName + "新版本");
		normalContent.setImageViewResource(R.id.down_img, iconResId);
		normalContent.setTextViewText(R.id.tv_titleInfo1, new SimpleDateFormat("HH:mm").format(new Date()));
		normalContent.setTextViewText(R.id.tv_titleInfoRemind, "");
		normalContent.setTextViewText(R.id.tv_titleInfoPercent, "0%");
		notificationManager.notify(1, notification);
	}

	public void setUpdateVersion(String v){
		this.updateVersion =v;
	}
	private void startDownload() {
		downloading = true;
		downloadTask = new DownLoadTask();
		// The empty string argument is not read by doInBackground, which takes the URL from the
		// field.
		downloadTask.execute("");
	}

	@NBSInstrumented
	class DownLoadTask extends AsyncTask<String, Integer, String> {
		/**
		 * 这里的String参数对应AsyncTask中的第一个参数 这里的String返回值对应AsyncTask的第三个参数
		 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
		 * 但是可以调用publishProgress方法触发onProgressUpdate对UI进行操作
		 */

		@Override
		protected String doInBackground(String... params) {
			URL u;
			int remaining = 0;
			BufferedRandomAccessFile randomAccessFile = null;
			InputStream is = null;
			HttpURLConnection uc = null;
			try {
				u = new URL(downloadUrl);
				uc = (HttpURLConnection) NBSInstrumentation.openConnection(u.openConnection());
				uc.connect();
				// 下载文件长度
				int length = uc.getContentLength();
				// 将文件大小发送到主线程
				Message message = new Message();
				// Sent before any bytes are read, and the handler processes messages in order, so
				// the bar's max is set before the first code 1 arrives.
				message.what = 0;
				message.getData().putInt("TOTALSIZE", length);
				message.getData().putString("APKSIZE", FileUtils.byteCountToDisplaySize(length));
				messageHandler.sendMessage(message);
				// 获得数据流
				is = uc.getInputStream();
				File saveDir = new File(saveDirectory);
				if (!saveDir.exists()){
					// mkdir creates only the last directory level; parent directories must already
					// exist.
					saveDir.mkdir();
				}
				// The name is the URL text after the last slash; a URL ending in /files/app-2.apk
				// saves as app-2.apk.
				fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
				VersionInfoUtils.getInstance().setFileName(fileName);
				File getfile = new File(saveDirectory, fileName);
				// A "rw" random-access file does not truncate, so an older file is deleted first
				// to keep its leftover bytes out of the new download.
				if (getfile.exists()) {
					getfile.delete();
				}
				getfile = new File(saveDirectory, fileName);
				randomAccessFile = new BufferedRandomAccessFile(getfile, "rw");
				// Reads in chunks of up to 6144 bytes (1024 × 6).
				byte[] buffer = new byte[1024 * 6];
				int offset;
				int count = 0;
				boolean finished = false;
				// 开始下载，直到数据读完或下载被中断
				do {
					offset = is.read(buffer);
					// remaining is the running total of bytes received so far.
					if (offset > 0) remaining += offset;
					count++;
					// Progress goes out every 300 reads, at most 300 × 6144 = 1,843,200 bytes
					// apart, which limits handler and notification traffic.
					if (count % 300 == 0) {
						Message message1 = new Message();
						message1.what = 1;
						message1.getData().putInt("size", remaining);
						messageHandler.sendMessage(message1);
					}
					// read returns -1 at end of stream; only this path sets finished, so a loop
					// ended by cancelled sends no completion message.
					if (offset <= 0) {
						finished = true;
						break;
					}
					randomAccessFile.write(buffer, 0, offset);
				} while (!cancelled);
				is.close();
				randomAccessFile.close();
				if (finished) {
					messageHandler.sendEmptyMessage(2);
				}
				uc.disconnect();
			} catch (FileNotFoundException e) {
				messageHandler.sendEmptyMessage(5);
			} catch (ConnectException e) {
				messageHandler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				// ConnectException and MalformedURLException subclass IOException, so they must be
				// caught before it to keep their own codes.
				messageHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				messageHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				messageHandler.sendEmptyMessage(3);
			} finally {
				// Repeats the closes so that an exception in the middle of the loop still releases
				// the stream, file and connection.
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (uc != null)
						uc.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		 */
		@Override
		protected void onCancelled() {
			// Called directly on the main thread by the cancel button and failure codes; with
			// forceUpdate set, it logs the user out and ends the app.
			cancelled = true;
			downloading = false;
			if (forceUpdate){
				logoutAndExit();
				notificationManager.cancelAll();
			}
			super.onCancelled();
		}
	}
	private String appName;
	private int iconResId;
	/**
	 * On API 26 and later, without permission to install unknown apps, it saves the path in the
	 * application and opens the settings screen with request code 9876, which requires context to
	 * be an Activity. Otherwise it starts the installer and finishes the context when its class
	 * name contains GlobalDialogActivity.
	 */
	public void installApk(String absPath){
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 24) {
			File file = new File(absPath); 
	        Uri contentUri = FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", file); 
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
			intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean b = context.getPackageManager().canRequestPackageInstalls();
				if (!b) {
					Uri packageURI = Uri.parse("package:" + context.getPackageName());
					//注意这个是8.0新API
					Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
					VWeChatApplication.getInstance().setInstallPath(absPath);
					((Activity) context).startActivityForResult(intent1, 9876);
					return;
				}
			}
		}else{
			// Before API 24 a plain file URI is passed to the installer.
			intent.setDataAndType(Uri.parse("file://"+ absPath),
					  "application/vnd.android.package-archive");
		}
		try {
			context.startActivity(intent);
			//启动安装后结束GlobalDialogActivity
			if (context.getClass().getName().contains("GlobalDialogActivity")) {
				((Activity)context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delegates to the theme constructor and then repeats the layout and listener setup; appName
	 * and iconResId must be set before showDownloadNotification reads them.
	 */
	public DownloadDialog(Context context, String url, String directory, boolean forceUpdate) {
		this(context, R.style.dialogNeed);
		setCancelable(false);
		this.downloadUrl = url;
		this.context = context;
		// directory must not be null; an empty string selects the external storage root.
		if (directory.equals("")) {
			this.saveDirectory = "" + Environment.getExternalStorageDirectory();
		} else {
			this.saveDirectory = directory;
		}
		this.forceUpdate = forceUpdate;
		setContentView(R.layout.download_apk_dialog);
		bindViews();
		setCancelListener();
		this.setCancelable(false);
		if(VWeChatApplication.getInstance().oleFilter(this.context)){
			appName = "O了";
			iconResId = R.drawable.oa_icon_10;
		}else{
			appName = context.getString(R.string.app_name);
			iconResId = R.drawable.icon_v;
		}
		showDownloadNotification();
		startDownload();
	}

	/**
	 * Removes notification 1 once the count reaches totalSize; otherwise it updates the bar and
	 * percent. Example: 4,500,000 of 9,000,000 shows 50%. With totalSize at -1, any count passes
	 * the first test, so the notification is removed at the first update.
	 */
	private void updateProgress(int remaining) {
		if (remaining >= totalSize) {
			notificationManager.cancel(1);
		} else {
			RemoteViews normalContent = notification.contentView;
			// 更新通知栏进度
			normalContent.setProgressBar(R.id.uploadbar, totalSize, remaining, false);
			normalContent.setTextViewText(R.id.tv_titleInfo1, new SimpleDateFormat("HH:mm").format(new Date()));
			normalContent.setTextViewText(R.id.tv_titleInfoPercent, (int) (((float) remaining) / totalSize * 100) + "%");
			notificationManager.notify(1, notification);
		}
	}
	
	
	/**
	 * Logs out, writes a user log line and finishes all activities, then kills its own process.
	 */
	public void logoutAndExit(){
		LoginUtil.logout("no");
		LogFileUtil.getInstance().writeUserLog("logout by downloaddialog");
		ActivityManager.finishAllActivities();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
}
