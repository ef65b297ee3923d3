/*
 * Hosts the task screen as three child activities, sent, received and ended, started inside a
 * LocalActivityManager whose window decor views become the pages of a ViewPager. tabTexts,
 * tabLines and pageViews are parallel lists indexed 0 to 2 in that order. selectTab is where the
 * tabs are recoloured, the indicator line shown, the receive arrow toggled and the pager moved,
 * and both tab taps and page swipes go through it. Tapping the receive tab while it is current
 * opens a popup of four filter titles, and the picked row is forwarded to the receive child's
 * selectTab. Pausing marks the cache and sends local remind broadcasts.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivityGroup;
import com.bramero.vwechat.ui.im.adapter.PopListAdapter;
import com.bramero.vwechat.ui.im.workCircle.ViewPagerAdapter;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 协同任务主界面(包含三个子任务面)
 */
@NBSInstrumented
public class TaskMainActivity extends BaseActivityGroup implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// 管理子页面
	private LocalActivityManager activityManager;

	/**
	 * Found in initTabViews and filled in setupPages, so initTabViews must run first.
	 */
	private ViewPager viewPager;

	private ViewPagerAdapter pagerAdapter;

	// 标题文本数组
	List<TextView> tabTexts = new ArrayList<TextView>();

	// tab下边的指示线
	List<TextView> tabLines = new ArrayList<TextView>();

	// 展示的页面
	List<View> pageViews = new ArrayList<View>();

	// 当前选项位置
	private int currentTab = 0;

	// 跳转进来时选中的初始tab
	private int initialPosition = 0;
	/**
	 * Titles of the receive-filter popup rows; the index of the row picked, 0 to 3, is what
	 * MyReciveTaskActivity.selectTab receives.
	 */
	public int[] titleIds = { R.string.task_default, R.string.task_unread,
			R.string.task_read, R.string.task_done };
	/**
	 * 接收界面，点击弹出POP框
	 */
	private PopupWindow popupWindow;
	private View popView;
	private PopListAdapter popAdapter;
	private ListView popListView;
	public TextView receiveTab;
	private ImageView arrowView;
	/**
	 * Index of the last popup row picked, 0 until the user chooses; re-applied to the adapter each
	 * time the popup opens.
	 */
	private int selectedPopItem = 0;
	ACache cache5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(TaskMainActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_main);
		activityManager = getLocalActivityManager();
		activityManager.dispatchCreate(savedInstanceState);
		cache5 = ACache.get(this);
		// Defaults to 1, so without a position extra the received tab opens first.
		initialPosition = getIntent().getIntExtra("position", 1);
		// Order matters: setupPages attaches the page listener to viewPager and ends with
		// selectTab, and both need the views gathered by initTabViews.
		initTabViews();
		setupPages();// 加载子任务界面

		PhoneRightsUtils.requestSendSmsPermission(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void setupPages() {
		// 标题栏
		findViewById(R.id.a_topbar_right_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.ll_upadte_tv)).setText("新建");
		TextView tvTitle = (TextView) findViewById(R.id.a_topbar_title_text);
		tvTitle.setText("任务下发");
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		// 加载布局
		Intent intent = new Intent(this, MySendTaskActivity.class);
		// Each child runs inside this activity's LocalActivityManager and only its decor view is
		// shown; views are added in tab order, send at index 0.
		Window window = activityManager
				.startActivity("MySendTaskActivity", intent);
		View sendTaskview = window.getDecorView();
		pageViews.add(sendTaskview);

		Intent intent2 = new Intent(this, MyReciveTaskActivity.class);
		// This id string is the key onItemClick later passes to getActivity to reach the receive
		// child.
		Window window2 = activityManager.startActivity("MyReciveTaskActivity",
				intent2);
		View reciveTaskview = window2.getDecorView();
		pageViews.add(reciveTaskview);

		Intent intent3 = new Intent(this, MyEndTaskActivity.class);
		Window window3 = activityManager.startActivity("MyEndTaskActivity",
				intent3);
		View allTaskview = window3.getDecorView();
		pageViews.add(allTaskview);

		// 设置页面滑动的监听
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
						// Keeps the tabs in step with swipes; when selectTab itself moved the
						// pager, the callback carries the same index and writes the same state
						// again.
						selectTab(arg0);
						NBSActionInstrumentation.onPageSelectedExit();
					}
				});
		pagerAdapter = new ViewPagerAdapter((ArrayList<View>) pageViews);
		viewPager.setAdapter(pagerAdapter);
		// The starting tab is applied only after the adapter is set, so the pager has pages to
		// move to.
		selectTab(initialPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with RESULT_OK rebuilds the pages; every other result is ignored.
		if (100 == requestCode && resultCode == RESULT_OK) {
			setupPages();
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		case R.id.a_topbar_right_btn:
			intent.setClass(this, NewCreateTaskActivity.class);
			// Opens task creation with request code 1.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Reached only from popup rows, since showPopupMenu is where this listener is attached;
		// the row is highlighted, the popup closed and the index stored before it is forwarded.
		popAdapter.setSelectedPosition(position);
		popAdapter.notifyDataSetChanged();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		selectedPopItem = position;
		// The cast relies on the id registered in setupPages belonging to a MyReciveTaskActivity.
		MyReciveTaskActivity receiveActivity = (MyReciveTaskActivity) activityManager
				.getActivity("MyReciveTaskActivity");
		receiveActivity.selectTab(position);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the popup if one was built, then still falls through to the
			// default handling.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Written before super.onPause; afterwards remind type 3 is cleared before isHasNew is
		// read for the broadcast below.
		cache5.put("start", "false");
		super.onPause();
		 WorkRemindModel.clearRemind("3");
		// Two local broadcasts follow: one with no extras on the workCircleWarn action, and one on
		// the V1 action carrying type 21 and the isHasNew result.
		Intent warnIntent = new Intent("com.bramero.vwechat.workCircleWarn");
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				warnIntent);
		Intent beachIntent = new Intent("com.bramero.vwechat.V1");
		beachIntent.putExtra("type", 21);
		beachIntent.putExtra("isHasNew", WorkRemindModel.isHasNew());
		LocalBroadcastManager.getInstance(this).sendBroadcast(beachIntent);
	}

	/**
	 * 弹出接收任务的筛选框
	 */
	private void showPopupMenu() {
		// Built on first use and kept, so later calls reuse the same window and list.
		if (popupWindow == null) {
			popView = VWeChatApplication.getInstance().inflater.inflate(
					R.layout.list_popup, null);
			popListView = (ListView) popView.findViewById(R.id.popListView);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			// One third of the screen width in pixels; for example 1080 wide gives a 360 px popup,
			// with integer division dropping any remainder.
			int popupWidth = screenWidth / 3;
			popListView.setLayoutParams(new RelativeLayout.LayoutParams(
					popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			popupWindow = new PopupWindow(receiveTab, popupWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.task_pop_bg));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(popView);
		}
		if (popAdapter == null) {
			popAdapter = new PopListAdapter(this, titleIds);
			popListView.setAdapter(popAdapter);
		}
		// Re-applied on every open so the highlight matches the last pick.
		popAdapter.setSelectedPosition(selectedPopItem);
		popAdapter.notifyDataSetChanged();
		popListView.setOnItemClickListener(this);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		// Shown directly below the receive tab, and only when it is not already visible.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(receiveTab, 0, 0);
		}
	}

	private void initTabViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		final TextView tvTab1 = (TextView) findViewById(R.id.my_send_tv_tag);
		TextView tvTab1Line = (TextView) findViewById(R.id.my_send_tv_line);
		tvTab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				selectTab(0);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		tabTexts.add(tvTab1);
		tabLines.add(tvTab1Line);

		receiveTab = (TextView) findViewById(R.id.my_recive_tv_tag);
		TextView tvTab2Line = (TextView) findViewById(R.id.my_recive_tv_line);
		arrowView = (ImageView) findViewById(R.id.my_recive_arrow_iv);
		receiveTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				// A tap on the already-current receive tab opens the filter popup; from any other
				// tab it just switches to it.
				if (1 == currentTab) {
					showPopupMenu();
				} else {
					selectTab(1);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		tabTexts.add(receiveTab);
		tabLines.add(tvTab2Line);

		TextView tvTab3 = (TextView) findViewById(R.id.end_tv_tag);
		TextView tvTab3Line = (TextView) findViewById(R.id.end_tv_line);
		tabTexts.add(tvTab3);
		tabLines.add(tvTab3Line);
		tvTab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				selectTab(2);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * 标签选择
	 * @param tabPosition
	 */
	private void selectTab(int tabPosition) {
		// tabPosition is expected to be 0 to 2; a value outside that range leaves every tab black
		// and every line hidden.
		for (int i = 0; i < tabTexts.size(); i++) {
			if (i == tabPosition) {
				tabTexts.get(tabPosition).setTextColor(
						getResources().getColor(R.color.green));
				tabLines.get(tabPosition).setVisibility(View.VISIBLE);
			} else {
				tabTexts.get(i).setTextColor(
						getResources().getColor(R.color.black));
				tabLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
		// The drop-down arrow shows only on the receive tab, the one that has the filter popup.
		if (1 == tabPosition) {
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.GONE);
		}
		currentTab = tabPosition;
		viewPager.setCurrentItem(tabPosition);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation
				.activityRestartBeginIns(TaskMainActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(TaskMainActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				TaskMainActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				TaskMainActivity.class.getName());
		super.onStop();
	}

}
