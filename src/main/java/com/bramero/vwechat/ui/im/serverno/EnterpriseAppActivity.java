/*
 * Lists the enterprise apps returned by the server and lets the user download their APKs over FTP,
 * install them, launch installed ones (some after fetching a single-sign-on token), and follow or
 * unfollow entries through updateAttention. loadAppList posts a form on a background AsyncTask;
 * parseAppList then refills appList and stores the FTP credentials, and dataHandler rebinds the
 * adapter and sets the footer's load state. selectedPosition is set by onAppClick and is then read
 * by the download, install and package-broadcast code, so it must be set before those flows run.
 * The package receiver is registered in initviewcontrol and unregistered in onDestroy.
 */
package com.bramero.vwechat.ui.im.serverno;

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
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.serverno.adapter.EnterpriseAppAdapter;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.APKSharedUtil;
import com.bramero.vwechat.ui.im.serverno.util.AppDownButtonUtils;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业应用列表
 */
@NBSInstrumented
public class EnterpriseAppActivity extends BaseActivity {
	private EnterpriseAppAdapter appAdapter;
	private PullToRefreshListView pullListView;
	/**
	 * Backing list for the adapter. parseAppList clears and refills this same instance and the
	 * shown code never reassigns it, so the adapter, the broadcast receiver and the download task
	 * all read the same entries by selectedPosition.
	 */
	private List<EnterpriseApp> appList = new ArrayList<EnterpriseApp>();
	/**当前登录人的手机号码**/
	String telNum = "";
	/**当前客户ID**/
	String customerId = "";
	/**
	 * 下载完成时的进度
	 */
	private static final int DOWNLOAD_FINISH = 100;
	/**
	 * The dialog and its three views are assigned only in showDownloadDialog, so downloadHandler
	 * depends on that method having run before the first progress message arrives.
	 */
	private Dialog downloadDialog;
	private ProgressBar downloadProgressBar;
	private TextView downloadPercentText;
	private TextView downloadRemoteText;
	private DownLoadAsync downLoadTask;
	/**
	 * The Handler is built during activity construction on the main thread, so handleMessage runs
	 * there and may touch views. ContinueFTP receives this handler in doInBackground and posts its
	 * progress through it.
	 */
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a ContinueFTP.MessageObj; each message carries the downloaded and
			// total sizes, which are displayed with an "M" suffix.
			ContinueFTP.MessageObj ms = (ContinueFTP.MessageObj) msg.obj;
			int progress = (int)((ms.downloadedSize/ms.totalSize) * 100.0);
			downloadProgressBar.setProgress(progress);
			downloadPercentText.setText(decimalFormat.format(ms.downloadedSize)+"M/");
			downloadRemoteText.setText(decimalFormat.format(ms.totalSize)+"M");
			// The dialog is closed here only when the computed percentage equals exactly
			// DOWNLOAD_FINISH. onPostExecute also dismisses it, which covers failures.
			if(DOWNLOAD_FINISH == progress){
				if(downloadDialog != null){
					downloadDialog.dismiss();
				}
			}
		}
	};
	/** 当前操作的App在列表中的位置 */
	private int selectedPosition;
	/** App 广播 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getSchemeSpecificPart of the broadcast's package: URI is the package name. The
			// receiver reacts only when that name matches the app at selectedPosition, so it
			// ignores installs or removals of any other package.
			if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
				if(EnterpriseAppActivity.this.appList != null && selectedPosition < EnterpriseAppActivity.this.appList.size() && intent.getData() != null
						&& intent.getData().getSchemeSpecificPart().equals(EnterpriseAppActivity.this.appList.get(selectedPosition).getPackageName())){
					EnterpriseApp app1 = EnterpriseAppActivity.this.appList.get(selectedPosition);
					// Recomputes the entry's button state and records the new installed flag
					// through ServiceNoUtil before the list is redrawn.
					EnterpriseApp app2 = new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownState(app1);
					ServiceNoUtil.updateInstallState(true,app2.getPackageName(),
							app2.getVersionCode(),app2.getId());
					EnterpriseAppActivity.this.appAdapter.setData(appList);
					EnterpriseAppActivity.this.appAdapter.notifyDataSetChanged();
				}
			}
			// Mirrors the added case with the installed flag set to false.
			if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
				if(EnterpriseAppActivity.this.appList != null && selectedPosition < EnterpriseAppActivity.this.appList.size() && intent.getData() != null
						&& intent.getData().getSchemeSpecificPart().equals(EnterpriseAppActivity.this.appList.get(selectedPosition).getPackageName())){
					EnterpriseApp app1 = EnterpriseAppActivity.this.appList.get(selectedPosition);
					EnterpriseApp app2 = new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownState(app1);
					ServiceNoUtil.updateInstallState(false,app2.getPackageName(),
							app2.getVersionCode(),app2.getId());
					EnterpriseAppActivity.this.appAdapter.setData(appList);
					EnterpriseAppActivity.this.appAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	private IntentFilter packageIntentFilter;
	/** 布局加载器 */
	public LayoutInflater layoutInflater;
	/** 加载更多视图 */
	private View footerView;
	/** 加载更多 */
	private TextView footerText;
	/** 进度条 */
	private ProgressBar footerProgress;
	/** 列表底部加载状态 */
	private int footerState;
	/** 连接ftp服务的IP、port、username、password */
	public String ftpIp = "", ftpPort = "", ftpUsername = "", ftpPassword = "";

	/**保留两位小数**/
	private DecimalFormat decimalFormat;
	/** Button 重新加载*/
	protected Button retryButton;
	/** 当前页数索引 */
	protected int pageIndex = 1;

	/** 每页显示数量 */
	protected int pageSize = 100000;
	/**
	 * Search box; the IME search action in setListener reads its text, and the back button hides
	 * the keyboard bound to its window token.
	 */
	EditText searchEdit;
	/** 数据获取完成 */
	Handler dataHandler = new Handler() {
		// what selects the action: 1 builds a fresh adapter (initial load, search, refresh), 2
		// reuses the existing adapter (load more), 0 is a failed request. arg1 carries the
		// loadAppList action code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A loading dialog exists only for action 0, updateAttention or
				// requestTokenAndLaunch, so it is dismissed only if it is showing.
				if(loadingDialog!= null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				appAdapter = new EnterpriseAppAdapter(EnterpriseAppActivity.this,appList);
				pullListView.setAdapter(appAdapter);
				break;
			case 2:
				appAdapter.setData(appList);
				appAdapter.notifyDataSetChanged();
				break;

			case 0:
				if(loadingDialog!= null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				UIHelper.showToast(EnterpriseAppActivity.this, "连接异常,请检查网络");
				break;
			}

			// The footer state follows the list size compared with pageSize: empty gives 4, fewer
			// than pageSize gives 3 (all loaded), exactly pageSize gives 1. For example, 12 apps
			// with pageSize 100000 gives state 3. A size above pageSize matches no branch and
			// leaves footerState as it was. Only state 1 lets the scroll listener load more.
			if (appList.size() == 0) {
				footerState = 4;
				footerText.setText(R.string.load_empty);
			} else if (appList.size()<pageSize) {
				footerState = 3;
				appAdapter.notifyDataSetChanged();
				footerText.setText(R.string.load_full);
			} else if (appList.size()==pageSize) {
				footerState = 1;
				appAdapter.notifyDataSetChanged();
				footerText.setText(R.string.load_more);
			}

			footerProgress.setVisibility(View.GONE);
			// 第一页刷新更新刷新时间
			if (msg.arg1 == 3) {
				pullListView.completeRefreshWithTime((getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString()));
				pullListView.setSelection(0);
			}
		}

	};
	/**开始下载*/
	private void startDownload() {
		// A null SD card path stops the download before anything is shown. Otherwise the dialog is
		// shown before the task starts, so downloadHandler finds its views.
		if(EyouthTools.getInstance().getSdCardPath() == null){
			UIHelper.showToastRes(this, R.string.sd_null);
		}else{
			showDownloadDialog();
			downLoadTask = new DownLoadAsync();
			downLoadTask.execute();
		}
	}
	/**
	 * Launches the system installer for the APK of the app at selectedPosition. The local file
	 * name is the last path segment of its ftpUrl; for example "apps/x/demo.apk" becomes
	 * CorpApp/demo.apk.
	 */
	private void openDownloadedApk() {
		if(EyouthTools.getInstance().getSdCardPath() == null){
			UIHelper.showToastRes(this, R.string.sd_null);
		}else{
			String saveFileFolder = Constant.myApplicationPath
					+"/CorpApp";
			File appDir = new File(saveFileFolder);
			// Creates the folder if it is missing. If creation fails, a toast is shown and the
			// method returns without opening anything.
			if (!appDir.exists()) {
				boolean mkdirs = appDir.mkdirs();
				if(!mkdirs){
					UIHelper.showToast(this, "文件不存在");
					return;
				}
			}
			if (this.appList != null && selectedPosition < this.appList.size()) {
				EnterpriseApp app = this.appList.get(selectedPosition);
				String ftpUrl ="";
				if (app != null) {
					ftpUrl = app.getFtpUrl();
					if (ftpUrl != null && ftpUrl.contains("/")) {
						ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
					}
				}
				File file = new File(appDir.getAbsolutePath() + "/" + ftpUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
						Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.ochat.fileProvider", new File(file.toString()));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
						intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
						// On Android O and above the app needs permission to request package
						// installs. Without it the user is sent to the settings page and the
						// installer is not started on this attempt.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
							boolean canInstall = getPackageManager().canRequestPackageInstalls();
							if(!canInstall){
								openUnknownSourceSettings(EnterpriseAppActivity.this);
								return;
							}
						}
					}else {
						intent.setDataAndType(
								Uri.parse("file://" + file.toString()),
								"application/vnd.android.package-archive");
					}
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**显示下载APK的dialog*/
	private void showDownloadDialog() {
		//自定义一个普通dialog然后自己手动布局
		downloadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
		// The dialog must be shown before getDecorView is read and the views are looked up,
		// because its layout is set up by DownLoadCustomDialog.
		downloadDialog.show();
		View dialogView = downloadDialog.getWindow().getDecorView();
		downloadProgressBar = (ProgressBar) dialogView.findViewById(R.id.progresssBar_id);
		downloadPercentText = (TextView) dialogView.findViewById(R.id.down_percent_value);
		downloadRemoteText = (TextView) dialogView.findViewById(R.id.down_remote_value);
		// Cancelling the dialog sets the application-wide isBack flag and cancels the running
		// download task.
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(downLoadTask != null){
					VWeChatApplication.getInstance().isBack = true;
					downLoadTask.onCancelled();
				}
				
			}
		});
	}

	/** 下载 */
	private class DownLoadAsync extends AsyncTask<Object, Integer,DownloadStatus> {
		/**
		 * Translates the DownloadStatus into a toast. A fresh or resumed download that succeeds
		 * refreshes the entry's button state and then opens the installer; Local_Bigger_Remote
		 * opens the file already on disk. A null result (exception, folder not created) shows the
		 * generic failure text.
		 */
		@Override
		protected void onPostExecute(DownloadStatus result) {
			if(downloadDialog != null){
				downloadDialog.dismiss();
			}
			if(result != null){
				
				if(result == DownloadStatus.Download_From_Break_Failed){
					UIHelper.showToast(EnterpriseAppActivity.this, "断点续传下载失败");
				}else if(result == DownloadStatus.Download_From_Break_Success){
					UIHelper.showToast(EnterpriseAppActivity.this, "断点续传下载成功");
					if(EnterpriseAppActivity.this.appList != null && selectedPosition < EnterpriseAppActivity.this.appList.size()){
						EnterpriseApp app1 = EnterpriseAppActivity.this.appList.get(selectedPosition);
						new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownState(app1);
						EnterpriseAppActivity.this.appAdapter.setData(appList);
						EnterpriseAppActivity.this.appAdapter.notifyDataSetChanged();
					}
					openDownloadedApk();
				}else if(result == DownloadStatus.Download_New_Failed){
					UIHelper.showToast(EnterpriseAppActivity.this, "下载失败");
				}else if(result == DownloadStatus.Download_New_Success){
					UIHelper.showToast(EnterpriseAppActivity.this, "下载成功");
					if(EnterpriseAppActivity.this.appList != null && selectedPosition < EnterpriseAppActivity.this.appList.size()){
						EnterpriseApp app1 = EnterpriseAppActivity.this.appList.get(selectedPosition);
						new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownState(app1);
						EnterpriseAppActivity.this.appAdapter.setData(appList);
						EnterpriseAppActivity.this.appAdapter.notifyDataSetChanged();
					}
					openDownloadedApk();
				}else if(result == DownloadStatus.Local_Bigger_Remote){
					UIHelper.showToast(EnterpriseAppActivity.this, "本地已经存在此文件");
					openDownloadedApk();
				}else if(result ==DownloadStatus.Remote_File_Noexist){
					UIHelper.showToast(EnterpriseAppActivity.this, "远程文件不存在");
				}
			}else{
				UIHelper.showToast(EnterpriseAppActivity.this, "下载失败");
			}
			
			super.onPostExecute(result);
		}

		/**
		 * Invoked directly by the dialog's cancel listener. cancel(true) marks the task cancelled
		 * and interrupts the thread running doInBackground.
		 */
		@Override
		protected void onCancelled() {
			cancel(true);
		}
		/**
		 * Connects with the FTP values stored by parseAppList, makes sure the CorpApp folder
		 * exists, and downloads the selected app's full ftpUrl into a local file named after its
		 * last path segment. A non-numeric or empty ftpPort throws here and is caught, leaving
		 * result null.
		 */
		@Override
		protected DownloadStatus doInBackground(Object... params) {
			DownloadStatus result = null;
			ContinueFTP ftp = null;
			try {
				Integer portInt = Integer.parseInt(ftpPort);
				ftp = new ContinueFTP(downloadHandler);
				// 连接到 FTP 服务器
				ftp.connect(ftpIp, portInt,
						ftpUsername,
						ftpPassword);
				String saveFileFolder = Constant.myApplicationPath+"CorpApp";
				
				File appDir = new File(saveFileFolder);
				if (!appDir.exists()) {
					boolean mkdirs = appDir.mkdirs();
					if(!mkdirs){
						return result;
					}
				}
				
				String ftpUrl = "";
				String fileName = "";
				// If selectedPosition is out of range, ftpUrl and fileName stay empty and the
				// download is attempted with those empty values.
				if (EnterpriseAppActivity.this.appList != null && EnterpriseAppActivity.this.appList.size() > 0 && 
						selectedPosition < EnterpriseAppActivity.this.appList.size()) {
					EnterpriseApp app = EnterpriseAppActivity.this.appList.get(selectedPosition);
					if (app != null) {
						fileName = app.getFtpUrl();
						if (fileName != null && fileName.contains("/")) {
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
						}
						ftpUrl = app.getFtpUrl();
					}
				}

				File file = new File(appDir.getAbsolutePath() + "/" + fileName);
				result = ftp.download(ftpUrl, file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is closed whether the download succeeded or threw. Errors from
				// disconnect are only printed, so the status already computed is still returned.
				if (ftp != null) {
					try {
						ftp.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

	}
	/**缓存对象**/
	protected ACache aCache;

	/** 输入管理器 */
	protected InputMethodManager inputMethodManager;
	private void setListener() {
		// Row clicks perform no action beyond the instrumentation enter and exit calls; the header
		// row at position 0 and the footer simply exit early.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
				if(arg2 == 0 ||  arg1 == footerView) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Setting this listener routes scroll events here, so each event is first
				// forwarded to the list's own handlers before the load-more check runs.
				pullListView.onScroll(arg0, arg1, arg2, arg3);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pullListView.onScrollStateChanged(view, scrollState);
				if (appList.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// The end of the list is reached when the footer is the last visible row. Any
					// failure to find the footer's position counts as not at the end.
					if (view.getPositionForView(footerView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// A hidden footer progress bar means no load is running, so this condition
				// prevents overlapping requests.
				if (footerProgress.getVisibility() == View.GONE && scrollEnd
						&& footerState == 1) {

					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// 获取更多数据
					pageSize = 200000;
					loadAppList(10, "");
				}
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh restores the default page size and uses action 3, which rebuilds
				// the adapter and stamps the refresh time.
				pageSize = 100000;
				loadAppList(3, "");
			}
		});
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The keyboard is hidden before finish so it does not stay open over the previous
				// screen.
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				EnterpriseAppActivity.this.finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// Only the search IME action is consumed by returning true. The search runs as
				// action 0, so a loading dialog is shown and the adapter is rebuilt.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

					loadAppList(0, searchEdit.getText()+"");
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 进行企业应用列表信息获取请求动作
	 * @param action
	 * @param appName
	 */
	private void loadAppList(final int action,final String appName) {
		// Action codes: 0 is the initial load, search or reload and shows a blocking dialog; 3 is
		// pull-to-refresh; 10 is load more. The request runs off the main thread, and parseAppList
		// runs in onPostExecute on the main thread.
		if (action == 0) {
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed,"请稍候...");
			loadingDialog.show();
		}
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildAppListUrl(appName);
			}

			@Override
			protected void onPostExecute(String result) {
				parseAppList(result, action);
			}

		}.execute();
	}
	/**
	 * 请求企业APP列表数据
	 * @param appName
	 * @return 服务端返回结果
	 */
	protected String buildAppListUrl(String appName) {
		// Despite its name, this method performs the POST and returns the response body, which
		// postForm produces.
		HashMap<String, String> data = new HashMap<>();
		data.put("telNum", this.telNum);
		String corpId = this.getIntent().getStringExtra("corpId");
		if (StringUtils.isEmpty(corpId)) {
			corpId = "";
		}
		
		// When the intent carries no corpId, the enterprise id cached under ENTERPRISE_INFO is
		// sent instead.
		data.put("corpId",corpId.equals("")?aCache.getAsString("ENTERPRISE_INFO"):corpId);
		data.put("pageIndex", String.valueOf(pageIndex));
		// The name filter is sent only when the search text is non-empty, so an empty search
		// returns the unfiltered list.
		if (!(StringUtils.isEmpty(appName))) {
			data.put("appName", appName);
		}
		
		data.put("pageSize", String.valueOf(pageSize));

		String url = URLConnect.getUrl(EnterpriseAppActivity.this.getApplicationContext()) + "biSquare.do?act=getBiSquareList";
		return URLClientUtil.postForm(data, url);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initviewcontrol. The receiver must be
		// unregistered before the activity is destroyed.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	public void initviewcontrol() {
		TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
		// A corpId of "-1" switches the title to the subscription-search text; anything else,
		// including a missing extra, shows the work-centre title.
		String corpId = this.getIntent().getStringExtra("corpId");
		corpId = StringUtils.isEmpty(corpId)?"":corpId;
		if ("-1".equals(corpId)) {
			title.setText("查找订阅号");
		} else {
			title.setText("工作中心");
		}
		searchEdit = (EditText) findViewById(R.id.search_texts);
		retryButton = (Button) this.findViewById(R.id.retry_btn);

		packageIntentFilter = new IntentFilter();
		packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: URI, so the filter must declare
		// that scheme or it matches none of them.
		packageIntentFilter.addDataScheme("package");
		// 安装广播
		registerReceiver(packageReceiver, packageIntentFilter);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pullListView = (PullToRefreshListView) findViewById(R.id.listView);

		// The footer is added once here; dataHandler and the scroll listener then change its text
		// and progress bar.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		pullListView .addFooterView(footerView);

	}

	LoadingDialog loadingDialog;

	/**
	 * aCache, inputMethodManager, telNum and customerId are set before initviewcontrol,
	 * setListener and the first load, because the request and the listeners read them. customerId
	 * falls back to "" so that the equals call in parseAppList never runs on null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(EnterpriseAppActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_app_list);
		aCache = ACache.get(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		telNum = this.getCurrentUser(this.telNum);
		this.customerId = LoginUtil.getCustomerID(this);
		this.customerId = this.customerId==null?"":customerId;
		initviewcontrol();
		setListener();
		// "###.##" keeps at most two decimals; for example 3.456 is shown as 3.46 and 2.0 as 2.
		decimalFormat = new DecimalFormat("###.##");
		loadAppList(0, "");
		NBSAppInstrumentation.activityCreateEndIns();
	}
	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(EnterpriseAppActivity.class.getName());
		// The list is reloaded with the blocking dialog each time the activity returns from the
		// stopped state, so install or follow changes made elsewhere are picked up.
		loadAppList(0, "");
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(EnterpriseAppActivity.class.getName());
		// The phone number is re-read on every resume so later requests use the current user.
		telNum = this.getCurrentUser(this.telNum);
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();

	}
	/**
	 * Fetches a single-sign-on token for the square entry and launches the installed package with
	 * it. The SSO base URL comes from the cache entry SSOURL; when it is missing the request is
	 * posted to an empty URL, and the failed result is reported in onPostExecute.
	 */
	public void requestTokenAndLaunch(final String packageName,final String squareId) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void,Integer, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String result;
				HashMap<String, String> data = new HashMap<>();
				String url =ACache.get(EnterpriseAppActivity.this).getAsString("SSOURL");
				data.put("squareId",squareId);
				data.put("telNum",LoginUtil.getMemberID());
				result = URLClientUtil.postForm(data, url==null?"":(url + "/SSO/SSO/getToken"));
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try{
					// An empty or null response is treated as a network error. Any JSON error, or
					// a null launch intent, ends in the catch with a retry toast.
					if("".equals(result) || result == null){
						UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请检查网络！");
					}else{
						JSONObject object = new JSONObject(result);
						// Only a "200" result launches the app; the intent carries the user
						// number, the member id, the returned token and src "v".
						if(object.getString("result").equals("200")){
							Intent intent = AppUtils.getLaunchIntentForPackage(EnterpriseAppActivity.this, packageName);
							intent.putExtra("FromUserTelNum", LoginUtil.getLN());
							intent.putExtra("FromUserId", LoginUtil.getMemberID(EnterpriseAppActivity.this));
							intent.putExtra("token", object.getString("token"));
							intent.putExtra("src", "v");
							checkUpAddressUtil.openApp(EnterpriseAppActivity.this,intent,"corp",squareId);
						}else{
							UIHelper.showToast(EnterpriseAppActivity.this, "数据异常，请重试！");
						}
					}
				}catch (Exception e){
					UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请重试！");
				}
			}

		}.execute();
	}
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void openUnknownSourceSettings(Context context) {
		// Opens the per-app "install unknown apps" setting for this package.
		// FLAG_ACTIVITY_NEW_TASK allows starting it from any Context.
		Uri packageURI = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	private void openApp(EnterpriseApp app1) {
		if(EyouthTools.getInstance().getSdCardPath() == null){
			UIHelper.showToastRes(this, R.string.sd_null);
		}else{
			String packageName = app1.getPackageName();
			boolean installed = AppUtils.isInstalled(this, packageName);
			if (installed) {
				// isFreeLogin selects the launch mode: empty or "0" launches without extras, "1"
				// first fetches a token through requestTokenAndLaunch, and any other value
				// launches with the token already stored on the entry.
				if(StringUtils.isEmpty(app1.getIsFreeLogin()) || "0".equals(app1.getIsFreeLogin())){
					checkUpAddressUtil.openApp(this,AppUtils.getLaunchIntentForPackage(this, packageName),"corp",app1.getId());
				}else if("1".equals(app1.getIsFreeLogin())){
					requestTokenAndLaunch(packageName,app1.getId());
				}else{
					Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);
					intent.putExtra("FromUserTelNum", LoginUtil.getLN());
					intent.putExtra("FromUserId", LoginUtil.getMemberID(this));
					intent.putExtra("token", app1.getToken());
					intent.putExtra("src", "v");
					checkUpAddressUtil.openApp(this,intent,"corp",app1.getId());
				}
			}else{
				UIHelper.showToast(this, "此软件还未安装或者已经卸载掉");
			}
		}
	}
	public void onAppClick(int position,String appId) {
		// selectedPosition is stored before any branch runs, because the download task,
		// openDownloadedApk and the package receiver all read it rather than receiving the
		// position.
		this.selectedPosition = position;
		if (this.appList != null && position < this.appList.size()) {
			EnterpriseApp app1 = this.appList.get(position);
			if (app1 != null) {
				// The action is chosen by comparing the entry's button label with the download,
				// watch and install string resources. A label that matches none of them does
				// nothing.
				if (app1.getDownOrWatch().equals(getResources().getString(R.string.downLoad1))) {
					downloadApp(position);
				} else if (app1.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
					openApp(app1);
				}else if (app1.getDownOrWatch().equals(getResources().getString(R.string.install))) {
					openDownloadedApk();
				}
			}
		}

	}
	public void downloadApp(int position) {
		// With no connection the method returns without feedback. Wi-Fi downloads start at once;
		// on mobile data a non-cancelable dialog asks for confirmation first.
		if (!NetworkUtils.isConnected(this)) {
			return;
		}
		if (NetworkUtils.isWifi(this)) {
			startDownload();
		} else {
			String mobileNetworkName = NetworkUtils.getMobileNetworkName(this);
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您当前网络为" + mobileNetworkName+ "，您确定要下载吗?")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int id) {
									startDownload();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int id) {
									return;
								}
							}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**关注或取消关注请求**/
	protected String buildAttentionUrl(String appId,String operation,String type,String cancelFlag){
		// Performs the follow or unfollow POST and returns the response. cancelFlag "1" (the
		// entry's truePreset) selects the cancel-attention endpoint; any other value, including
		// null, selects the attention endpoint. corpId always comes from the cache.
		String url = null;
		HashMap<String, String> data = new HashMap<String, String>();
		String urlStr = URLConnect.getUrl(getApplicationContext());
		data.put("appId", appId);
		data.put("telNum", this.telNum);
		data.put("operation", operation);
		data.put("type", type);
		data.put("corpId", aCache.getAsString("ENTERPRISE_INFO"));
		if("1".equals(cancelFlag)){
			url = urlStr + "biSquare.do?act=doCancelAttention";
		}else{
			url = urlStr + "biSquare.do?act=doAttention";
		}
		return URLClientUtil.postForm(data, url);
	}

	/**
	 * 针对后台对关注的字段做出适配处理
	 * @param app
	 * @return
	 */
	EnterpriseApp applyPresetFlags(EnterpriseApp app){
		// Only types "2" and "3" are adjusted; other entries are returned unchanged. A preset
		// entry that may be unfollowed gets truePreset "1" and preset "0", and its isAttention is
		// taken from cancelAttention (default "1"). A preset entry that may not be unfollowed
		// keeps preset "1". Any other entry copies preset into truePreset. For example, preset "1"
		// with isCancelAttention "1" and empty cancelAttention becomes preset "0", truePreset "1",
		// isAttention "1".
		if(("3".equals(app.getType()) || "2".equals(app.getType()))){
			if("1".equals(app.getPreset()) && "1".equals(app.getIsCancelAttention())){
				//默认关注的可以取消关注
				app.setTruePreset("1");//给后台返回真实的预设关注状态
				app.setPreset("0");//默认去请求取消关注接口不用去判断其他状态
				if(StringUtils.isEmpty(app.getCancelAttention())){
					app.setIsAttention("1");
				}else{
					app.setIsAttention(app.getCancelAttention());
				}
			}else if("1".equals(app.getPreset()) && "0".equals(app.getIsCancelAttention())){
				//默认关注的不可以取消关注
				app.setTruePreset("1");//给后台返回真实的预设关注状态
				app.setPreset("1");//默认去请求接口就知道不可以取消关注
			}else{
				//可以取消关注的
				app.setTruePreset(app.getPreset());//给后台返回真实的预设关注状态
				app.setPreset(app.getPreset());//默认去请求接口判断最终的状态
			}
		}
		return app;
	}

	/**解析企业应用列表数据*/
	private void parseAppList(String jsonStr, final int action) {
		// An empty response is reported as error message 0 without clearing the current list.
		if (StringUtils.isEmpty(jsonStr)) {
			Message msg = new Message();
			msg.arg1 = action;
			msg.what = 0;
			dataHandler.sendMessage(msg);
		} else {
			try {
				// The list is cleared before parsing, so a malformed response leaves it empty
				// while the catch reports the error.
				appList.clear();
				if (jsonStr != null) {
					JSONObject json = new JSONObject(jsonStr);
					int result = json.getInt("result");
					if (result == 200) {
						// getString and getJSONArray throw when a key is missing, which routes to
						// the catch and error message 0. The FTP user name and password arrive
						// Base64-encoded and are stored decoded for DownLoadAsync.
						this.ftpIp = json.getString("ip");
						this.ftpPort = json.getString("port");
						String username = json.getString("username");
						username = new String(Base64.decode(username));
						this.ftpUsername = username;
						String password = json.getString("password");
						password = new String(Base64.decode(password));
						this.ftpPassword = password;
						JSONArray appJsonArr = json.getJSONArray("biSquareList");
						if (appJsonArr != null && appJsonArr.length() > 0) {
							APKSharedUtil apkUtil = new APKSharedUtil(this);
							EnterpriseApp app = null;
							EnterpriseApp tmpApp = null;

							int size = appJsonArr.length();
							JSONObject appObj = null;
							for (int i = 0; i < size; i++) {
								appObj = appJsonArr.optJSONObject(i);
								app = new EnterpriseApp();
								if (appObj != null) {
									tmpApp = applyPresetFlags((EnterpriseApp) ParseJSONTools.getInstance().parseObject(appObj, app.getClass()));
									/**添加处理应用 如果是android应用则需要判断是否已安装等*/
									if (tmpApp != null) {
										// Type "1" entries are Android apps: their sort value is
										// saved by package name and their download, install or
										// open state is computed before they are listed.
										if ("1".equals(tmpApp.getType())) {
											apkUtil.saveSort(tmpApp.getPackageName(),
													tmpApp.getSort());
											tmpApp = new AppDownButtonUtils(this).updateDownState(tmpApp);
										}
										
										// An entry whose id equals the logged-in customer id is
										// left out of the list.
										if(!this.customerId.equals(tmpApp.getId())){
											appList.add(tmpApp);
										}
										
									}

								}
							}// for

						}
					} else {
						// A non-200 result sends the error message here and still falls through to
						// the final message below, which carries the now-empty list.
						Message msg = new Message();
						msg.arg1 = action;
						msg.what = 0;
						dataHandler.sendMessage(msg);
					}
				}
				Message msg = new Message();
				msg.arg1 = action;
				// Actions 0 and 3 rebuild the adapter (what 1); any other action, such as load
				// more with 10, reuses it (what 2).
				if (action == 0 || action == 3) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}

				dataHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.arg1 = action;
				msg.what = 0;
				dataHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Follows or unfollows an entry on the server, then mirrors the result in local storage. After
	 * the request, a toast is always shown and the list is reloaded with action 0.
	 */
	public void updateAttention(final String appId, final String operation, final String type, final EnterpriseApp app) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		/**请求接口*/
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildAttentionUrl(appId, operation, type, app.getTruePreset());
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				// When detect returns false, an empty toast is shown and the list is reloaded, but
				// the response is not read.
				if(detect(EnterpriseAppActivity.this)){
					String showMsg = "提交失败";
					try {
						if (!StringUtils.isEmpty(result)) {
							JSONObject succObj = new JSONObject(result);
							String isAttention;
							String corpId;
							String resultMsg = succObj.getString("resultMsg");
							if (succObj.getString("result").equals("200")) {
								isAttention = succObj.getString("attentionStatus");
								// The local flag is inverted, independent of the attentionStatus
								// returned; for example a local "1" becomes "0".
								app.setIsAttention(("1".equals(app.getIsAttention()))?"0":"1");//是否关注的标志
								try{
									// A response without corpId is treated as corpId "0", which
									// selects the corp-side storage below.
									corpId = succObj.getString("corpId");
								}catch (Exception e){
									corpId = "0";
								}
								// attentionStatus "1" stores the entry: corpId "-1" goes to the
								// subscription list, any other value to the enterprise app store.
								// Type "3" entries also cache their menu JSON under appId + "_SN"
								// and save it with their service-number info; type "2" entries
								// save their type in the menu slot.
								if ("1".equals(isAttention)) { // 加入到当前订阅列表
									if("-1".equals(corpId)){
										SubscribeUtil.addSubscribe(app);
									}else{
										ServiceNoUtil.saveEnterpriseApp(app);
									}
									if("3".equals(app.getType())){//清楚缓存数据
										ServiceNoUtil.removeDeletedSnId(appId, EnterpriseAppActivity.this);
										JSONArray menuJsonArray = succObj.getJSONArray("menuInfoList");
										String menuStr = "";
										if(!(menuJsonArray instanceof JSONArray)){
											menuStr = menuJsonArray.toString();
										}else{
											menuStr = NBSJSONArrayInstrumentation.toString(menuJsonArray);
										}
										aCache.put(appId+"_SN",menuStr);
										ServiceNoUtil.saveServiceNoListInfo(appId, app.getName(), menuStr, app.getLogo(),"-1".equals(corpId)?"system":"corp"
												,app.getParamFlag(),app.getParamList());
									}else if("2".equals(app.getType())){
										ServiceNoUtil.removeDeletedSnId(appId, EnterpriseAppActivity.this);
										ServiceNoUtil.saveServiceNoListInfo(appId, app.getName(), app.getType(), app.getLogo(),"-1".equals(corpId)?"system":"corp",app.getParamFlag(),app.getParamList());
									}
								} else if ("0".equals(isAttention)) { // 从当前订阅列表删除
									if("-1".equals(corpId)){
										SubscribeUtil.removeSubscribe(app.getId());
									}else{
										ServiceNoUtil.removeWorkModelByAppId(app.getId());
									}
									if("3".equals(app.getType())){
										ServiceNoUtil.deleteServiceNo(appId,EnterpriseAppActivity.this);//删除订阅号信息
									}

								}
								showMsg = resultMsg;
							} else if (succObj.getString("result").equals("201") || succObj.getString("result").equals("202")) {
								showMsg = resultMsg;
							}
						} else {
							showMsg = "连接异常，请检查网络！";
							UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请检查网络！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally {
						// Runs even after a JSONException, so the user always gets a message and
						// the list is reloaded.
						showToast(showMsg);
						loadAppList(0, "");
					}
				}else{
					showToast("");
					loadAppList(0, "");
				}
			}

		}.execute();

	}

}
