/*
 * Checks a server for a newer app version, then either shows an update prompt, posts the result on
 * EventBus, or returns a blocking result code. CheckVersionTask runs the HTTP request on a new
 * thread and reports back through the Handler made in the constructor, which shows the dialog or
 * posts events on that Handler's thread. The manualCheck field is shared by the task and the
 * Handler; checkResult is shared with checkVersionBlocking. Daily dismissals are cached under
 * "<version>_temp_<date>" keys, which this class and MyVersionDialog write with the same date
 * format, so the date helpers must stay in step. Choosing to update leads to startDownload, which
 * asks for confirmation first when not on Wi-Fi.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

public class VersionCheck {
	private final int MSG_NO_UPDATE = 1;
	private final int MSG_UPDATE_FOUND = 2;
	private final int MSG_CHECK_ERROR = 3;
	private final int MSG_RESERVED = 5;
	private final int MSG_REQUEST_FAILED = 6;
	private final int MSG_PACKAGE_INFO_FAILED = 7;
	Context context;
	Handler handler;
	private boolean manualCheck = false;
	/**
	 * Written by the worker thread and polled by checkVersionBlocking; volatile so the poll sees
	 * the write. A value of -1 means no result yet.
	 */
	volatile int checkResult = -1;
	private int typeUpdate = 1;
	private int typeCheckOnly = 2;
	private String resultCode = "";
	ACache cache;

	public VersionCheck(Context context) {
		this.context = context;
		cache = ACache.get(VersionCheck.this.context);
		// The no-argument Handler binds to the constructing thread's Looper, so this class must be
		// built on a thread that has one (normally the main thread) for the dialog and toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NO_UPDATE:
					VersionCheck.this.resultCode = "";
					if (manualCheck) {
						// Automatic checks stay silent when there is no update; only manual checks
						// post the empty result code.
						EventBus.getDefault().post(resultCode);
					}
					break;
				case MSG_UPDATE_FOUND:
					UpdateInfo info = (UpdateInfo) msg.obj;
					if (manualCheck) {
						EventBus.getDefault().post(info);
					} else {
						// arg1 carries the forced flag set by the task: 1 means forced.
						showUpdateDialog(msg.arg1 == 1 ? true : false, info);
					}
					break;
				case MSG_CHECK_ERROR:
					break;
				case MSG_REQUEST_FAILED:
					UIHelper.showToast(VersionCheck.this.context, "版本更新请求失败");
					// Unlike the no-update case, a failure posts "1" even for automatic checks.
					VersionCheck.this.resultCode = "1";
					EventBus.getDefault().post(VersionCheck.this.resultCode);
					break;
				case MSG_PACKAGE_INFO_FAILED:
					UIHelper.showToast(VersionCheck.this.context, "无法获取安装包信息，请检查网络！");
					break;
				}
			}
		};
	}

	private String getAppVersionName() {
		String versionCode = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode = pi.versionName;
		return versionCode;
	}

	/**
	 * Only checks that the key has a non-empty value; the stored value itself is not examined.
	 */
	private boolean hasDismissedToday(String newVersion) {
		String result = cache.getAsString(newVersion + "_temp_" + getTodayDate());
		if (StringUtils.isNotEmpty(result)) {
			return true;
		}
		return false;
	}

	public void checkVersion(boolean manualCheck) {
		// A later call overwrites this shared flag, which also changes how the Handler treats
		// results from an earlier task still in flight.
		this.manualCheck = manualCheck;
		CheckVersionTask cvt = new CheckVersionTask();
		new Thread(cvt).start();
	}

	private void saveNewVersionFlag(boolean flag) {
		// Stores "true" or "false" as a string, then sends a local broadcast with type 1008 so
		// listeners can reread it.
		cache.put("newVersion", flag + "");
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 1008);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void checkVersionForTel(boolean manualCheck, String tel) {
		this.manualCheck = manualCheck;
		CheckVersionTask cvt = new CheckVersionTask(tel);
		new Thread(cvt).start();
	}

	/**
	 * Blocks the calling thread, polling every 500 ms for up to 30 s. It returns 0 when no forced
	 * update applies, 1 when a forced update has a newer server version, 3 when the current
	 * version compares higher, and 2 on timeout or when the task ends without a result.
	 */
	public int checkVersionBlocking(String tel) {
		checkResult = -1;
		long start = System.currentTimeMillis();
		CheckVersionTask cvt = new CheckVersionTask(typeCheckOnly, tel);
		new Thread(cvt).start();
		while (true) {
			if (System.currentTimeMillis() - start > 30000) {
				checkResult = 2;
				return checkResult;
			}
			if (checkResult != -1) {
				return checkResult;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}

		}

	}

	public class CheckVersionTask implements Runnable {
		String telNum;
		/**
		 * Defaults to the full update flow; only the three-argument constructor selects
		 * check-only.
		 */
		int checkType = typeUpdate;

		public CheckVersionTask() {

		}

		public CheckVersionTask(String telNum) {
			this.telNum = telNum;
		}

		public CheckVersionTask(int type, String tel) {
			this.checkType = type;
			this.telNum = tel;
		}

		@Override
		public void run() {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "android");
				// A phone number passed in wins; otherwise a worked user's number from LoginUtil
				// is sent, and everyone else sends an empty string.
				if (StringUtils.isNotEmpty(telNum)) {
					params.put("telNum", telNum);
				} else {
					if (LoginUtil.isWorkedUser(VersionCheck.this.context)) {
						params.put("telNum", LoginUtil.getLN(VersionCheck.this.context));
					} else {
						params.put("telNum", "");
					}
				}
				params.put("versionName", AppUtils.getVersionName(VersionCheck.this.context));
				String reqResult = "";
				// oleFilter chooses between request code "1103" and "1102"; the response format is
				// handled the same way for both.
				if (VWeChatApplication.getInstance().oleFilter(VersionCheck.this.context)) {
					reqResult = HttpUtil.getInstance().requestRSA(params, "1103");
				} else {
					reqResult = HttpUtil.getInstance().requestRSA(params, "1102");
				}
				UpdateInfo info = parseUpdateInfo(reqResult);
				// Parse failures have already posted MSG_REQUEST_FAILED inside parseUpdateInfo, so
				// these returns send nothing further.
				if (StringUtils.isEmpty(reqResult)) {
					return;
				} else if (info == null) {
					return;
				}
				if (checkType == VersionCheck.this.typeUpdate) {
					int cmpResult = compareVersion(AppUtils.getVersionName(VersionCheck.this.context), info.getVer());
					// compareVersion returns 1 only when the server version is higher; equal,
					// older or unparsable versions count as no update and clear the cached flag.
					if (cmpResult == -1 || cmpResult == 0) {
						saveNewVersionFlag(false);
						Message msg = new Message();
						msg.what = MSG_NO_UPDATE;
						handler.sendMessage(msg);
						return;
					}
					boolean forceUpdate = isEnforced(info);
					saveNewVersionFlag(true);
					VersionInfoUtils.getInstance().clearIfVersionChanged(info.getVer());
					// Short-circuit order matters: openDownloadedApk is called only for automatic,
					// non-forced checks not dismissed today, and a true result from it suppresses
					// the prompt.
					if (forceUpdate || manualCheck || (!hasDismissedToday(info.getVer()) && !VersionInfoUtils.getInstance().openDownloadedApk(info.getVer(), context))) {
						Message msg = new Message();
						msg.what = MSG_UPDATE_FOUND;
						msg.obj = info;
						msg.arg1 = forceUpdate ? 1 : 0;
						handler.sendMessage(msg);
					}
				} else if (checkType == typeCheckOnly) {
					// Outside the update flow, only an enforced update can block: a non-enforced
					// response always yields 0.
					if (isEnforced(info)) {
						int cmpResult = compareVersion(AppUtils.getVersionName(VersionCheck.this.context), info.getVer());
						if (cmpResult == 0) {
							checkResult = cmpResult;
							return;
						} else if (cmpResult == 1) {
							checkResult = cmpResult;
							return;
						} else {
							checkResult = 3;
							return;
						}
					} else {
						checkResult = 0;
						return;
					}

				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = MSG_CHECK_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Guarantees that a check-only task never leaves checkResult at -1, so the
				// blocking caller returns 2 right away instead of waiting for the timeout.
				if (checkType == typeCheckOnly && checkResult == -1) {
					checkResult = 2;
				}
			}
		}

		private UpdateInfo parseUpdateInfo(String data) {
			UpdateInfo update = new UpdateInfo();
			try {
				JSONObject json = JSON.parseObject(data);
				// Only response_code "0000" counts as success; the UpdateInfo is then parsed from
				// the response_body string.
				if (json != null && "0000".equals(json.getString("response_code"))) {
					update = JSON.parseObject(json.getString("response_body"), UpdateInfo.class);
				} else {
					update = null;
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				update = null;
				Message msg = new Message();
				msg.what = MSG_REQUEST_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}

			return update;
		}
	}

	/**
	 * Must produce exactly the same text as MyVersionDialog.getTodayDate, because both sides build
	 * the same cache key from it.
	 */
	final String getTodayDate() {
		Calendar cal = Calendar.getInstance();// 当前日期
		int year = cal.get(Calendar.YEAR);// 获取年份
		int month = cal.get(Calendar.MONTH);// 获取月份
		int day = cal.get(Calendar.DATE);// 获取日
		return year + "-" + (month + 1) + "-" + day;

	}

	private boolean isEnforced(UpdateInfo info) {
		String history = info.getVersion_his();
		// The history test is a substring match: a current version "1.2.1" is found inside a
		// history containing "1.2.10", so that update is not forced.
		if ("1".equals(info.getEnforce()) && (history == null || !history.contains(this.getAppVersionName()))) {
			return true;
		}
		return false;
	}

	/**
	 * Compares part by part over the new version's length. Example: current "2.3", new "2.3.1":
	 * parts 0 and 1 are equal; at index 2 the current array has no element, the out-of-range
	 * access is caught and cValue stays 0, so 1 > 0 returns 1. Extra parts in the current version
	 * are ignored, and a non-numeric part returns 0.
	 */
	private Integer compareVersion(String current, String newVersion) {
		String[] versionArray = null;
		String[] currentArray = null;
		try {
			versionArray = newVersion.split("\\.");
			currentArray = current.split("\\.");
			if (current.equals(currentArray)) {
				return 0;
			}
			for (int i = 0; i < versionArray.length; i++) {
				int uValue = 0;
				int cValue = 0;
				try {
					uValue = Integer.valueOf(versionArray[i]);
				} catch (NumberFormatException e) {
					return 0;
				} catch (Exception e) {
				}
				try {
					cValue = Integer.valueOf(currentArray[i]);
				} catch (NumberFormatException e) {
					return 0;
				} catch (Exception e) {
				}
				if (uValue > cValue) {
					return 1;
				} else if (uValue < cValue) {
					return -1;
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	LoadingDialog loadingDialog;

	protected synchronized void showUpdateDialog(final boolean forceUpdate, final UpdateInfo updateInfo) {
		// needDialog is cleared just before show and set again by MyVersionDialog.dismiss, so at
		// most one prompt is open at a time.
		if (VWeChatApplication.getInstance().isNeedDialog()) {
			try {
				final Dialog dlg = new MyVersionDialog(context, new MyVersionDialog.PriorityListener() {
					@Override
					public void onConfirm() {
						startDownload(updateInfo, forceUpdate);
					}
				}, forceUpdate, updateInfo);
				// The dialog is shown only when the context is an Activity that is not finishing.
				if (!(context instanceof Activity ? (Activity) context : null).isFinishing()) {
					VWeChatApplication.getInstance().setNeedDialog(false);
					dlg.show();
				}
			} catch (Error | Exception e) {

			}

		}

	}

	private void startDownload(final UpdateInfo info, final Boolean forceUpdate) {
		// On mobile data, the package size is fetched first so the user can approve the data use;
		// on Wi-Fi the download starts at once.
		if (!NetworkUtils.isWifi(context)) {
			loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "正在获取版本信息");
			loadingDialog.show();
			VersionInfoUtils.getInstance().fetchFileSize(info.getUrl(), new VersionInfoUtils.VersionCallBack() {
				@Override
				public void onSizeFetched(String size) {
					loadingDialog.dismiss();
					// A size of "-1" signals that the fetch failed, reported through the Handler
					// as MSG_PACKAGE_INFO_FAILED.
					if ("-1".equals(size)) {
						Message msg = new Message();
						msg.what = MSG_PACKAGE_INFO_FAILED;
						handler.sendMessage(msg);
						return;
					} else {
						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
						((AlertDialog.Builder) builder).setTitle("流量提醒");
						((AlertDialog.Builder) builder).setMessage("当前正在使用数据流量,继续下载会消耗" + size + "流量,可能会产生流量费用,是否继续下载?").setCancelable(false).setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								VersionInfoUtils.getInstance().startDownload(info.getUrl(), "", forceUpdate, info.getVer(), VersionCheck.this.context);
							}
						}).setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// "Later" records the same daily dismissal key as MyVersionDialog,
								// so no automatic prompt for this version appears again today.
								ACache.get(VersionCheck.this.context).put(info.getVer() + "_temp_" + VersionCheck.this.getTodayDate(), "true");
								dialog.cancel();
								dialog.dismiss();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		} else {
			VersionInfoUtils.getInstance().startDownload(info.getUrl(), "", forceUpdate, info.getVer(), VersionCheck.this.context);
		}

	}
}
