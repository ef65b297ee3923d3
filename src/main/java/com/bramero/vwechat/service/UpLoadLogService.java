/*
 * A started service that zips the external-storage crash-log directory and, unless the command
 * extra is "vip", a second log file as well. It then deletes the ylcontent folder and uploads the
 * zip in an AsyncTask. After the upload it deletes the zip. On a "0000" response with a non-empty
 * request id, it answers over the chat connection and purges expired logs. The service stops
 * itself when there is no crash-log directory and at the end of every upload.
 */
package com.bramero.vwechat.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UpLoadLogService extends Service {
	private ACache cache;
	private File logDir;
	private File zipFile;

	@Override
	public boolean deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// From Android O on, foreground is entered in both onCreate and onStartCommand, using
			// the class hash code as the notification id.
			startForeground(UpLoadLogService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		cache = ACache.get(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForeground(UpLoadLogService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		String zipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		String hrsLog = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent/lastvwtHrslog";
		logDir = new File(zipPath + "v-crash-log");
		// With no crash-log directory there is nothing to upload, so the service stops itself.
		if (!logDir.exists()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// The formatter yields a date and a time separated by a space; keeping the first part
		// gives one zip name per day, such as "<login>_yyyy-MM-dd.zip".
		String zipName = formatter.format(new Date()).split(" ")[0];
		zipFile = new File(zipPath + File.separator + LoginUtil.getLN(UpLoadLogService.this) + "_" + zipName + ".zip");
		ArrayList<File> filelist = new ArrayList<File>();
		try {
			filelist.add(logDir);
			// Only a command extra equal to "vip" leaves the extra log file out of the archive.
			if (!StringUtils.defaultIfEmpty(intent.getStringExtra("command")).equals("vip")) {
				filelist.add(new File(hrsLog));
			}
			if (filelist.isEmpty()) {
				FileUtils.deleteDirectory(logDir);
				return START_NOT_STICKY;
			} else {
				ZipUtils.zipFiles(filelist, zipFile);
				// The ylcontent tree, which holds the extra log file, is deleted after zipping and
				// also in the IOException branch. The source log is therefore removed whether or
				// not zipping succeeded.
				deletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent");
			}
		} catch (IOException e) {
			deletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent");
			e.printStackTrace();
		}
		String requestId = StringUtils.defaultIfBlank(intent.getStringExtra("requestId"));
		// The upload runs off the main thread; onStartCommand returns at once, and the task stops
		// the service when it finishes.
		new UpLoadLog(requestId).execute();
		return START_NOT_STICKY;
	}

	public boolean deletePath(String path) {
		File file = new File(path);
		if (!(file.exists())) {
			return false;
		}
		if (file.isFile()) {
			return deleteFile(path);
		} else {
			// Dispatches on type; a missing path returns false without deleting anything.
			return deleteDirectory(path);
		}
	}

	/**
	 * Deletes depth first and stops at the first entry that fails. Entries not yet visited are
	 * left in place, and the directory itself is removed only when all of its contents were
	 * deleted.
	 */
	public boolean deleteDirectory(String dir) {
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is used only through start commands.
		return null;
	}

	/**
	 * 使用AsyncTask方法上传文件
	 */
	class UpLoadLog extends AsyncTask<Void, Integer, String> {
		String requestId;

		public UpLoadLog(String requestId) {
			this.requestId = requestId;
		}

		@Override
		protected String doInBackground(Void... params) {
			String fileStr = null;
			String md5 = "";
			// fileStr stays null when no zip path was prepared, and it is passed on as is to the
			// hash and upload calls.
			if (zipFile != null) {
				fileStr = zipFile.getAbsolutePath();
			}

			String url = "6014";
			HashMap<String, String> map = new HashMap<String, String>();
			// An IOException while hashing leaves md5 as the empty string, which is then sent as
			// is.
			try {
				md5 = FileUtils.encodeFileMD5(fileStr);
			} catch (IOException e1) {
				// md5 stays empty when the file cannot be read
			}
			map.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
			map.put("md5Str", md5);
			map.put("telNum", LoginUtil.getLN());
			map.put("fileType", "autoUploadLog");
			LogFileUtil.getInstance().writeUserLog(DeviceUtil.getDeviceInfo(UpLoadLogService.this) + "--"
					+ DeviceUtil.getSystemInfo(UpLoadLogService.this));
			// The raw response string goes to onPostExecute. A null result there stops the service
			// without parsing.
			return HttpUtil.getInstance().requestFile(map, url, "clientLogs", fileStr);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				// The zip is removed before the response is examined, so it is deleted whether or
				// not the upload succeeded.
				if (zipFile.exists()) {
					zipFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (s == null) {
				UpLoadLogService.this.stopSelf();
				return;
			}
			try {
				JSONObject json = JSON.parseObject(s);
				// The connection response and expired-log purge need both the success code and a
				// non-empty request id. A success without a request id skips both.
				if ("0000".equals(json.getString("response_code")) && !requestId.equals("")) {
					ChatConnection.getInstance().sendResponse(VWTProtocol.Packet.Head.BuinessPushAction, requestId);
					LogFileUtil.getInstance().deleteExpiredLogs(System.currentTimeMillis());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally {
				// Runs on success, on a non-matching code and on a parse error, so each parsed
				// response ends the service.
				UpLoadLogService.this.stopSelf();
			}
		}
	}
}
