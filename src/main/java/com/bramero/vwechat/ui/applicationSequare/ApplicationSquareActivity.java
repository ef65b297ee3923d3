/*
 * Shows a list of applications fetched from the server and lets the user download an APK over FTP,
 * install it, open it, or follow a web link. Each onResume clears allApps and runs
 * ApplicationSquareAsync, which posts the list request, saves the FTP credentials from the reply,
 * labels each entry with refreshAppState, appends it to allApps and publishes a copy as
 * displayList for the adapter. onItemAction stores selectedPosition and dispatches on the entry's
 * label; the download, install, launch and package-broadcast paths all read that shared index.
 * DownLoadAsync pulls the file through ContinueFTP, which reports progress to progressHandler, and
 * on success records the app and opens the installer.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.MeApplicationAddActivity;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用大厅
 */
@NBSInstrumented
public class ApplicationSquareActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Progress views inside the download dialog; they are looked up by showDownloadDialog and stay
	 * null until a dialog has been shown.
	 */
	private ProgressBar progressBar;
	private TextView percentView;
	private TextView remoteSizeView;
	private DownLoadAsync downloadTask;
	private Dialog downloadDialog;
	/**
	 * Index into displayList of the row last passed to onItemAction; each reader checks it is
	 * below displayList.size() before use.
	 */
	private int selectedPosition;
	/**
	 * The trimmed, lower-cased "result" field of the last list reply; written on the background
	 * thread and read in onPostExecute.
	 */
	private String resultCode;
	private XListView listView;
	private Button retryButton;
	private TextView titleView;
	private IntentFilter intentFilter;
	public LayoutInflater inflater;
	private RelativeLayout loadLayout;
	private DecimalFormat sizeFormat;
	private ACache cache;
	/**
	 * Every entry parsed so far across pages; clears and appends happen inside synchronized blocks
	 * on this list.
	 */
	private ArrayList<ApplicationSquareInfo> allApps = new ArrayList<ApplicationSquareInfo>();
	/**
	 * A clone of allApps, replaced as a whole after each successful parse, so later edits to
	 * allApps do not change the rows shown until the next reassignment.
	 */
	private ArrayList<ApplicationSquareInfo> displayList;
	private ApplicationSequareAdapter adapter;
	/**
	 * Suppresses the end-of-list and failure toasts on the first fillToAdapter call only.
	 */
	private Boolean firstLoad = true;
	/**
	 * Set on the background thread when the server replies with the literal "offline", then
	 * consumed and reset in onPostExecute.
	 */
	private Boolean offline = false;
	/**
	 * Gates for onRefresh and onLoadMore: each handler flips its flag to false, and
	 * ApplicationSquareAsync.onPostExecute sets both back to true.
	 */
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	/**
	 * One-based page number; fillToAdapter and onLoadMore treat a list shorter than pageIndex *
	 * pageSize as the last page, e.g. 30 entries on page 1 against 100000.
	 */
	private int pageIndex = 1;
	private int pageSize = 100000;
	/**
	 * True during a pull refresh: the background load then clears allApps before appending, and a
	 * failure shows a toast instead of the retry button.
	 */
	private Boolean refreshing = false;
	/**
	 * Created while the activity is constructed, so messages from the FTP download are handled on
	 * the main thread, where the views can be updated.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj obj = ((ContinueFTP.MessageObj) msg.obj);
			// The cast drops the fraction, so the dialog is closed here only when the computed
			// value is exactly 100.
			int cuur = (int) (obj.downloadedSize / obj.totalSize * 100.0);
			progressBar.setProgress(cuur);
			// sizeFormat ("###.##") keeps at most two decimals, e.g. 3.456 is shown as "3.46M/".
			percentView.setText(sizeFormat.format(obj.downloadedSize) + "M/");
			remoteSizeView.setText(sizeFormat.format(obj.totalSize) + "M");

			if (100 == cuur) {
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Downloads the APK of the row at selectedPosition using the FTP host, port and credentials
	 * saved by the last list load.
	 */
	private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

		@Override
		protected void onPostExecute(DownloadStatus result) {
			// The dialog is dismissed for every outcome, even when the progress handler already
			// closed it at 100.
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}

			if (result != null) {
				if (result == DownloadStatus.Remote_File_Noexist) {
					UIHelper.showToast(ApplicationSquareActivity.this, "远程文件不存在");
				} else if (result == DownloadStatus.Local_Bigger_Remote) {
					// The existing local file is handed straight to the installer, without
					// recording the app.
					UIHelper.showToast(ApplicationSquareActivity.this, "本地已经存在此文件");

					openApk();
				} else if (result == DownloadStatus.Download_From_Break_Success) {
					UIHelper.showToast(ApplicationSquareActivity.this, "断点续传下载成功");

					// The bounds are checked again because a reload can replace displayList while
					// the download runs.
					if (displayList != null && selectedPosition < displayList.size()) {
						ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

						// The file now exists, so the label moves from download to install or
						// open.
						refreshAppState(appInfo);
						adapter.setList(displayList);
						adapter.notifyDataSetChanged();

						if (appInfo != null) {
							String ftpUrl = appInfo.getFtpUrl();
							if (ftpUrl != null && ftpUrl.contains("/")) {
								// The local file name is the last path segment of ftpUrl, e.g.
								// "/apps/demo.apk" gives "demo.apk"; every method that locates the
								// local APK derives it the same way.
								String fileName = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
								// Records the app under Constant.APPLICATION only when a package
								// name can be read from the downloaded file.
								recordInstalledApp(fileName, appInfo.getId());
							}
						}
					}

					openApk();
				} else if (result == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.showToast(ApplicationSquareActivity.this, "断点续传下载失败");
				} else if (result == DownloadStatus.Download_New_Success) {
					UIHelper.showToast(ApplicationSquareActivity.this, "下载成功");

					if (displayList != null && selectedPosition < displayList.size()) {
						ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

						refreshAppState(appInfo);
						adapter.setList(displayList);
						adapter.notifyDataSetChanged();

						if (appInfo != null) {
							String ftpUrl = appInfo.getFtpUrl();

							if (ftpUrl != null && ftpUrl.contains("/")) {
								String fileName = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
								recordInstalledApp(fileName, appInfo.getId());
							}
						}
					}
					openApk();
				} else if (result == DownloadStatus.Download_New_Failed) {
					UIHelper.showToast(ApplicationSquareActivity.this, "下载失败");
				}
			} else {
				// A null status comes from an exception in doInBackground or a directory that
				// could not be created.
				UIHelper.showToast(ApplicationSquareActivity.this, "下载失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Invoked directly by the dialog's cancel listener; cancel(true) interrupts the worker
			// thread, and a cancelled task gets onCancelled instead of onPostExecute.
			cancel(true);
		}

		@Override
		protected DownloadStatus doInBackground(Object... params) {
			DownloadStatus downloadStatus = null;
			ContinueFTP myFtp = null;

			try {
				// With no list loaded yet ftpPort is empty, so parseInt throws; the catch leaves
				// the status null and the user sees the failure toast.
				Integer port = Integer.parseInt(ftpPort);
				myFtp = new ContinueFTP(progressHandler);
				myFtp.connect(ftpIp, port, ftpUser, ftpPassword);
				String localPath = Constant.myApplicationPath + "ApplicationSquare";

				File f = new File(localPath);
				// If the directory cannot be created, null is returned and the finally block still
				// disconnects.
				if (!f.exists()) {
					boolean result = f.mkdirs();
					if (!result) {
						return null;
					}
				}

				String remoteUrl = "";
				String fileName = "";
				if (displayList != null && displayList.size() > 0 && selectedPosition < displayList.size()) {
					ApplicationSquareInfo appInfo = displayList.get(selectedPosition);
					if (appInfo != null) {
						// fileName keeps only the last segment for the local path, while remoteUrl
						// keeps the whole ftpUrl for the server path.
						fileName = appInfo.getFtpUrl();

						if (fileName != null && fileName.contains("/")) {
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
						}

						remoteUrl = appInfo.getFtpUrl();
					}
				}

				File localFile = new File(f.getAbsolutePath() + "/" + fileName);
				// ContinueFTP was given progressHandler, through which it reports progress while
				// this call runs.
				downloadStatus = myFtp.download(remoteUrl, localFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Disconnects whether the download finished or threw; errors from disconnect are
				// only logged.
				if (myFtp != null) {
					try {
						myFtp.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return downloadStatus;
		}
	}

	/**
	 * Shows the dialog before starting the task, so the progress views exist before the first
	 * progress message arrives.
	 */
	private void startFtpDownload() {
		String myAppSd = EyouthTools.getInstance().getSdCardPath();

		if (myAppSd == null) {
			UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.sd_null);
		} else {
			showDownloadDialog();
			downloadTask = new DownLoadAsync();
			downloadTask.execute();
		}
	}

	private void openApk() {
		String myAppSd = EyouthTools.getInstance().getSdCardPath();

		if (myAppSd == null) {
			UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.sd_null);
		} else {
			String storePath = Constant.myApplicationPath + "/ApplicationSquare";

			File f = new File(storePath);
			if (!f.exists()) {
				boolean result = f.mkdirs();
				if (!result) {
					UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
					return;
				}
			}

			if (displayList != null && selectedPosition < displayList.size()) {
				String fileName = "";
				ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

				if (appInfo != null) {
					fileName = appInfo.getFtpUrl();

					if (fileName != null && fileName.contains("/")) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
				}

				File myFile = new File(f.getAbsolutePath() + "/" + fileName);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// The authority string must match a FileProvider declared in the manifest,
						// and getUriForFile throws for files outside the provider's paths; the
						// catch below logs that.
						Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(myFile.toString()));
						// 添加这一句表示对目标应用临时授权该Uri所代表的文件
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Without the install-unknown-apps permission, the settings page is
							// opened instead and the installer is not started; the user has to act
							// again afterwards.
							if (!getPackageManager().canRequestPackageInstalls()) {
								openInstallPermissionSettings(this);

								return;
							}
						}
					} else {
						intent.setDataAndType(Uri.parse("file://" + myFile.toString()), "application/vnd.android.package-archive");
					}

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * FTP connection details, empty until a list reply with result 200 fills them; the password
	 * arrives Base64-encoded and is stored decoded.
	 */
	public String ftpIp = "";
	public String ftpPort = "";
	public String ftpUser = "";
	public String ftpPassword = "";

	/**
	 * Stops the header and footer loading indicators and stamps the refresh time as raw
	 * milliseconds; callers run it right after starting a load, not when the load finishes.
	 */
	private void refreshListComplete() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("" + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress views are looked up after show(), once the dialog content is in place.
	 * Cancelling the dialog cancels the running download.
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		downloadDialog = new DownLoadCustomDialog(ApplicationSquareActivity.this, R.style.dialogNeed);
		downloadDialog.show();

		View view = downloadDialog.getWindow().getDecorView();
		progressBar = (ProgressBar) view.findViewById(R.id.progresssBar_id);
		percentView = (TextView) view.findViewById(R.id.down_percent_value);
		remoteSizeView = (TextView) view.findViewById(R.id.down_remote_value);

		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (downloadTask != null) {
					VWeChatApplication.getInstance().isBack = true;
					downloadTask.onCancelled();
				}
			}
		});
	}

	/**
	 * Shown while loginAndLaunch waits for a token and dismissed in its onPostExecute.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Opens the selected app if its downloaded APK's package is installed. An isFreeLogin of "0"
	 * (or an empty package name) gives a plain launch; "1" first fetches a token in
	 * loginAndLaunch; any other value, null included, launches with the list entry's own token
	 * plus user extras. Every launch goes through checkUpAddressUtil.openApp with "system" and the
	 * app id.
	 */
	private void launchInstalledApp() {
		String myAppSd = EyouthTools.getInstance().getSdCardPath();

		if (myAppSd == null) {
			UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.sd_null);
		} else {
			String storePath = Constant.myApplicationPath + "ApplicationSquare";

			File f = new File(storePath);
			if (!f.exists()) {
				boolean result = f.mkdirs();
				if (!result) {
					UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
					return;
				}
			}

			String fileName = "";
			String packageName = "";
			if (displayList != null && selectedPosition < displayList.size()) {
				ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

				if (appInfo != null) {
					fileName = appInfo.getFtpUrl();

					if (fileName != null && fileName.contains("/")) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}

					File myFile = new File(f.getAbsolutePath() + "/" + fileName);
					if (!myFile.exists()) {
						UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
						return;
					}

					// The package name is read from the APK file, not from the list entry, so a
					// missing or unreadable file stops the launch.
					packageName = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, myFile.getPath());

					if (packageName != null) {
						boolean isInstalled = AppUtils.isInstalled(ApplicationSquareActivity.this, packageName);

						if (!isInstalled) {
							UIHelper.showToast(ApplicationSquareActivity.this, "此软件还未安装或者已经卸载掉");
						} else {
							String isFreeLogin = appInfo.getIsFreeLogin(); // 0,不免登陆，1，免登陆
							String squareId = appInfo.getId();
							String token = appInfo.getToken();
							if (StringUtils.isEmpty(packageName) || "0".equals(isFreeLogin)) {
								Intent drIntent = AppUtils.getLaunchIntentForPackage(this, packageName);
								checkUpAddressUtil.openApp(this, drIntent, "system", appInfo.getId());
							} else if ("1".equals(isFreeLogin)) {
								loginAndLaunch(packageName, squareId);
							} else {
								Intent launchIntent = AppUtils.getLaunchIntentForPackage(this, packageName);
								launchIntent.putExtra("FromUserTelNum", LoginUtil.getLN());
								launchIntent.putExtra("FromUserId", LoginUtil.getMemberID(this));
								launchIntent.putExtra("token", token);
								launchIntent.putExtra("src", "v");
								checkUpAddressUtil.openApp(this, launchIntent, "system", appInfo.getId());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the adapter on the first non-empty list and reuses it after that. A list shorter than
	 * pageIndex * pageSize is treated as the last page: the footer is hidden, disabled and made
	 * transparent. An empty list is handled the same way with a failure toast. Neither toast
	 * appears on the first call.
	 */
	private void fillToAdapter() {
		if (displayList != null && displayList.size() > 0) {
			if (adapter == null) {
				adapter = new ApplicationSequareAdapter(ApplicationSquareActivity.this, displayList);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(displayList);
				adapter.notifyDataSetChanged();
			}

			if (displayList.size() < pageIndex * pageSize) {
				listView.footerView.hide();
				listView.footerView.setEnabled(false);
				listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
				if (!firstLoad) {
					UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.finishLoad);
				}
			}
		} else {
			listView.footerView.hide();
			listView.footerView.setEnabled(false);
			listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
			if (!firstLoad) {
				UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.failure);
			}
		}
		firstLoad = false;
	}

	private void setListener() {
		listView.setXListViewListener(this);
		retryButton.setOnClickListener(this);
	}

	/**
	 * Loads one page of applications. onPreExecute shows the loading layout and hides the retry
	 * button; onPostExecute decides between filling the list, the retry button and a toast.
	 */
	class ApplicationSquareAsync extends AsyncTask<Object, Integer, ArrayList<ApplicationSquareInfo>> {

		@Override
		protected void onPostExecute(ArrayList<ApplicationSquareInfo> result) {
			loadLayout.setVisibility(View.GONE);
			// Returns before the flag reset at the end, so refreshEnabled and loadMoreEnabled keep
			// their current values on this path.
			if (offline) {
				offline = false;
				showOffLineTis(ApplicationSquareActivity.this);
				return;
			}
			if (!detect(ApplicationSquareActivity.this)) {
				return;
			}
			// Only a "200" code with at least one parsed entry fills the list; all other replies
			// end in the retry button or a toast.
			if (resultCode != null && "200".equals(resultCode.trim().toLowerCase())) {
				if (result != null && result.size() > 0) {
					fillToAdapter();
				} else {
					// The retry button appears only for a failed first page that was not a pull
					// refresh; other failures show a toast.
					if (1 == pageIndex && !refreshing) {
						retryButton.setVisibility(View.VISIBLE);
					} else {
						UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.failure);
					}
				}
			} else {
				if (1 == pageIndex && !refreshing) {
					retryButton.setVisibility(View.VISIBLE);
				} else {
					UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.failure);
				}
			}
			// Re-enables pull-to-refresh and load-more now that this load is done.
			refreshing = false;
			refreshEnabled = true;
			loadMoreEnabled = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ApplicationSquareInfo> doInBackground(Object... params) {
			ArrayList<ApplicationSquareInfo> list = null;
			try {
				HashMap<String, String> params_my = new HashMap<String, String>();
				params_my.put("pageIndex", String.valueOf(pageIndex));
				params_my.put("pageSize", String.valueOf(pageSize));
				params_my.put("isTop", "0");
				// The company id comes from the local cache under "ENTERPRISE_INFO"; a missing
				// entry yields null.
				params_my.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
				String url = URLConnect.getUrl(getApplicationContext()) + "/appSquare.do?act=getApplicationList";
				String result = URLClientUtil.postForm(params_my, url);

				if (result != null && result.equals("offline")) {
					offline = true;
					return null;
				}
				if (result != null) {
					JSONObject object = new JSONObject(result);
					// getString throws when "result" is absent; the catch then returns null and
					// resultCode keeps its previous value.
					resultCode = object.getString("result");

					// FTP details are overwritten only on a 200 reply; the decoded bytes are
					// turned into text with the platform default charset.
					if (resultCode != null && "200".equals(resultCode.trim().toLowerCase())) {
						ftpIp = object.getString("ip");
						ftpPort = object.getString("port");
						ftpUser = new String(Base64.decode(object.getString("username")));
						ftpPassword = new String(Base64.decode(object.getString("password")));
					}

					// getJSONArray throws when "appList" is absent, even on a 200 reply, so the
					// method returns null.
					JSONArray array = object.getJSONArray("appList");
					if (array != null && array.length() > 0) {
						list = new ArrayList<ApplicationSquareInfo>();

						// allApps is cleared only once a non-empty array has arrived, so a refresh
						// that returns no entries keeps the old ones.
						if (refreshing) {
							synchronized (allApps) {
								allApps.clear();
							}
						}

						int total = array.length();
						for (int i = 0; i < total; i++) {
							JSONObject myApp = array.optJSONObject(i);
							ApplicationSquareInfo app = new ApplicationSquareInfo();
							if (myApp != null) {
								app = (ApplicationSquareInfo) ParseJSONTools.getInstance().parse(myApp, app.getClass());
								if (app != null) {
									// Each parsed entry gets its download, install or open label
									// before it is added.
									app = refreshAppState(app);
									list.add(app);
								}
							}
						}
					}
				}

				// When the array was empty, list is still null, addAll throws
				// NullPointerException, and the catch leaves displayList unchanged.
				synchronized (allApps) {
					allApps.addAll(list);
					displayList = (ArrayList<ApplicationSquareInfo>) allApps.clone();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Requests the next page when the footer is enabled and allApps is non-empty. Below pageIndex
	 * * pageSize entries it ends paging; otherwise the page count is size / pageSize rounded up,
	 * plus one. With pageSize 100000 and 200000 entries that is 2 + 1 = 3. When allApps is empty
	 * nothing is requested and loadMoreEnabled stays false until a load completes.
	 */
	@Override
	public void onLoadMore() {
		if (loadMoreEnabled) {
			loadMoreEnabled = !loadMoreEnabled;
			if (listView.footerView.isEnabled()) {
				if (allApps != null && allApps.size() > 0) {
					if (allApps.size() < pageIndex * pageSize) {
						listView.footerView.hide();
						listView.footerView.setEnabled(false);
						listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
						UIHelper.showToastRes(ApplicationSquareActivity.this, R.string.finishLoad);
					} else {
						pageIndex = allApps.size() % pageSize == 0 ? allApps.size() / pageSize : allApps.size() / pageSize + 1;
						pageIndex++;
						try {
							new ApplicationSquareAsync().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			refreshListComplete();
		}
	}

	/**
	 * Package added and removed broadcasts carry a "package:" data URI, so the filter needs that
	 * data scheme to match. The receiver is unregistered in onDestroy.
	 */
	public void initviewcontrol() {
		titleView = (TextView) findViewById(R.id.top_one_title_textview);
		titleView.setText(R.string.me_application);
		retryButton = (Button) findViewById(R.id.retry_btn);

		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);

		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);

		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The retry button reloads the current pageIndex; the instrumentation enter and exit calls
	 * wrap the handler.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		try {
			if (v.getId() == R.id.retry_btn) {
				new ApplicationSquareAsync().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ApplicationSquareActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_square);
		// The cache is used by the list load that onResume starts and by the app records, so it is
		// set up during creation.
		cache = ACache.get(this);
		initviewcontrol();
		setListener();
		sizeFormat = new DecimalFormat("###.##"); // 格式化小数
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initviewcontrol.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MeApplicationAddActivity and finishes this screen instead of the default
		// back; key repeats are ignored by the repeat-count check.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(ApplicationSquareActivity.this, MeApplicationAddActivity.class));
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	/**
	 * Restarts from page 1 with refreshing set, so the background load replaces allApps rather
	 * than appending; the footer is shown and enabled again.
	 */
	@Override
	public void onRefresh() {
		if (refreshEnabled) {
			refreshEnabled = !refreshEnabled;
			listView.footerView.show();
			listView.footerView.setEnabled(true);
			pageIndex = 1;
			refreshing = true;
			try {
				new ApplicationSquareAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshListComplete();
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ApplicationSquareActivity.class.getName());
		// Clearing before every resume reload, such as after returning from the installer, avoids
		// duplicate entries and recomputes each label; pageIndex is left as it is.
		synchronized (allApps) {
			allApps.clear();
		}
		new ApplicationSquareAsync().execute();
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * Downloads the row at selectedPosition. Without a connection it returns silently; on Wi-Fi it
	 * starts at once; on mobile data it first asks for confirmation, naming the network type.
	 */
	public void confirmAndDownload(int position) {
		if (!NetworkUtils.isConnected(ApplicationSquareActivity.this)) {
			return;
		}

		boolean isWifi = NetworkUtils.isWifi(ApplicationSquareActivity.this);
		if (isWifi) {
			startFtpDownload();
		} else {
			String mobileType = NetworkUtils.getMobileNetworkName(ApplicationSquareActivity.this);
			AlertDialog.Builder builder = new MyAlertDialog.Builder(ApplicationSquareActivity.this);
			builder.setTitle("温馨提示").setMessage("您当前网络为" + mobileType + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startFtpDownload();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * Stores the position for the other handlers. Category "1" opens ftpUrl in a browser; other
	 * entries are dispatched by comparing their label with the download, open and install resource
	 * strings that refreshAppState assigns.
	 */
	public void onItemAction(int position) {
		selectedPosition = position;
		if (displayList != null && position < displayList.size()) {
			ApplicationSquareInfo appInfo = displayList.get(position);

			if (appInfo != null) {
				if ("1".equals(appInfo.getCategory())) {
					// 跳转到浏览器
					try{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getFtpUrl())));
					} catch(Exception e) {
						UIHelper.showToast(ApplicationSquareActivity.this, "无法打开此链接");
					}
				} else {
					if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.downLoad))) {
						confirmAndDownload(position);
					} else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
						launchInstalledApp();
					} else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.install))) {
						openApk();
					}
				}
			}
		}
	}

	/**
	 * Appends "package,1,,fileName,squareId" to the semicolon-separated string cached under
	 * Constant.APPLICATION. For example, "a.b,1,,x.apk,7" becomes "a.b,1,,x.apk,7;c.d,1,,y.apk,9".
	 * Nothing is saved when the package name cannot be read or already appears anywhere in the
	 * cached string.
	 */
	private void recordInstalledApp(String fileName, String squareId) {
		String myAppSd = EyouthTools.getInstance().getSdCardPath();

		if (myAppSd != null) {
			String storePath = Constant.myApplicationPath + "/ApplicationSquare";

			File f = new File(storePath);

			File myFile = new File(f.getAbsolutePath() + "/" + fileName);
			String packageName = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, myFile.getPath());
			StringBuffer newStr;
			String value = cache.getAsString(Constant.APPLICATION);
			if (value != null && !"".equals(value)) {
				newStr = new StringBuffer(value);
				newStr.append(";");
			} else {
				newStr = new StringBuffer("");
				value = "";
			}
			if (packageName != null && !value.contains(packageName)) {
				// 记录格式：包名,1,,文件名,应用ID
				newStr.append(new StringBuffer(packageName).append(",").append("1").append(",").append("," + fileName).append("," + squareId));
				cache.put(Constant.APPLICATION, newStr.toString());
			}
		}
	}

	/**
	 * Opens the system page where the user can allow this app to install unknown apps;
	 * FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is not an activity.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void openInstallPermissionSettings(Context context) {
		Uri packageUri = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sets and returns the entry's label. No SD path, a directory that cannot be created, or a
	 * missing file gives download. An unreadable package name or an uninstalled package gives
	 * install. An installed package gives open and records the app, with its name in the fourth
	 * field. Any exception gives download.
	 */
	private ApplicationSquareInfo refreshAppState(ApplicationSquareInfo appInfo) {
		String myAppSd = EyouthTools.getInstance().getSdCardPath();

		if (myAppSd == null) {
			appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
		} else {
			String storePath = Constant.myApplicationPath + "/ApplicationSquare";

			File f = new File(storePath);
			if (!f.exists()) {
				boolean result = f.mkdirs();
				if (!result) {
					appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
					return appInfo;
				}
			}

			String fileName = appInfo.getFtpUrl();

			if (fileName != null && fileName.contains("/")) {
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			}

			File myFile = new File(f.getAbsolutePath() + "/" + fileName);
			if (!myFile.exists()) {
				appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
				return appInfo;
			} else {
				String packageName = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, myFile.getPath());

				try {
					if (packageName == null) {
						appInfo.setDownOrWatch(getResources().getString(R.string.install));
						return appInfo;
					}

					boolean isInstalled = AppUtils.isInstalled(ApplicationSquareActivity.this, packageName);
					if (isInstalled) {
						appInfo.setDownOrWatch(getResources().getString(R.string.watch));
						StringBuffer newStr;
						String value = cache.getAsString(Constant.APPLICATION);
						if (value != null && !"".equals(value)) {
							newStr = new StringBuffer(value);
							newStr.append(";");
						} else {
							newStr = new StringBuffer("");
							value = "";
						}
						// The check is a substring match on the whole cached string, so each
						// package is appended at most once.
						if (!value.contains(packageName)) {
							newStr.append(new StringBuffer(packageName).append(",").append("1").append(",").append("," + appInfo.getName()).append("," + appInfo.getId()));
							cache.put(Constant.APPLICATION, newStr.toString());
						}
					} else {
						appInfo.setDownOrWatch(getResources().getString(R.string.install));
					}
				} catch (Exception e) {
					appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
				}
			}
		}

		return appInfo;
	}

	/**
	 * Fetches a single-sign-on token for the app and then launches it with the token and user
	 * extras. The URL comes from "SSOURL" in the cache; when that entry is missing the URL is
	 * empty.
	 */
	public void loginAndLaunch(final String packageName, final String squareId) {
		loadingDialog = new LoadingDialog(ApplicationSquareActivity.this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				ACache cache = ACache.get(ApplicationSquareActivity.this);
				String url = cache.getAsString("SSOURL");
				url = url == null ? "" : url + "/SSO/SSO/getToken";
				param.put("squareId", squareId);
				param.put("telNum",  LoginUtil.getMemberID());
				return URLClientUtil.postForm(param, url);
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();

				try {
					// A null or empty reply is treated as a connection problem; the "".equals form
					// handles null without throwing.
					if ("".equals(result) || result == null) {
						UIHelper.showToast(ApplicationSquareActivity.this, "连接异常，请检查网络！");
					} else {
						JSONObject object = new JSONObject(result);
						if (object.getString("result").equals("200")) {
							Intent launchIntent = AppUtils.getLaunchIntentForPackage(ApplicationSquareActivity.this, packageName);
							launchIntent.putExtra("FromUserTelNum",  LoginUtil.getLN());
							launchIntent.putExtra("FromUserId", LoginUtil.getMemberID(ApplicationSquareActivity.this));
							launchIntent.putExtra("token", object.getString("token"));
							launchIntent.putExtra("src", "v");
							checkUpAddressUtil.openApp(ApplicationSquareActivity.this, launchIntent, "system", squareId);
						} else {
							UIHelper.showToast(ApplicationSquareActivity.this, "数据异常，请重试！");
						}
					}
				} catch (Exception e) {
					// Parse errors, or any exception while building the launch intent, end here.
					UIHelper.showToast(ApplicationSquareActivity.this, "连接异常，请重试！");
				}
			}
		}.execute();
	}

	/**
	 * Restart, start and stop only add instrumentation hooks around the default lifecycle calls.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ApplicationSquareActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ApplicationSquareActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ApplicationSquareActivity.class.getName());
		super.onStop();
	}

	/**
	 * For any package added or removed, only the row at selectedPosition is recomputed, whichever
	 * package the broadcast names.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				if (displayList != null && selectedPosition < displayList.size()) {
					ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

					refreshAppState(appInfo);
					adapter.setList(displayList);
					adapter.notifyDataSetChanged();
				}
			}

			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				if (displayList != null && selectedPosition < displayList.size()) {
					ApplicationSquareInfo appInfo = displayList.get(selectedPosition);

					refreshAppState(appInfo);
					adapter.setList(displayList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
