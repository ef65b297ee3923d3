/*
 * Shows a province and city picker. Municipalities appear as a table of four per row at the top,
 * and the other provinces appear as a list below it. Both come from the local ProvinceDao store,
 * which is seeded through InitLocalData when either query comes back empty. Tapping a province
 * loads its cities from CityDao and opens a dialog table of them. A city chosen there, or from the
 * municipality table (both register this activity as listener), is returned to the caller with
 * result code 1002. An optional background fetch saves remote provinces and cities, and handler
 * message 1007 refills the lists the adapter already holds.
 */
package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.adapter.ProvinceListAdapter;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.view.CityTableLayout;
import com.zentezo.yellowpage.view.CityTableLayout.ICityName;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.ProvinceTableLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 选择城市页面
 */
@NBSInstrumented
public class ChooseCityActivity extends CustomActionBarActivity implements ICityName {
	private CustomActionBar actionBar2;

	private ListView cityListView;

	/**
	 * Built over the provinces list itself, so the lists must be refilled in place rather than
	 * reassigned for notifyDataSetChanged to show new rows.
	 */
	ProvinceListAdapter provinceAdapter;

	private LinearLayout municipalityLayout;

	private TextView popupProvinceTitle;

	/**
	 * Province from the last list tap; showCityDialog reads its name, so it must be set before the
	 * dialog opens.
	 */
	ProvinceEntity selectedProvince;

	ArrayList<ProvinceEntity> provinces;

	/**
	 * Entries whose municipality flag is 1. Entries with flag 0 go to provinces.
	 */
	ArrayList<ProvinceEntity> municipalities;

	/**
	 * Cities for the dialog, loaded on each province tap; the background fetch also overwrites
	 * this field once per province.
	 */
	ArrayList<CityEntity> cities;

	YellowPageApi remoteClient;

	/**
	 * Returned with the chosen city; it keeps this starting value until a province row is tapped.
	 */
	String provinceName = "广东省";

	String responseJson;

	/**
	 * 是否需要更新远程城市信息
	 */
	private boolean needRemoteSync = false;

	/**
	 * Stays 0 until a province row is tapped, and is returned as provinceId.
	 */
	int selectedProvinceId;

	ArrayList<ProvinceEntity> parsedProvinces;

	private void initActionBar() {
		actionBar2 = getCustomActionBar();
		actionBar2.setTextTitle("选择城市");
		actionBar2.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Must run before initView, which binds both lists. If either group is null or empty, the
	 * bundled regions are loaded into the database and both queries run again.
	 */
	private void loadLocalData() {
		municipalities = ProvinceDao.getInstance(this).getProvincesByMunicipality(1);
		provinces = ProvinceDao.getInstance(this).getProvincesByMunicipality(0);
		if (provinces == null || provinces.size() <= 0 || municipalities == null || municipalities.size() <= 0) {
			new InitLocalData(ChooseCityActivity.this).loadRegions();
			municipalities = ProvinceDao.getInstance(this).getProvincesByMunicipality(1);
			provinces = ProvinceDao.getInstance(this).getProvincesByMunicipality(0);
		}
		// Only runs when the flag is true; it starts false and nothing in this class changes it.
		if (needRemoteSync) {
			fetchRemoteData();
		}

	}

	/**
	 * Shows the cities of selectedProvince in a centred dialog sized to 92% of the screen width;
	 * for a 1080 px wide display the width is (int)(1080 * 0.92) = 993. Requires selectedProvince
	 * and cities to be set first.
	 */
	final void showCityDialog() {
		double scale = 0.92;
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * scale);
		View view = LayoutInflater.from(ChooseCityActivity.this).inflate(R.layout.asp_yp_popup_city_layout, null);
		LinearLayout layoutExpand = (LinearLayout) view.findViewById(R.id.layout_item_expand);
		popupProvinceTitle = (TextView) view.findViewById(R.id.tv_popup_province_title);
		popupProvinceTitle.setText(selectedProvince.getName());
		CityTableLayout tableCities = new CityTableLayout(ChooseCityActivity.this);
		tableCities.setTextSize(17);
		tableCities.setCityNameListener(this);
		tableCities.setTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		tableCities.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));

		// 生成TableLayout,每行4个
		TableLayout table = tableCities.createTable(cities, 4);

		// Create the AlertDialog
		AlertDialog builderCity = new AlertDialog.Builder(this).create();
		// An AlertDialog installs its own content on first show, so the custom view is set only
		// after show() so that it is not replaced.
		builderCity.show();
		layoutExpand.addView(table);
		// 用下面这行代码来设置dialog大小
		builderCity.getWindow().setGravity(Gravity.CENTER);
		// Width comes from the scaled screen width computed above, and the height wraps the table.
		builderCity.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		builderCity.getWindow().setContentView(view);
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1007:
				// Clears and refills the existing lists because provinceAdapter and the item click
				// handler keep references to these same objects.
				provinces.clear();
				municipalities.clear();
				provinces.addAll(ProvinceDao.getInstance(App.getContext()).getProvincesByMunicipality(0));
				municipalities.addAll(ProvinceDao.getInstance(App.getContext()).getProvincesByMunicipality(1));

				provinceAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * On App.executor it fetches the province list, parses it and saves it, then requests and
	 * saves the city list of each parsed province in turn. It writes the activity fields
	 * remoteClient, responseJson, parsedProvinces and cities from the worker thread.
	 */
	private void fetchRemoteData() {
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				remoteClient = new YellowPageApi();
				responseJson = remoteClient.getProvinceList();
				DataParser2 parser = new DataParser2();
				parsedProvinces = parser.parseProvinces(responseJson);

				// A result with fewer than two provinces is not saved.
				if (parsedProvinces != null && parsedProvinces.size() > 1) {
					ProvinceDao.getInstance(App.getContext()).saveProvinces(parsedProvinces);
				}

				remoteClient = new YellowPageApi();

				for (int i = 0; i < parsedProvinces.size(); i++) {
					// The numeric province id becomes the request parameter through string
					// concatenation.
					responseJson = remoteClient.getCityList(parsedProvinces.get(i).getProvinceId() + "");
					cities = DataParser2.parseCities(responseJson);
					// As with provinces, a city batch is saved only when it holds at least two
					// entries.
					if (cities != null && cities.size() > 1) {
						// 储存市
						CityDao.getInstance(App.getContext()).saveAll(cities);
					}

				}
			}
		});
	}

	/**
	 * 
	 *         省和市都使用TableLayout进行显示，省和市表格每行显示4个省。
	 */
	private void initView() {
		//市级
		municipalityLayout = (LinearLayout) findViewById(R.id.layout_municipality);
		// Taps in this table go to onCityChosen because this activity is set as the listener.
		ProvinceTableLayout tableLayout = new ProvinceTableLayout(this);
		tableLayout.setTextSize(18);
		tableLayout.setCityNameListener(this);
		tableLayout.setTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		tableLayout.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));

		// 生成每行4个的TableLayout
		TableLayout table = tableLayout.createTable(municipalities, 4);
		municipalityLayout.addView(table);

		// 防止ScrollView自动滚动
		ScrollView scrollView = (ScrollView) findViewById(R.id.sv_provinces);
		scrollView.smoothScrollTo(0, 0);

		//省级
		cityListView = (ListView) findViewById(R.id.lv_city_list);

		// Binds the provinces list, so a row position indexes that list directly in the click
		// handler.
		provinceAdapter = new ProvinceListAdapter(this, provinces);
		cityListView.setAdapter(provinceAdapter);
		//设置listview高度为其实际高度
		fixListViewHeight(cityListView);
		// Asks the ListView's parents not to intercept its touch events.
		cityListView.requestDisallowInterceptTouchEvent(true);

		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				selectedProvince = provinces.get(position);
				selectedProvinceId = selectedProvince.getProvinceId();
				provinceName = selectedProvince.getName();
				// Cities come only from the local store. When none are stored, a toast about
				// updating city data is shown instead of the dialog.
				cities = CityDao.getInstance(App.getContext()).findByProvinceId(selectedProvince.getProvinceId());
				if (cities != null && cities.size() > 0)
					showCityDialog();
				else
					Toast.makeText(ChooseCityActivity.this, "正在更新城市信息...", Toast.LENGTH_SHORT).show();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

	}

	/**
	 * Sizes the list to fit all of its rows so it shows fully inside the ScrollView. It measures
	 * each row unconstrained and adds one divider between each pair of rows; three 100 px rows
	 * with 2 px dividers give 300 + 2 * 2 = 304.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// Passing a null convertView makes the adapter build a fresh row view for each
			// measurement.
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Returns city name and id plus provinceName and selectedProvinceId to the caller under result
	 * code 1002, then closes.
	 */
	@Override
	public void onCityChosen(String cityName, int cityId) {
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		intent.putExtra("cityId", cityId);
		intent.putExtra("provinceName", provinceName);
		intent.putExtra("provinceId", selectedProvinceId);
		setResult(1002, intent);
		finish();
	}

	/**
	 * overridePendingTransition takes effect when called right after finish(), so the exit
	 * animation follows it.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
	
	/**
	 * setContentView must run before initActionBar because the base class creates the action bar
	 * there. loadLocalData must run before initView so the lists exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ChooseCityActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_choose_city_layout);
		loadLocalData();
		initActionBar();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This and the next lifecycle overrides only wrap the super calls with instrumentation hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ChooseCityActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns(); 
	}
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ChooseCityActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	public void onStart() {  
		NBSApplicationStateMonitor.getInstance().activityStarted(ChooseCityActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	
	@Override
	public void onStop() {  
		NBSApplicationStateMonitor.getInstance().activityStopped(ChooseCityActivity.class.getName());
		super.onStop();
	}
	
	/**
	 * Applies the enter animation right after each launch from this activity.
	 */
	@Override
	public void startActivity(Intent intent) { 
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}
	
	
}
