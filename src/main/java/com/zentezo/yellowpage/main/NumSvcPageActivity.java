/*
 * Shows the second-level page of common numbers for one catalog as up to three swipeable tabs.
 * onCreate reads the catalog id from the intent and starts loadServices on a background executor;
 * if the local data looks empty, it downloads the index, reloads local numbers and loads again.
 * The result is posted through LoadHandler, which on the main thread calls setupTabs (groups to
 * fragments, titles, cursor geometry) and then setupPager. These steps share state through fields:
 * groupedServices and pageTitles come from loading, pageCount and fragments from setupTabs, and
 * currentPage is used for the tab cursor animation.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用号码第二级页面
 */
@NBSInstrumented
public class NumSvcPageActivity extends CustomActionBarActivity {

	/**
	 * Shown in the action bar; replaced in readIntentExtras by the intent's "title" extra, which
	 * is null when that extra is absent.
	 */
	private String pageTitle = "返回";
	private String lastPage;
	private LinearLayout tabStrip;
	TextView titleView1, titleView2, titleView3;
	ViewPager viewPager;
	/**
	 * Flat list of every entry built by the last loadServices call: services (type 0), section
	 * headers (type 2) and numbers (type 1). The same list object is cleared and refilled on each
	 * load, and the background loader checks its size.
	 */
	ArrayList<SvcsEntity> services = new ArrayList<SvcsEntity>();
	/**
	 * One list per tab page. loadServices always leaves at least one group here, so setupTabs can
	 * read index 0.
	 */
	private ArrayList<ArrayList<SvcsEntity>> groupedServices = new ArrayList<ArrayList<SvcsEntity>>();
	/**
	 * Tab titles, kept index-aligned with groupedServices when child catalogs exist.
	 */
	private ArrayList<String> pageTitles = new ArrayList<String>();
	private String tabTitle;
	private NumSvcPageFragment pageFragment;
	private String loadingText = CommonConstants.yellowPageUrl;
	private CustomActionBar actionBar4;// 自定义ActionBar
	ProgressDialog progressDialog = null;
	ImageView cursor1;
	private ImageView cursor3;
	/**
	 * pageCount is clamped to 1..3 by setupTabs; cursorWidth and pageOffset are pixels set by
	 * setupCursor; currentPage is the tab the cursor sits under and is used as the animation
	 * start.
	 */
	int pageCount = 0, cursorWidth, pageOffset = 0, currentPage = 0;
	/**
	 * Holds a single null slot until setupTabs replaces it, so lifecycle calls that index it
	 * before loading finishes throw and are caught.
	 */
	Fragment[] fragments = new Fragment[1];
	String catalogId;
	private ArrayList<CatalogEntity> catalogs;
	/**
	 * Created together with the activity on the main thread, so messages sent from the background
	 * loader are handled there.
	 */
	Handler mHandler = new LoadHandler(this);

	/**
	 * Rebuilds groupedServices, pageTitles and services for a catalog from the local DAOs, and
	 * returns the services field. Top-level services are reordered by the index sort file, and
	 * each child catalog becomes a page holding a header plus its numbers, reordered by the
	 * numbers sort file. The first page also carries the catalog's own services. Without child
	 * catalogs, all entries form a single page.
	 */
	final ArrayList<SvcsEntity> loadServices(String catalogId) {
		// Cleared first because this runs twice when data has to be refetched; without it the
		// pages would be duplicated.
		groupedServices.clear();
		pageTitles.clear();
		ArrayList<SvcsEntity> temp = new ArrayList<>();
		ArrayList<ServiceEntity> mServiceEntities = ServiceDao.getInstance(
				this).getServicesByCatalogId(catalogId);
		ArrayList<SvcsEntity> oldNumbers = new ArrayList<SvcsEntity>();
		// Holds the "代驾" and "附近休闲娱乐" service entries so they can be repeated on matching catalog
		// pages.
		HashMap<String, SvcsEntity> specialServices = new HashMap<String, SvcsEntity>();
		catalogs = CatalogDao.getInstance(App.getContext())
				.findByParentId(catalogId);
		if (mServiceEntities != null && !mServiceEntities.isEmpty()) {
			ArrayList<String> serviceSorting = loadIndexIds(catalogId);
			// Moves each listed id into position i by swapping with the first entity whose id is a
			// suffix of it. Example: entities [A,B,C] and sort ids ending in C then A give, at
			// i=0, a swap of C and A producing [C,B,A], then at i=1 a swap of A and B producing
			// [C,A,B]. Unmatched ids change nothing, and sort entries past the list length are
			// skipped.
			if (serviceSorting != null && serviceSorting.size() > 0) {
				for (int i = 0; i < serviceSorting.size(); i++) {
					String id = serviceSorting.get(i);
					for (int j = 0; j < mServiceEntities.size()
							&& i < mServiceEntities.size(); j++) {
						ServiceEntity svcEntity = mServiceEntities.get(j);
						if (id.endsWith(svcEntity.getId())) {
							mServiceEntities.set(j, mServiceEntities.get(i));
							mServiceEntities.set(i, svcEntity);
							break;
						}
					}
				}
			}
			for (int i = 0; i < mServiceEntities.size(); i++) {
				ServiceEntity svcEntity = mServiceEntities.get(i);
				SvcsEntity entity = new SvcsEntity();
				entity.setServiceEntity(svcEntity);
				// Type 0 marks a wrapped service; type 1 is a number and type 2 a section header.
				entity.setType(0);
				temp.add(entity);

				// The "代驾" service is left out of the first page's service list and appears only
				// on catalog pages whose name contains it.
				if (!svcEntity.getName().equals("代驾")) {
					oldNumbers.add(entity);
				} else {
					specialServices.put("代驾", entity);
				}
				// Unlike "代驾", this entry stays on the first page and is also repeated on catalog
				// pages whose name contains "咖啡厅" or "KTV".
				if (svcEntity.getName().equals("附近休闲娱乐")) {
					specialServices.put("附近休闲娱乐", entity);
				}
			}
		}
		if (catalogs != null && catalogs.size() > 0) {

			for (int i = 0; i < catalogs.size(); i++) {
				ArrayList<SvcsEntity> pageContent = new ArrayList<SvcsEntity>();
				String catalog = catalogs.get(i).getCatalogId();
				if (catalogs.get(i).getName().contains("代驾")) {
					SvcsEntity serviceEntity = specialServices.get("代驾");
					pageContent.add(serviceEntity);
				}
				if (catalogs.get(i).getName().contains("咖啡厅")
						|| catalogs.get(i).getName().contains("KTV")) {
					SvcsEntity serviceEntity = specialServices.get("附近休闲娱乐");
					pageContent.add(serviceEntity);
				}
				ArrayList<NumberEntity> numbers = NumberDao.getInstance(this)
						.getNumbersByCatalog(catalog);
				if (numbers != null && numbers.size() > 0) {
					// Same suffix-match swap ordering as for services, keyed by each number's page
					// id.
					ArrayList<String> pageSorting = loadNumberIds(catalog);
					if (null != pageSorting && pageSorting.size() > 0) {
						for (int j = 0; j < pageSorting.size(); j++) {
							String id = pageSorting.get(j);
							for (int k = 0; k < numbers.size()
									&& j < numbers.size(); k++) {
								NumberEntity numberEntity = numbers.get(k);
								if (id.endsWith(numberEntity.getPageId())) {
									numbers.set(k, numbers.get(j));
									numbers.set(j, numberEntity);
									break;
								}
							}
						}
					}
					// A catalog without numbers gets no header, so its page can end up empty.
					SvcsEntity entity = new SvcsEntity();
					entity.setType(2);
					entity.setTypeName(catalogs.get(i).getName());
					temp.add(entity);
					pageContent.add(entity);
					for (int j = 0; j < numbers.size(); j++) {
						NumberEntity numberEntity = numbers.get(j);
						SvcsEntity svcsEntity = new SvcsEntity();
						svcsEntity.setNumberEntity(numberEntity);
						svcsEntity.setType(1);
						temp.add(svcsEntity);
						pageContent.add(svcsEntity);
					}
				}
				// The first catalog always yields a page, even with no numbers, and that page
				// carries the services ahead of the catalog's own content; later catalogs are kept
				// only when they have entries.
				if (i == 0) {
					// 第一页增加常用服务
					oldNumbers.addAll(pageContent);
					groupedServices.add(oldNumbers);
					pageTitles.add(catalogs.get(i).getName());
				} else {
					if (pageContent.size() > 0) {
						groupedServices.add(pageContent);
						pageTitles.add(catalogs.get(i).getName());
					}
				}
			}
		} else {
			// With no child catalogs, one page holds every service, then a "常用号码" header, then the
			// catalog's own numbers in DAO order.
			SvcsEntity entity = new SvcsEntity();
			entity.setType(2);
			String typeName = "常用号码";
			entity.setTypeName(typeName);
			temp.add(entity);
			ArrayList<NumberEntity> numbers = NumberDao.getInstance(this)
					.getNumbersByCatalog(catalogId);
			if (numbers != null && numbers.size() > 0) {
				for (int i = 0; i < numbers.size(); i++) {
					NumberEntity numberEntity = numbers.get(i);
					SvcsEntity svcsEntity = new SvcsEntity();
					svcsEntity.setNumberEntity(numberEntity);
					svcsEntity.setType(1);
					temp.add(svcsEntity);
				}
			}
			// temp itself becomes the only page, so that page and services hold the same entries.
			groupedServices.add(temp);
		}

		// Copied into the existing field list rather than replacing it, so anything holding the
		// services reference sees the new content.
		services.clear();
		services.addAll(temp);
		return services;

	}

	/**
	 * Reads a bundled asset into one string, joining lines with no separator. Returns null if
	 * opening or reading fails. The reader is closed in finally, and close errors are ignored.
	 */
	private String readAssetText(String file) {
		StringBuilder strBuilder = new StringBuilder("");
		BufferedReader reader = null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					getResources().getAssets().open(file));
			reader = new BufferedReader(inputStreamReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Prefers the copy kept in FileStorage and falls back to the bundled asset when that copy is
	 * null or empty.
	 */
	private String loadAssetText(String file) {
		String text = FileStorage.getInstance(this).readFile(file);

		if (text == null || "".equals(text)) {
			text = readAssetText(file);
		}
		return text;
	}

	/**
	 * Returns the ordered id list for one catalog from the numbers sort file, or null when no text
	 * was available.
	 */
	private ArrayList<String> loadNumberIds(String pageId) {
		String numberSort = loadAssetText("asp_yp_numbers.txt");
		ArrayList<String> pageSorting = null;
		if (!TextUtils.isEmpty(numberSort)) {
			DataParser2 dataParser2 = new DataParser2();
			pageSorting = dataParser2.parsePageSort(numberSort, pageId);

		}
		return pageSorting;
	}

	/**
	 * Like loadNumberIds, but gives the top-level service order of a catalog, taken from the index
	 * sort file.
	 */
	private ArrayList<String> loadIndexIds(String catalogId) {
		String indexSort = loadAssetText("asp_yp_index.txt");
		ArrayList<String> serviceSorting = null;
		if (!TextUtils.isEmpty(indexSort)) {
			DataParser2 dataParser2 = new DataParser2();
			serviceSorting = dataParser2.parseServiceSort(indexSort, catalogId);
		}
		return serviceSorting;
	}

	/**
	 * Must run after setupTabs, since the adapter reports pageCount and hands out fragments from
	 * the array that setupTabs fills.
	 */
	final void setupPager() {

		viewPager.setAdapter(new SvcPagerAdapter(getSupportFragmentManager()));

		viewPager.setCurrentItem(0);
		// The listener computes its cursor positions when it is created here, so setupCursor must
		// already have set pageOffset and cursorWidth.
		viewPager.setOnPageChangeListener(new SvcOnPageChangeListener());

	}

	/**
	 * Serves the fragments prebuilt by setupTabs; after setupTabs, getCount (pageCount) equals
	 * fragments.length.
	 */
	public class SvcPagerAdapter extends FragmentPagerAdapter {

		public SvcPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {

			// Positions outside the prebuilt array are rejected with an exception instead of
			// creating a fragment.
			if (position >= 0 && position < fragments.length) {
				return fragments[position];
			} else {
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}
	}

	@NBSInstrumented
	public class SvcOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Fixed once when the listener is created. Example: a 1080px screen with 3 pages and a
		 * 180px cursor gives pageOffset 90, positionOne 360 and positionTwo 720.
		 */
		float positionOne = pageOffset * 2 + cursorWidth, positionTwo = 4 * pageOffset
				+ 2 * cursorWidth;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Moves the tab cursor from the previous tab's x to the new one and swaps the accent and
		 * secondary text colours between the two titles. The cursor x is 0 for tab 0 (pageOffset
		 * when leaving it), positionOne for tab 1 and positionTwo for tab 2. Only positions 0 to 2
		 * occur because pageCount is at most 3.
		 */
		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			Animation ani = null;
			switch (position) {
			case 0:
				if (currentPage == 1) {
					ani = new TranslateAnimation(positionOne, 0, 0, 0);
					titleView2.setTextColor(StytleConfig.subTextColor);
				} else if (currentPage == 2) {
					ani = new TranslateAnimation(positionTwo, 0, 0, 0);
					titleView3.setTextColor(StytleConfig.subTextColor);
				}
				titleView1.setTextColor(StytleConfig.accentColor);
				break;
			case 1:

				if (currentPage == 0) {
					ani = new TranslateAnimation(pageOffset, positionOne,
							0, 0);
					titleView1.setTextColor(StytleConfig.subTextColor);
				} else if (currentPage == 2) {
					ani = new TranslateAnimation(positionTwo, positionOne,
							0, 0);
					titleView3.setTextColor(StytleConfig.subTextColor);
				}
				titleView2.setTextColor(StytleConfig.accentColor);
				break;
			case 2:

				if (currentPage == 0) {
					ani = new TranslateAnimation(pageOffset, positionTwo,
							0, 0);
					titleView1.setTextColor(StytleConfig.subTextColor);
				} else if (currentPage == 1) {
					ani = new TranslateAnimation(positionOne, positionTwo,
							0, 0);
					titleView2.setTextColor(StytleConfig.subTextColor);
				}
				titleView3.setTextColor(StytleConfig.accentColor);
				break;
			}
			// Updated before the animation starts so that the next selection animates from this
			// tab.
			currentPage = position;
			// Fill-after keeps the cursor at its end position once the 300 ms move finishes.
			ani.setFillAfter(true);
			ani.setDuration(300);
			cursor1.startAnimation(ani);
			NBSActionInstrumentation.onPageSelectedExit();
		}
	}

	/**
	 * Tapping a title only changes the pager item; the page-change listener then recolours the
	 * titles and moves the cursor.
	 */
	@NBSInstrumented
	public class TitleOnClickListener implements View.OnClickListener {

		private int index = 0;

		public TitleOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			viewPager.setCurrentItem(index);
			NBSActionInstrumentation.onClickEventExit();
		}
	}

	/**
	 * 设定actionbar效果
	 */
	private void setupActionBar() {
		// 自定义ActionBar
		actionBar4 = getCustomActionBar();
		actionBar4.setTextTitle(pageTitle);

		// Back in the action bar closes the page through finish, so the custom exit transition
		// applies.
		actionBar4.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Sets the cursor to 60dp wide and centres it inside the first tab's slot. Example: a 1080px
	 * screen with 3 pages and a 180px cursor gives (1080 / 3 - 180) / 2 = 90px. Uses integer
	 * division, and needs pageCount of at least 1, which setupTabs ensures before calling.
	 */
	private void setupCursor() {
		cursorWidth = ApplicationUtils.dipToPx(this, 60);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pageOffset = (dm.widthPixels / pageCount - cursorWidth) / 2;

		Matrix matrix = new Matrix();
		// Initial placement of the cursor under tab 0.
		matrix.postTranslate((float) (pageOffset), 0);

		cursor1.setImageMatrix(matrix);
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在拼命加载...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Turns groupedServices into at most three fragments with tab titles, then sizes the cursor.
	 * Runs on the main thread from LoadHandler.
	 */
	final void setupTabs() {
		pageCount = groupedServices.size();
		// A single group hides the strip; more than two shows three tabs and drops any extra
		// groups; exactly two hides the third title and cursor.
		if (pageCount < 2) {
			pageCount = 1;
			tabStrip.setVisibility(View.GONE);
		} else if (pageCount > 2) {
			pageCount = 3;
			tabStrip.setVisibility(View.VISIBLE);
			titleView3.setVisibility(View.VISIBLE);
			cursor3.setVisibility(View.INVISIBLE);
		} else {
			tabStrip.setVisibility(View.VISIBLE);
			titleView3.setVisibility(View.GONE);
			cursor3.setVisibility(View.GONE);
		}
		// Replaces the placeholder array; its length now equals pageCount, which the adapter and
		// the lifecycle forwarding rely on.
		fragments = new Fragment[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageFragment = new NumSvcPageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", catalogId);
			bundle.putInt("pageId", i);
			// Each fragment receives its group's list through the argument bundle, along with its
			// page index and the catalog id.
			bundle.putSerializable("svclist", groupedServices.get(i));
			pageFragment.setArguments(bundle);
			fragments[i] = pageFragment;
			// Titles are taken from the catalogs whose pages were kept and only set when there
			// is more than one group.
			if (groupedServices != null && groupedServices.size() > 1) {
				if (catalogs != null && catalogs.size() > 0) {
					tabTitle = pageTitles.get(i);
					// Strips "热线" from titles and prefixes "打车" to a title that is exactly "租车",
					// so "租车" becomes "打车租车".
					if (tabTitle.contains("热线")) {
						tabTitle = tabTitle.replace("热线", "");
					}
					if (tabTitle.equals("租车")) {
						tabTitle = "打车" + tabTitle;
					}

					if (i == 0) {
						titleView1.setText(tabTitle);
					} else if (i == 1) {
						titleView2.setText(tabTitle);
					} else if (i == 2) {
						titleView3.setText(tabTitle);
					}
				}
			}
		}

		setupCursor();
	}

	/**
	 * Reads title, lastPage and catalogId, then starts the data load on App.executor so the DAO
	 * and network work stays off the main thread. Results come back only through mHandler
	 * messages.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		pageTitle = intent.getStringExtra("title");
		lastPage = intent.getExtras().getString("lastPage");
		catalogId = intent.getExtras().getString("catalogId");

		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				loadServices(catalogId);
				// Treats local data as missing when nothing was loaded, or when there are no child
				// catalogs and at most one entry, which is then just the "常用号码" header.
				if (services.size() <= 0 || ((catalogs == null || catalogs.isEmpty())
						&& services.size() <= 1)) {
					YellowPageSharePreferences preferences = YellowPageSharePreferences
							.getInstance(App.getContext());
					String cityname = preferences.getCity();
					String cityId;
					String proId;
					// For names containing one of these four city names, the province id lookup
					// supplies both ids. Otherwise the city is looked up and its province derived,
					// with fixed default ids when the city is unknown.
					if (cityname.contains("北京") || cityname.contains("上海")
							|| cityname.contains("天津")
							|| cityname.contains("重庆")) {
						cityId = ProvinceDao.getInstance(App.getContext())
								.getProvinceId(cityname);
						proId = cityId;
					} else {
						cityId = CityDao.getInstance(App.getContext())
								.findCityIdByName(cityname);
						if (!TextUtils.isEmpty(cityId)) {
							proId = CityDao.getInstance(App.getContext())
									.findProvinceIdByCityId(cityId);
						} else {
							proId = "200";
							cityId = "1131";
						}
					}
					YellowPageApi yellowPageApi = new YellowPageApi();
					// Fetches the index, stamps the update time, then rebuilds the local numbers;
					// only a successful rebuild reloads the catalog before the tabs are built.
					yellowPageApi.getIndex("1", cityId, proId);
					YellowPageSharePreferences.getInstance(NumSvcPageActivity.this)
							.setLastUpdateDataTime(System.currentTimeMillis());
					InitLocalData initLocalData = new InitLocalData(
							NumSvcPageActivity.this);
					boolean ret = initLocalData.loadNumbers();
					if (!ret) {
						mHandler.sendEmptyMessage(1016);
					} else {
						loadServices(catalogId);
						mHandler.sendEmptyMessage(1020);
					}
				} else {
					// Local data is sufficient, so the tabs are built from the first load
					// directly.
					mHandler.sendEmptyMessage(1020);
				}
			}
		});

	}

	/**
	 * Creates and shows the progress dialog that LoadHandler later dismisses, finds the tab views
	 * and pager, and wires each title to its page index.
	 */
	private void initView() {
		createProgressDialog();
		progressDialog.show();
		tabStrip = (LinearLayout) findViewById(R.id.tabstrip);
		titleView1 = (TextView) findViewById(R.id.title1);
		titleView2 = (TextView) findViewById(R.id.title2);
		titleView3 = (TextView) findViewById(R.id.title3);
		// Tab 0 starts highlighted to match currentPage 0.
		titleView1.setTextColor(StytleConfig.accentColor);


		titleView1.setOnClickListener(new TitleOnClickListener(0));

		titleView2.setOnClickListener(new TitleOnClickListener(1));

		titleView3.setOnClickListener(new TitleOnClickListener(2));

		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor3 = (ImageView) findViewById(R.id.cursor3);
		cursor1.setImageResource(StytleConfig.tabLineColor);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		 
	}

	/**
	 * Applies the page's own exit transition on every finish, including the action bar back
	 * button.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * readIntentExtras starts the background load before initView runs. LoadHandler's message is
	 * queued on this main thread and handled only after onCreate returns, so the dialog and views
	 * exist by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    NBSTraceEngine.startTracing(NumSvcPageActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_pager_layout);
		readIntentExtras();
		setupActionBar();
		initView();

		UsageLogger.logPageLoad("secondpage", catalogId, lastPage, null);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Forwards pause to the visible page's fragment. Exceptions are swallowed, such as the one
	 * from the null placeholder before loading finishes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			fragments[viewPager.getCurrentItem()].onPause();
		} catch (Exception e) {
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(NumSvcPageActivity.class
				.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	/**
	 * Forwards resume to the visible page's fragment, swallowing exceptions as onPause does.
	 */
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(NumSvcPageActivity.class
				.getName());
		super.onResume();
		try {
			fragments[viewPager.getCurrentItem()].onResume();
		} catch (Exception e) {
		}
		NBSAppInstrumentation.activityResumeEndIns();

	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				NumSvcPageActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

	}

	/**
	 * Dismisses a dialog that is still showing so it is not left on screen when the page stops.
	 */
	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				NumSvcPageActivity.class.getName());
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	/**
	 * Every activity started from here uses the page's enter transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

}
