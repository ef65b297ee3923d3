/*
 * Home page fragment: a city picker, a search bar, an ad carousel, two paged service grids (quick
 * and near) and a two-column table of top-level catalogs. onCreate reads prefs, and onCreateView
 * goes through initViews and the startup permission check to loadLocalData. If the local number
 * table has rows, loadLocalData renders from the DAOs at once. Otherwise it sets needRebind and
 * starts a pull-to-refresh, which runs reloadData, LocalDataLoadJob or IndexLoadJob, and then
 * MainFragmentHandler. Message 1015 does a full renderContent when needRebind is set and a
 * refreshContent otherwise, then starts AdsDownloadJob and the weekly check. The package-private
 * fields are shared with the handler, the listeners and the background jobs, and some of them are
 * written from executor threads.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.location.LocationUtils.LocationCallBack;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.pullableview.PullToRefreshLayout;
import com.zentezo.yellowpage.pullableview.PullableScrollView;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.AutoImageCycleView;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.GridCycleView;
import com.zentezo.yellowpage.view.SvcTableLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@NBSInstrumented
public class MainFragment extends Fragment implements View.OnClickListener,
		LocationCallBack {
	/**
	 * Replaced by the stored city in initPrefs; the jobs resolve it into cityCode and areaCode.
	 */
	String cityName = "广州";
	private String provinceName = "广东省";
	/**
	 * These values are used for the index request whenever cityName cannot be resolved to an id.
	 */
	String cityCode = "1131";// 城市编码
	String areaCode = "200";// 省份编码

	Context context;
	Intent intent;
	/**
	 * Null until the first load; the render methods skip any list that is still null.
	 */
	ArrayList<ServiceEntity> svcList;
	ArrayList<ServiceEntity> nearSvcList;
	ArrayList<ADsEntity> adsList;
	/**
	 * Starts empty rather than null, so createTable always gets a list.
	 */
	ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>();

	private LocationUtils locationUtils;
	private RelativeLayout searchLayout;
	private LinearLayout cityPressLayout;
	private LinearLayout allSvcContainer;
	private TableLayout svcTableView;
	private SvcTableLayout svcTableLayout;
	/**
	 * Number of columns in the catalog table built by SvcTableLayout.
	 */
	private int columnCount = 2;

	private LinearLayout quickMoreLayout;
	private LinearLayout nearMoreLayout;

	/**
	 * 数据是否需要重新加载绑定
	 */
	boolean needRebind = false;

	private GridCycleView svcCycleView;
	private GridCycleView nearSvcCycleView;

	/* 处理数据加载消息 */
	Handler handler = new MainFragmentHandler(this);
	/**
	 * Kept so the handler can render into the layout after a background load.
	 */
	View rootView;
	private PullableScrollView scrollView;
	/**
	 *  下拉刷新
	 */
	PullToRefreshLayout refreshLayout;
	/**
	 * 城市名称
	 */
	TextView cityNameView;
	/**
	 * 广告栏
	 */
	AutoImageCycleView adsCycleView;

	/**
	 * Assigned in onCreate, which runs before onCreateView, so it is set before any view or job
	 * uses it.
	 */
	YellowPageSharePreferences prefs;

	/**
	 *
	 *分割集合
	 * @param targetList
	 *            目标集合
	 * @param divideCount
	 *            分割数量
	 * @return 分组后的集合
	 */
	private ArrayList<ArrayList<ServiceEntity>> groupList(
			ArrayList<ServiceEntity> targetList, int divideCount) {
		// Splits the list into consecutive pages of divideCount items each, with a shorter last
		// page; divideCount must be positive because it is used as a divisor.
		ArrayList<ArrayList<ServiceEntity>> tempList = new ArrayList<ArrayList<ServiceEntity>>();
		int count = targetList.size();
		int rest = count % divideCount;
		// This is the page count rounded up; for example, 10 items with divideCount 8 give rest 2
		// and number 2.
		int number = count / divideCount + (rest > 0 ? 1 : 0);
		for (int i = 0; i < number; i++) {
			ArrayList<ServiceEntity> temps = new ArrayList<ServiceEntity>();
			// Only the final page takes the leftover items; in the example above, page 0 holds
			// items 0–7 and page 1 holds items 8–9.
			if (rest > 0 && (i == number - 1)) {
				for (int j = 0; j < rest; j++) {
					temps.add(targetList.get(divideCount * i + j));
				}
			} else {
				for (int j = 0; j < divideCount; j++) {
					temps.add(targetList.get(divideCount * i + j));
				}
			}
			tempList.add(temps);
		}

		return tempList;
	}

	/**
	 * Handles both permission requests. Empty grantResults, as when the request is interrupted,
	 * only shows a toast. Request 101 needs storage (index 0) and phone state (index 1), in the
	 * order requestStartupPermissions asks for them; if both are granted, local data loads, and
	 * otherwise the app's system settings page opens. Request 100 starts locating only if location
	 * was granted.
	 */
	private void handlePermissionResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (grantResults.length <= 0) {
			Toast.makeText(context, "未获取到SD卡或手机状态权限，请手动开启~",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (requestCode == 101) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				loadLocalData();
			} else {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				startActivity(intent);
				Toast.makeText(context, "请手动开启应用需要的权限~",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 100) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				Toast.makeText(context, "未获取到定位权限，请手动开启定位权限~",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	final boolean hasPermission(String permission) {
		// getActivity() is used, so this works only while the fragment is attached.
		return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Full first bind. It finds every widget in v, stores the views that refreshContent reuses
	 * later, groups the services into pages, rebuilds the catalog table and attaches the "more"
	 * touch listeners. refreshContent depends on the fields set here, so this method must run
	 * first. Any exception is printed and swallowed, which leaves every later step in the method
	 * unbound.
	 */
	final void renderContent(View v) {
		try {
			if (scrollView.getVisibility() == View.GONE
					|| scrollView.getVisibility() == View.INVISIBLE) {
				scrollView.setVisibility(View.VISIBLE);
			}

			adsCycleView = (AutoImageCycleView) v
					.findViewById(R.id.slideShowView_ads);
			// Reads the cached ads.txt; if that file is empty or holds an error, adsList keeps
			// whatever IndexLoadJob parsed.
			loadAds();
			if (null != adsList) {
				if (adsList.size() > 0) {
					adsCycleView.setImageResources(adsList);
					adsCycleView.setVisibility(View.VISIBLE);
				}
			}

			// 快捷首页
			svcCycleView = (GridCycleView) v
					.findViewById(R.id.slideShowView_svcs);
			svcCycleView.getRootView().setBackgroundColor(
					Color.parseColor("#ffffff"));
			if (svcList != null && svcList.size() > 0) {
				// More than 7 services are paged 8 at a time (12 give pages of 8 and 4); otherwise
				// all of them fit on a single page (5 give one page of 5).
				if (svcList.size() > 7) {
					svcCycleView.setDatas(groupList(svcList, 8));
				} else {
					svcCycleView.setDatas(groupList(svcList, svcList.size()));
				}
			}

			nearSvcCycleView = (GridCycleView) v
					.findViewById(R.id.slideShowView_near_svcs);
			nearSvcCycleView.getRootView().setBackgroundColor(
					Color.parseColor("#ffffff"));
			if (nearSvcList != null && nearSvcList.size() > 0) {
				// The near grid pages 5 at a time once there are more than 4 services.
				if (nearSvcList.size() > 4) {
					nearSvcCycleView.setDatas(groupList(nearSvcList, 5));
				} else {
					nearSvcCycleView.setDatas(groupList(nearSvcList,
							nearSvcList.size()));
				}
			}

			allSvcContainer = (LinearLayout) v.findViewById(R.id.ll_all_svc);
			// Cleared first so that rebinding replaces the table instead of adding a second one.
			allSvcContainer.removeAllViews();
			svcTableLayout = new SvcTableLayout(context);
			svcTableLayout.setTextSize(15);
			svcTableLayout.setTextColor(Color.parseColor("#3c3c3c"));
			svcTableLayout.setDividerColor(Color.parseColor("#dbdbdb"));
			svcTableView = svcTableLayout.createTable(catalogList, columnCount);
			allSvcContainer.addView(svcTableView);
			quickMoreLayout = (LinearLayout) v
					.findViewById(R.id.ll_quick_more_ll);
			// Touch listeners are used instead of click listeners so that the press dimming can
			// follow the down and up events.
			quickMoreLayout.setOnTouchListener(new QuickMoreTouchListener(this));

			nearMoreLayout = (LinearLayout) v.findViewById(R.id.ll_near_more_ll);
			nearMoreLayout.setOnTouchListener(new NearMoreTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDataIfNeeded() {
		if (!prefs.hasRegisteredDevice()) {
			App.executor.execute(new RegisterDeviceJob(this));
		}
	}

	private void initViews(View v) {
		// The refresh listener drives every network reload, including the automatic one started by
		// loadLocalData.
		refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_root);
		refreshLayout
				.setOnRefreshListener(new MainPullToRefreshListener(this));
		refreshLayout.setEnablePullUp(false);
		scrollView = (PullableScrollView) v.findViewById(R.id.sv_layout);
		searchLayout = (RelativeLayout) v
				.findViewById(R.id.rl_main_search_click);
		searchLayout.setOnClickListener(this);
		cityPressLayout = (LinearLayout) v.findViewById(R.id.layout_city_press);
		cityPressLayout.setOnClickListener(this);

		cityNameView = (TextView) v.findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);
		// 默认不显示业务
		scrollView.setVisibility(View.GONE);

		// From API 23 the permissions are requested at runtime; on earlier versions local data
		// loads directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStartupPermissions();
		} else {
			loadLocalData();
		}
	}

	/**
	 * 跟踪页面访问
	 */
	private void trackPageView() {
		UsageLogger.logPageLoad("firstpage", null, null, null);
	}

	/**
	 * Rebinds only the data into views that renderContent created. Unlike renderContent, it hides
	 * the ad carousel when the ad list is empty, and it neither rereads ads.txt nor reattaches
	 * listeners.
	 */
	final void refreshContent(View v) {
		try {
			if (null != adsList) {
				if (adsList.size() > 0) {
					adsCycleView.setImageResources(adsList);
					adsCycleView.setVisibility(View.VISIBLE);
				} else {
					adsCycleView.setVisibility(View.GONE);
				}
			}

			// 快捷首页
			if (svcList != null && svcList.size() > 0) {
				if (svcList.size() > 7) {
					svcCycleView.setDatas(groupList(svcList, 8));
				} else {
					svcCycleView.setDatas(groupList(svcList, svcList.size()));
				}
			}

			if (nearSvcList != null && nearSvcList.size() > 0) {
				if (nearSvcList.size() > 4) {
					nearSvcCycleView.setDatas(groupList(nearSvcList, 5));
				} else {
					nearSvcCycleView.setDatas(groupList(nearSvcList,
							nearSvcList.size()));
				}
			}
			allSvcContainer.removeAllViews();
			svcTableLayout = new SvcTableLayout(context);
			svcTableLayout.setTextSize(15);
			svcTableLayout.setTextColor(Color.parseColor("#3c3c3c"));
			svcTableLayout.setDividerColor(Color.parseColor("#dbdbdb"));
			svcTableView = svcTableLayout.createTable(catalogList, columnCount);
			allSvcContainer.addView(svcTableView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 */
	final void loadData() {
		// Ads are downloaded in the background; the carousel updates when the job posts 1013.
		App.executor.execute(new AdsDownloadJob(this));
	}

	/**
	 * 定位成功后,如果定位城市与当前城市不一致,提示用户切换
	 */
	private void promptLocationCity() {
		// The suffix is stripped so the located name can be compared with the displayed name,
		// which is stripped the same way.
		String dialogCity = ApplicationUtils.stripDistrictSuffix(prefs.getLocCity());

		if (TextUtils.isEmpty(dialogCity)) {
			return;
		}

		// The comparison uses the label text, so the dialog only appears when the located city
		// differs from what is on screen.
		if (!cityNameView.getText().toString().equals(dialogCity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("GPS定位到您当前在" + dialogCity + ",一键切换吗？");

			builder.setNegativeButton(
					"取消",
					null);

			builder.setPositiveButton("确定",
					new LocatedCityConfirmListener(this, dialogCity));

			builder.show();

		}
	}

	/**
	 * 下拉刷新时重新加载数据
	 */
	final void reloadData() {
		// A positive number count means the local region and number data is already loaded.
		int count = NumberDao.getInstance(context).getNumberCount();
		if (TelephonyUtils.isNetworkAvailable()) {
			// Device registration is attempted only when a network is available.
			initDataIfNeeded();
			if (count <= 0) {
				// With no local numbers, the regions and numbers are loaded first; that job posts
				// 1014 itself when it finishes.
				initLocalData();
			} else {
				// 加载资源广告、以及首页业务数据
				handler.sendEmptyMessage(1014);
			}
		} else {
			if (count <= 0) {
				initLocalData();
			} else {
				handler.sendEmptyMessage(1014);
			}
		}
	}

	/**
	 * 获取当前手机的屏幕信息
	 */
	private void saveScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		// Needs an attached activity, which holds here because initPrefs calls this from onCreate.
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		prefs.setWidth(width);
		prefs.setHeight(height);
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// Counts a page view on every call, including the calls that come back from the permission
		// result.
		trackPageView();
		int count = NumberDao.getInstance(context).getNumberCount();
		if (count > 0) {
			// Local data exists, so the page renders at once from the DAOs and location starts
			// after the views are built.
			catalogList = CatalogDao.getInstance(context).findByParentId("0");
			svcList = ServiceDao.getInstance(context).getServicesByShowType(
					"1");
			nearSvcList = ServiceDao.getInstance(context).getServicesByType(
					"near");
			renderContent(rootView);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkLocationPermission();
			} else {
				startLocation();
			}

		} else {
			// 没有本地数据时自动刷新
			needRebind = true;
			// needRebind is set just before this call, so the 1015 that ends this refresh does a
			// full renderContent rather than a refreshContent.
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * 后台初始化本地区域和号码数据，完成后加载首页数据
	 */
	private void initLocalData() {
		// The update time is written before the job runs, so the seven-day window in
		// checkWeeklyUpdate starts now whatever the job's outcome.
		prefs.setLastUpdateDataTime(System.currentTimeMillis());
		App.executor.execute(new LocalDataLoadJob(this));
	}

	final void loadAds() {
		// AdsDownloadJob writes this file; if it is missing, empty or holds an error, adsList
		// stays unchanged.
		String content = FileStorage.getInstance(context).readFile(
				"ads.txt");
		if (!TextUtils.isEmpty(content) && !content.contains("error")) {
			adsList = DataParser2.parseAds(content);
		}
	}

	/**
	 * 从assets文件夹读取index文件
	 */
	final void loadIndexFromAssets() {
		// A stored copy of the index takes priority; the bundled asset is read only when no stored
		// copy exists.
		StringBuilder builder = new StringBuilder("");
		String jsonStr = FileStorage.getInstance(context).readFile(
				"asp_yp_index.txt");
		if (jsonStr == null || "".equals(jsonStr)) {
			BufferedReader bufReader = null;
			try {
				InputStreamReader inputReader = new InputStreamReader(
						getResources().getAssets().open("asp_yp_index.txt"));
				bufReader = new BufferedReader(inputReader);
				String line = "";
				// Lines are joined without separators, which is harmless for a single block of
				// JSON text.
				while ((line = bufReader.readLine()) != null)
					builder.append(line);
				jsonStr = builder.toString();
			} catch (Exception e) {
			} finally {
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// If reading the asset fails, the exception is ignored and jsonStr, still null or empty,
		// is handed to the parser anyway.
		DataParser2 parser = new DataParser2();
		parser.parseCatalogs(jsonStr);
		parser.parseServices(jsonStr);
	}

	private void initPrefs() {
		// Must run before onCreateView, because initViews shows cityName and later code reads
		// prefs.
		prefs = YellowPageSharePreferences.getInstance(context);
		cityName = prefs.getCity();
		saveScreenSize();
	}

	/**
	 * 检查位置信息请求权限
	 */
	final void checkLocationPermission() {
		if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			startLocation();
		} else {
			// Request code 100 is answered in handlePermissionResult, which starts locating only
			// if permission is granted.
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					100);
		}
	}

	/**
	 * 启动时请求读取SD卡，获取手机状态权限
	 */
	private void requestStartupPermissions() {
		// Both permissions must already be held for local data to load without asking.
		boolean permissionGranted = true;

		if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionGranted = false;
		}

		if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			permissionGranted = false;
		}

		if (permissionGranted) {
			loadLocalData();
		} else {
			// The order of the two permissions matters: handlePermissionResult checks storage at
			// index 0 and phone state at index 1.
			requestPermissions(new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE }, 101);
		}
	}

	/**
	 * 每周更新一次资源数据
	 */
	final void checkWeeklyUpdate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		long currentDateMils = System.currentTimeMillis();
		// 604800000 ms is 7 × 24 × 3600 × 1000, so with a last update at time T, the first check
		// at or after T plus seven days starts the job.
		long lastUpdateDateMils = prefs.getLastUpdateDataTime();
		// 一周的毫秒数
		if (currentDateMils >= lastUpdateDateMils + 604800000L) {
			App.executor.execute(new WeeklyUpdateJob(this));
		}

	}

	public void startLocation() {
		// Each call creates a new LocationUtils with this fragment as callback, so results arrive
		// in onLocationResult.
		locationUtils = LocationUtils.newInstance(this);
		locationUtils.startLocating();
	}

	@SuppressLint("NewApi")
	protected void setPressAlpha(ViewGroup v, boolean alpha) {
		// The container needs at least two children; the first two are dimmed to 0.5 while pressed
		// and set back to 0.9 on release.
		if (v == null) {
			return;
		}
		if (v.getChildCount() < 2) {
			return;
		}

		if (alpha) {
			v.getChildAt(0).setAlpha(0.5f);
			v.getChildAt(1).setAlpha(0.5f);
		} else {
			v.getChildAt(0).setAlpha(0.9f);
			v.getChildAt(1).setAlpha(0.9f);
		}
	}

	@Override
	public void onLocationResult(boolean resultCode, Location loc) {
		if (resultCode) {
			// On success, the located city is read from prefs through promptLocationCity.
			promptLocationCity();
		} else {
			CenterToast.getInstance(context).showCustomToast(
					"定位失败，请检查GPS功能是否正常开启!");
		}

	}

	public void stopLocation() {
		if (locationUtils != null) {
			locationUtils.stopLocating();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1002 is handled; it carries the chosen cityName and provinceName
		// extras.
		if (resultCode == 1002) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.stripDistrictSuffix(cityName);
			String originCity = cityNameView.getText().toString();
			cityNameView.setText(cityName);
			prefs.setCity(cityName);
			prefs.setProvince(provinceName);
			UsageLogger.logCitySwitch("firstpage", provinceName,
					cityName);
			// A refresh runs only when the city actually changed; needRebind false makes the
			// resulting 1015 do a refreshContent.
			if (null != cityName && !cityName.equals(originCity)) {
				needRebind = false;
				refreshLayout.autoRefresh();
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// 搜索栏
		if (v.getId() == R.id.rl_main_search_click) {
			intent = new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			// The search page receives the current city and the name of the page it came from.
			bundle.putString("city", cityName);
			bundle.putString("lastPage", "firstpage");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		// 城市选择
		if (v.getId() == R.id.layout_city_press) {
			intent = new Intent(context, ChooseCityActivity.class);
			// Request 1000 is answered in onActivityResult.
			startActivityForResult(intent, 1000);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(MainFragment.class.getName());
		super.onCreate(savedInstanceState);
		// Captured once; the DAOs, prefs and toasts all use this context afterwards.
		context = getActivity();
		initPrefs();
		NBSFragmentSession.fragmentOnCreateEnd(MainFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment", container);
		// 加载布局
		rootView = inflater.inflate(
				R.layout.asp_yp_main_layout, container, false);
		initViews(rootView);
		NBSFragmentSession.fragmentOnCreateViewEnd(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment");
		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// Any exception from stopping location is ignored so that super.onDestroy still runs.
			stopLocation();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(MainFragment.class.getName(), isVisible());
		// The carousel stops while paused and restarts in onResume.
		if (adsCycleView != null)
			adsCycleView.stopCycle();
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment");
		// 在此会判断城市是否发生变化
		cityName = prefs.getCity();
		String originCity = cityNameView.getText().toString();
		cityNameView.setText(cityName);
		cityNameView.requestFocus();
		super.onResume();

		if (adsCycleView != null) {
			adsCycleView.startCycle();
		}

		// While the first load is still pending (needRebind true), no second refresh starts; that
		// load's 1015 renders the full page anyway.
		if (!needRebind) {
			if (null != cityName && !cityName.equals(originCity)) {
				needRebind = false;
				refreshLayout.autoRefresh();
			}
		}
		NBSFragmentSession.fragmentSessionResumeEnd(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(MainFragment.class.getName(), "com.zentezo.yellowpage.main.MainFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainFragment.class.getName());

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Touch handler for the quick section's "more" row. On press it dims the row's first two
	 * children, and on release it restores them and opens MoreSvcTableActivity with serviceType
	 * "quick". The cast requires the listener to sit on a ViewGroup, and here it is attached to a
	 * LinearLayout.
	 */
	static class QuickMoreTouchListener implements View.OnTouchListener {
	    final MainFragment fragment;

	    QuickMoreTouchListener(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // The page opens on release. Returning false leaves the event to other handlers.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            this.fragment.setPressAlpha((ViewGroup) v, true);
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            this.fragment.setPressAlpha((ViewGroup) v, false);
	            this.fragment.intent = new Intent(this.fragment.context, MoreSvcTableActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("lastPage", "firstpage");
	            bundle.putString("serviceType", "quick");
	            this.fragment.intent.putExtras(bundle);
	            this.fragment.startActivity(this.fragment.intent);
	        }
	        return false;
	    }
	}

	/**
	 * Touch handler for the near section's "more" row: the same dimming and release flow as the
	 * quick row, but it opens MoreSvcTableActivity with serviceType "near".
	 */
	static class NearMoreTouchListener implements View.OnTouchListener {
	    final MainFragment fragment;

	    NearMoreTouchListener(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // The page opens on release. Returning false leaves the event to other handlers.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            this.fragment.setPressAlpha((ViewGroup) v, true);
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            this.fragment.setPressAlpha((ViewGroup) v, false);
	            this.fragment.intent = new Intent(this.fragment.context, MoreSvcTableActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("lastPage", "firstpage");
	            bundle.putString("serviceType", "near");
	            this.fragment.intent.putExtras(bundle);
	            this.fragment.startActivity(this.fragment.intent);
	        }
	        return false;
	    }
	}

	/**
	 * Confirm handler for the located-city dialog. It applies the stripped city, stores it
	 * together with the located province from prefs, and starts a refresh only if no first load is
	 * pending and the label actually changes.
	 */
	static class LocatedCityConfirmListener implements DialogInterface.OnClickListener {
	    final MainFragment fragment;
	    final String dialogCity;

	    LocatedCityConfirmListener(MainFragment fragment, String str) {
	        this.fragment = fragment;
	        this.dialogCity = str;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        this.fragment.cityName = ApplicationUtils.stripDistrictSuffix(this.dialogCity);
	        String originCity = this.fragment.cityNameView.getText().toString();
	        this.fragment.cityNameView.setText(this.fragment.cityName);
	        this.fragment.prefs.setCity(this.fragment.cityName);
	        this.fragment.prefs.setProvince(this.fragment.prefs.getLocProvince());
	        if (!this.fragment.needRebind && null != this.fragment.cityName && !this.fragment.cityName.equals(originCity)) {
	            this.fragment.needRebind = false;
	            this.fragment.refreshLayout.autoRefresh();
	        }
	    }
	}

	/**
	 * First-run loader. It loads regions, then numbers, then posts 1014, so the number data exists
	 * before IndexLoadJob asks for the index.
	 */
	static class LocalDataLoadJob implements Runnable {
	    final MainFragment fragment;

	    LocalDataLoadJob(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public void run() {
	        InitLocalData initLocalData = new InitLocalData(this.fragment.context);
	        initLocalData.loadRegions();
	        initLocalData.loadNumbers();
	        this.fragment.handler.sendEmptyMessage(1014);
	    }
	}

	/**
	 * Background ad download started by loadData: stores the current ad list as ads.txt and posts
	 * 1013, whose handler reads it back through loadAds.
	 */
	static class AdsDownloadJob implements Runnable {
	    final MainFragment fragment;

	    AdsDownloadJob(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public void run() {
	        // Offline, nothing is written and no 1013 is posted, so the carousel keeps its current
	        // ads.
	        if (!TelephonyUtils.isNetworkAvailable()) {
	            return;
	        }
	        String activities = new YellowPageApi().getActivityList("2");
	        // On an empty or error response the old ads.txt remains and is not overwritten.
	        if (!TextUtils.isEmpty(activities) && !activities.contains("error")) {
	            FileStorage.getInstance(this.fragment.context).writeFile("ads.txt", activities);
	            this.fragment.handler.sendEmptyMessage(1013);
	        }
	    }
	}

	/**
	 * Registers the device once, in the background; the flag is set only when the server confirms,
	 * so a failure is retried on the next start.
	 */
	static class RegisterDeviceJob implements Runnable {
	    final MainFragment fragment;

	    RegisterDeviceJob(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public void run() {
	        // The flag is only ever set to true here; a failed call leaves it unset, so
	        // initDataIfNeeded tries again.
	        if (new YellowPageApi().registerDevice(this.fragment.context)) {
	            this.fragment.prefs.setHasRegisterDevice2YP(true);
	        }
	    }
	}

	/**
	 * Weekly background refresh. It resolves the city and province codes the same way IndexLoadJob
	 * does and calls getIndex with the first argument "1", without reading its response. It then
	 * reloads the numbers and records the update time only when loadNumbers reports success, so a
	 * failed run repeats at the next check.
	 */
	static class WeeklyUpdateJob implements Runnable {
	    final MainFragment fragment;

	    WeeklyUpdateJob(MainFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public void run() {
	        if (this.fragment.cityName.contains("北京") || this.fragment.cityName.contains("上海") || this.fragment.cityName.contains("天津") || this.fragment.cityName.contains("重庆")) {
	            String id = ProvinceDao.getInstance(this.fragment.context).getProvinceId(this.fragment.cityName);
	            this.fragment.cityCode = id;
	            this.fragment.areaCode = id;
	        } else {
	            String id = CityDao.getInstance(this.fragment.context).findCityIdByName(this.fragment.cityName);
	            if (!TextUtils.isEmpty(id)) {
	                this.fragment.cityCode = id;
	                this.fragment.areaCode = CityDao.getInstance(this.fragment.context).findProvinceIdByCityId(id);
	            }
	        }
	        new YellowPageApi().getIndex("1", this.fragment.cityCode, this.fragment.areaCode);
	        if (new InitLocalData(this.fragment.context).loadNumbers()) {
	            this.fragment.prefs.setLastUpdateDataTime(System.currentTimeMillis());
	        }
	    }
	}
}
