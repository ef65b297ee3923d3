/*
 * Shows one labelled page of an app catalogue as a pull-to-refresh list with load-more paging, and
 * acts as the view half of a presenter pair. The presenter is built in onActivityCreated from the
 * "lableId" argument. Loads go out through presenter.loadApps and come back through onAppsLoaded,
 * which adds to the appSquares set and redraws the adapter from it. Row and button taps lead to
 * the detail screen or to the presenter's attend, open and download flows. Attend changes can
 * arrive from the detail screen's result, from the presenter or from EventBus, and each of these
 * calls updateAppAttend, which patches the set and redraws.
 */
package com.bramero.vwechat.work.appstore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.ChannelsAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.appstore.presenter.WorkAppStorePresenter;
import com.bramero.vwechat.work.appstore.presenter.WorkAppStorePresenterImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class WorkAppStoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, WorkAppStoreView {
	/**
	 * Backing data for the adapter. Insertion order is kept, and an item equal to one already held
	 * (by SquareInfoDTO's equals/hashCode) is not added twice. Rows pile up across loads until
	 * clearApps empties the set.
	 */
	private Set<SquareInfoDTO> appSquares = new LinkedHashSet<>();
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View mView;
	private ChannelsAdapter adapter;
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;

	private LoadingDialog loadingDialog;

	/**
	 * The square-type app whose button was tapped last. startDownload downloads this one, so the
	 * button handler must set it before the download path runs.
	 */
	private SquareInfoDTO selectedApp = new SquareInfoDTO();

	/**
	 * FTP connection details from the latest onAppsLoaded call, passed on to the detail screen for
	 * type 1 apps.
	 */
	private String ftpPassword, ftpUser, ftpPort, ftpIp;

	private AppManageReceive appManageReceiver;

	private DecimalFormat decimalFormat;

	private WorkAppStorePresenter presenter;


	private Dialog downloadDialog;

	private ProgressBar downloadProgress;

	private TextView downloadPercent;

	private TextView downloadSize;

	// 是否全部数据已经加载
	protected boolean noMoreData = false;
	TextView emptyView;
	/**
	 * Set through setNeedRefresh. When it is true, onResume redraws the adapter once and then
	 * clears it.
	 */
	private boolean needRefresh;

	/**
	 * Guards against overlapping loads. onRefresh and showFooterLoading set it and only
	 * onAppsLoaded clears it, so while it is true both pull-to-refresh and scroll paging do
	 * nothing.
	 */
	private boolean loadingMore = false;
	int selectedPosition = 0;
	/**
	 * Message 0 shows the empty text when the set holds no apps and hides it otherwise. Messages 1
	 * and 2 both just redraw the adapter, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					if (appSquares.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					return;
				case 1:
				case 2:
					adapter.notifyDataSetChanged();

				default:
					break;
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}


	/**
	 * Posts refreshViews to the UI thread so callers on any thread can trigger the redraw. It is
	 * skipped when the fragment is detached or its activity is finishing.
	 */
	private void refresh() {
		Activity activity = getActivity();
		if (activity != null&&!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshViews();
				}
			});
		}
	}


	@Override
	public void dismissDownloadDialog() {
		if (this.downloadDialog != null) {
			this.downloadDialog.dismiss();
		}
	}

	/**
	 * Builds a new dialog on each call and binds the progress bar and the two text views that
	 * updateDownloadProgress writes to. Cancelling the dialog tells the presenter to cancel the
	 * download.
	 */
	@Override
	public void showDownloadDialog() {
		this.downloadDialog = new DownLoadCustomDialog(getActivity(), R.style.dialogNeed);
		this.downloadDialog.show();
		View downloadView = this.downloadDialog.getWindow().getDecorView();
		this.downloadProgress = ((ProgressBar) downloadView.findViewById(R.id.progresssBar_id));
		this.downloadPercent = ((TextView) downloadView.findViewById(R.id.down_percent_value));
		this.downloadSize = ((TextView) downloadView.findViewById(R.id.down_remote_value));
		this.downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				WorkAppStoreFragment.this.presenter.cancelDownload();
			}
		});
	}

	@Override
	public void clearApps() {
		this.appSquares.clear();
	}

	/**
	 * With no connection it returns silently, and on Wi-Fi it downloads at once. On any other
	 * network it first asks for confirmation naming the mobile network, and Cancel does nothing.
	 */
	@Override
	public void checkNetworkAndDownload() {
		if (!NetworkUtils.isConnected(getContext())) {
			return;
		}
		if (NetworkUtils.isWifi(getContext())) {
			startDownload();
		} else {
			String networkName = NetworkUtils.getMobileNetworkName(getContext());
			MyAlertDialog.Builder localBuilder = new MyAlertDialog.Builder(getActivity());
			localBuilder.setTitle("温馨提示");
			localBuilder.setMessage("您当前网络为" + networkName + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WorkAppStoreFragment.this.startDownload();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must hold the "lableId" int. The same label also sets the adapter's
		// display mode and the attended-only handling of label 3.
		presenter = new WorkAppStorePresenterImpl(getArguments().getInt("lableId"), this);
		initViews();
		// Formats download sizes with up to two decimals and no trailing zeros, e.g. 10.0 becomes
		// "10" and 2.126 becomes "2.13".
		decimalFormat = new DecimalFormat("###.##");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when opening the detail screen. The default of -1 means
		// no attend state was sent, and updateAppAttend ignores that value.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String appId = data.getStringExtra("appId");
			int isAttend = data.getIntExtra("isAttend", -1);
			updateAppAttend(appId,isAttend);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(WorkAppStoreFragment.class.getName());
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		NBSFragmentSession.fragmentOnCreateEnd(WorkAppStoreFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(WorkAppStoreFragment.class.getName(), "com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment", container);
		View localView = inflater.inflate(R.layout.fragment_appstore, container, false);
		NBSFragmentSession.fragmentOnCreateViewEnd(WorkAppStoreFragment.class.getName(), "com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment");
		return localView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	@NotProguard
	public void onEventMainThread(AppStoreEvent event) {
		if (event != null) {
			String appId = event.getAppId();
			int attend = event.getAttend();
			updateAppAttend(appId, attend);
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while any load is running or before the layout exists. Otherwise it shows the
		// spinner and asks for a full reload, whose result arrives in onAppsLoaded.
		if (loadingMore||swipeRefreshLayout == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(true);
		loadingMore = true;
		presenter.loadApps(WorkAppStorePresenter.LoadType.REFRESH);
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(WorkAppStoreFragment.class.getName(), "com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment");
		super.onResume();
		if (this.needRefresh) {
			this.adapter.notifyDataSetChanged();
		}
		setNeedRefresh(false);
		NBSFragmentSession.fragmentSessionResumeEnd(WorkAppStoreFragment.class.getName(), "com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment");
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finds the first app with a matching id and sets its attend value. On label 3 an app no
	 * longer attended (any value other than 1) is removed, and an id not in the set starts a full
	 * reload so a newly attended app can appear. For example, id "a" with attend 0 removes row a,
	 * while attend 1 for an unknown id calls onRefresh. An empty id or an attend of -1 skips all
	 * of this, but the views are still redrawn.
	 */
	private void updateAppAttend(String appId, int attend) {
		if (StringUtils.isNotEmpty(appId)&&attend != -1) {
			AppDTO appDTO = null;
			Iterator<SquareInfoDTO> iterator = appSquares.iterator();
			while (iterator.hasNext()) {
				SquareInfoDTO item = iterator.next();
				if (appId.equals(item.getId())) {
					item.setIsAttend(attend);
					appDTO = item;
					break;
				}
			}
			// label 3 lists only attended apps
			if (3==getArguments().getInt("lableId")) {
				if (appDTO != null) {
					if (appDTO.getIsAttend()!=1) {
						this.appSquares.remove(appDTO);
					}
				} else {
					onRefresh();
				}
			}
		}
		refreshViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(getActivity(), R.style.dialogNeed,
				"正在努力加载.....", "", true);

		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		mView = getView();
		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_5da8de));
		swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		swipeRefreshLayout.setOnRefreshListener(this);
		// Starts the first load. loadingMore is now true, so scroll paging stays off until
		// onAppsLoaded runs.
		onRefresh();
		listView = (ListView) mView.findViewById(R.id.lv_head_news);

		footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// The footer counts as a list row, so getCount() includes it, and isAtListBottom relies on
		// that.
		listView.addFooterView(footerView);

		emptyView = (TextView) mView.findViewById(R.id.empty);




		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling stops at the last row with no load running.
				// showFooterLoading sets loadingMore before the request, which blocks repeats.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtListBottom(listView, view)&&!loadingMore) {
					showFooterLoading();
					presenter.loadApps(WorkAppStorePresenter.LoadType.LOAD_MORE);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		adapter = new ChannelsAdapter(getActivity());
		// Only tracing hooks live here. Row taps that open the detail screen come through the
		// adapter's own listener below.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				NBSActionInstrumentation.onItemClickExit();
			}
		});


		adapter.setOnItemClickListener(new ChannelsAdapter.OnItemClick() {


			@Override
			public void onItemClick(int position) {
				// A position outside the adapter's current count is dropped.
				if (position < adapter.getCount()) {

					VWeChatApplication.getInstance().exit();
					AppDTO appDTO = adapter.getItem(position);
					Intent intent = new Intent(getActivity(), AppDetailActivity.class);
					intent.putExtra("appId", appDTO.getId());
					intent.putExtra("app_name", appDTO.getName());

					// Type 1 apps also carry the FTP details from the last load, plus their own
					// FTP path and package name.
					if (appDTO.getType() == 1) {
						intent.putExtra("FTP_INFO_IP", ftpIp);
						intent.putExtra("FTP_INFO_PORT", ftpPort);
						intent.putExtra("FTP_INFO_USER", ftpUser);
						intent.putExtra("FTP_INFO_PWD", ftpPassword);
						intent.putExtra("FtpUrl", appDTO.getFtpUrl());
						intent.putExtra("PackageName", appDTO.getPackageName());
					}
					// The JSON round trip copies the row into a CollectionAppDTO holding the
					// properties whose names match. It is handed to the detail screen statically
					// before that screen starts.
					AppDetailActivity.setCurrentApp(JSON.parseObject(JSON.toJSONString(appDTO), CollectionAppDTO.class));
					startActivityForResult(intent, 1);
				}
			}

		});

		adapter.setOnBtnClickListener(new ChannelsAdapter.OnBtnClick() {
			@Override
			public void onBtnClick(int position) {
				selectedPosition = position;
				final SquareInfoDTO appDTO = adapter.getItem(position);
				CollectionAppDTO simpleAppDTO = JSON.parseObject(JSON.toJSONString(appDTO), CollectionAppDTO.class);
				// Type 1 apps record the selection for startDownload and are opened through the
				// presenter. Other apps that are not yet attended (any value other than 1) are
				// attended first behind a loading dialog; attended ones are opened directly.
				if (appDTO.getType() == 1) {
					selectedApp = appDTO;
					adapter.notifyDataSetChanged();
					presenter.openSquareApp(appDTO);
				} else {
					if (simpleAppDTO.getIsAttend()!=1) {
						loadingDialog.show();
						presenter.attendApp(appDTO);
					} else {
						presenter.openCollectionApp(simpleAppDTO);
					}
				}
			}
		});

		adapter.setDisplayMode(getArguments().getInt("lableId"));

		listView.setAdapter(adapter);


		// The footer starts hidden. showFooterLoading reveals it and refreshViews hides it again.
		footerProgress.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Runs after every load or attend change: it closes the loading dialog, the spinner and the
	 * footer, then hands the whole set to the adapter.
	 */
	private void refreshViews() {
		loadingDialog.dismiss();
		swipeRefreshLayout.setRefreshing(false);
		footerView.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		adapter.setItems(appSquares);
	}

	private void showFooterLoading() {
		footerMoreText.setText(R.string.load_ing);
		footerProgress.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
		loadingMore = true;
	}

	public void setAppManageReceive(AppManageReceive appManageReceiver) {
		this.appManageReceiver = appManageReceiver;
	}



	/**
	 * True when the last visible row is the last row (footer included), the footer is not already
	 * showing and more data may exist. As a side effect it scrolls to the end. For example, 20
	 * apps plus the footer give a getCount() of 21, so the last visible position must be 20.
	 */
	private boolean isAtListBottom(ListView listView, AbsListView view) {
		if (listView != null && view != null) {
			if (listView.getLastVisiblePosition() == listView.getCount() - 1
					&& footerView.getVisibility() != View.VISIBLE
					&& !noMoreData) {
				listView.setSelection(view.getCount());
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAppsLoaded(List<SquareInfoDTO> appDTOs, String ftpPassword, String ftpUser, String ftpPort, String ftpIp) {
		this.ftpPassword = ftpPassword;
		this.ftpUser = ftpUser;
		this.ftpPort = ftpPort;
		this.ftpIp = ftpIp;
		// The FTP fields are stored even without an activity. In that case the apps are dropped
		// and nothing else runs.
		if (getActivity() == null) {
			return;
		}
		((WorkAppStoreActivity) getActivity()).availableApps = SNManage.getInstance().getAppAvilible(getActivity());


		if (appDTOs != null) {
			// Results are appended, not swapped in; to replace the list, clearApps must run first.
			appSquares.addAll(appDTOs);
		}
		refresh();
		handler.sendEmptyMessage(0);
		loadingMore = false;
	}

	@Override
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * A null SD card path shows a toast instead of downloading. Otherwise the presenter downloads
	 * selectedApp.
	 */
	private void startDownload() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToastRes(getActivity(), R.string.sd_null);
		} else {
			presenter.downloadApp(selectedApp);
		}
	}

	@Override
	public void setNoMoreData(boolean noMore) {
		// Label 3 never pages, so it always records no more data, whatever value is passed in.
		if (getArguments().getInt("lableId") != 3) {
			this.noMoreData = noMore;
		} else {
			this.noMoreData = true;
		}
	}

	@Override
	public void updateAttendState(String appId,int attendState) {
		updateAppAttend(appId,attendState);
	}

	@Override
	public void updateDownloadProgress(int process, double remotesize, double loadsize) {

		// The views must already be bound by showDownloadDialog. The first text gets remotesize
		// and the second gets loadsize, e.g. 10.0 and 2.5 give "10M/" and "2.5M".
		downloadProgress.setProgress(process);
		downloadPercent.setText("" + decimalFormat.format(remotesize) + "M/");
		downloadSize.setText("" + decimalFormat.format(loadsize) + "M");
	}

	@Override
	public void openBrowserDownload(CollectionAppDTO appDTO) {
		// Opens a fixed download page through a browser chooser, or shows a toast when no
		// installed app can handle the link.
		if (getContext() != null) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri content_url = Uri.parse("https://appstore.example/downloads.html?appType=apkPer");
			intent.setData(content_url);
			if (intent.resolveActivity(getContext().getPackageManager()) != null) {
				intent.resolveActivity(getContext().getPackageManager());
				getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
			} else {
				Toast.makeText(getContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void attendApp(final SquareInfoDTO app) {
		// Does nothing unless a receiver was set through setAppManageReceive. When the receiver
		// reports a change, the app's current attend state is posted on EventBus, which also
		// reaches onEventMainThread here, and the list is redrawn.
		if (appManageReceiver != null) {
			appManageReceiver.addEntity(app, new IDataChanged() {
				@Override
				public void onChanged() {
					EventBus.getDefault().post(new AppStoreEvent(app.getId(),app.getIsAttend()));
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(WorkAppStoreFragment.class.getName(),isVisible());
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(WorkAppStoreFragment.class.getName(),"com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(WorkAppStoreFragment.class.getName(),"com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, WorkAppStoreFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
