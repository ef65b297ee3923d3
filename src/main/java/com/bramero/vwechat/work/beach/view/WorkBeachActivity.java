/*
 * Runs the work platform screen: a looping banner that auto-scrolls every 5 s, a paged strip of
 * top apps and a draggable app grid, all under pull-to-refresh. onCreate registers broadcast
 * receivers and EventBus, then setupContentView finds the views and creates the presenter last.
 * The presenter fills the screen through showBanners, showApps, showTopApps and stopRefreshing,
 * while broadcasts and EventBus events ask it to reload. The editMode flag is shared by both item
 * click handlers, the back key, showApps and banner click blocking; enterEditMode and exitEditMode
 * switch it and tell the host with a local "V1" broadcast.
 */
package com.bramero.vwechat.work.beach.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.TopAppAdpter;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.view.VpSwipeRefreshLayout;
import com.bramero.vwechat.work.beach.presenter.WorkBeachPresenter;
import com.bramero.vwechat.work.beach.presenter.WorkBeachPresenterImpl;
import com.bramero.vwechat.work.until.OnOffViewPager;
import com.rennodor.utils.DensityUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

/**
 * 工作台
 *
 */
public class WorkBeachActivity extends Activity implements WorkBeachView, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClick, FontSizeScaleView{


    private ImageView headAvatar;

    /**
     * Filled by the host activity; broadcast types 17 and 18 refresh it from the "otherCount"
     * extra, which defaults to -1 when absent.
     */
    private TextView unreadView;

    private OnOffViewPager bannerPager;
    private BannerLoopPlayAdapter bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    private View bannerArea;
    private ViewPager topAppPager;
    private LinearLayout indicatorLayout;
    private LinearLayout titleBarIcon;
    private LinearLayout completeLayout;
    private TextView titleText;
    private RelativeLayout headLayout;
    private TextView managerText;
    private CirclePageIndicator topIndicator;

    private DragAdapter gridAdapter;
    private VpSwipeRefreshLayout refreshLayout;
    private WorkBeachPresenter presenter;

    /**
     * Real banner index, taken as the virtual pager position modulo the banner count;
     * initIndicatorDots reads it to pick the highlighted dot, so showBanners resets it to 0 first.
     */
    private int currentBannerIndex = 0;

    /**
     * This instance is only used for the isDismissedForever check in onResume, which replaces it
     * with a chained handler.
     */
    HelpHandler helpHandler = new HelpHandler("HELP_OPERATIONG_PLATFORM");

    /**
     * Replaced by a fresh adapter in initTopApps before it is attached to the pager.
     */
    private TopAppAdpter topAppAdapter = new TopAppAdpter();

    /**
     * 使用一个BroadCastReceiver
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts deliver only workCircleWarn, and the system-wide registration
            // delivers the other three actions, so this one receiver serves both registrations.
            if ("com.bramero.vwechat.V2".equals(intent.getAction())) {
                int type = intent.getIntExtra("type", 0);
                // Type 17 reloads the avatar and the unread count, 18 only the count, and 19 only
                // the avatar; other types do nothing. Each case needs getParent() to be a
                // HomeTabHostAcitivity.
                switch (type) {
                    case 17:
                        ((HomeTabHostAcitivity) getParent()).loadHeadAvatar(LoginUtil.getMemberID(), headAvatar);
                        ((HomeTabHostAcitivity) getParent()).showUnreadCount(unreadView, intent.getIntExtra("otherCount", -1));
                        break;
                    case 18:
                        ((HomeTabHostAcitivity) getParent()).showUnreadCount(unreadView, intent.getIntExtra("otherCount", -1));
                        break;
                    case 19:
                        ((HomeTabHostAcitivity) getParent()).loadHeadAvatar(LoginUtil.getMemberID(), headAvatar);
                        break;
                    default:
                        break;
                }

            } else if ("com.bramero.vwechat.workCircleWarn".equals(intent.getAction())) {
                presenter.sendRemindBroadcasts(intent);
            } else if ("com.bramero.vwechat.getCorpAppList".equals(intent.getAction())) {
                presenter.requestData();
            } else if ("com.bramero.vwechat.getBannerGG".equals(intent.getAction())) {
                presenter.initBanner();
            }
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The last virtual position triggers a data reload and returns before the indicator
            // and timer are updated.
            if (position == Integer.MAX_VALUE) {
                presenter.requestData();
                return;
            }

            // Maps the huge virtual position to a real banner; with 3 banners the start position
            // 1073741823 gives 0, and the next position, 1073741824, gives 1.
            bannerIndicator.setCurrentItem(position % bannerAdapter.getBannerCount());
            currentBannerIndex = position % bannerAdapter.getBannerCount();
            // Marks the dot at the real index with rectangle_l and every other dot with
            // rectangle_h.
            int count = indicatorLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = indicatorLayout.getChildAt(i);
                if (i == position % bannerAdapter.getBannerCount()) {
                    view.setBackgroundResource(R.drawable.rectangle_l);
                } else {
                    view.setBackgroundResource(R.drawable.rectangle_h);
                }

            }

            // Restarts the 5 s countdown from this selection, so manual and automatic page changes
            // both get a full interval.
            restartAutoScroll();
        }

        @Override
        public void onPageScrolled(int positon, float offset, int offsetPixels) {
            // Asks the view three levels above the pager not to intercept touches, so a horizontal
            // banner swipe is not taken by an enclosing view.
            bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle and settling both queue the next auto-advance in 5000 ms. Dragging removes any
            // queued advance, so the banner holds still while the user drags it.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE // 闲置
                        :
                case ViewPager.SCROLL_STATE_SETTLING // 设定 位置
                        :
                    bannerHandler.sendEmptyMessageDelayed(0, 5000);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING // 拖动中
                        :
                    bannerHandler.removeMessages(0);
                    break;
            }
        }
    };

    /**
     * Message 0 moves the banner one page forward. The virtual position keeps growing inside the
     * large range set in showBanners.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
        }
    };
    /**
     * Attached in onCreate and detached in onDestroy.
     */
    private FontSizeScalePresenter fontSizePresenter = new FontSizeScalePresenterImpl(this);

    @Override
    public void setupContentView() {
        // initViews must run first, because initTopApps uses topAppPager and initBanner's touch
        // listener uses refreshLayout, both found there.
        this.setContentView(R.layout.activity_work_grid);
        initViews();
        initTopApps();
        initBanner();
        initPresenter();

    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showBanners(List<BannerBean> list) {
        // A non-empty list gets a new adapter and starts in the middle of the virtual range. A
        // null or empty list hides the banner area and cancels any queued auto-advance.
        if (list != null && !list.isEmpty()) {
            bannerAdapter = new BannerLoopPlayAdapter(this.getActivity());
            // While the adapter, banners and start position change, touches are consumed. A view
            // keeps one touch listener, so this replaces the listener from initBanner, and the
            // listener set below remains afterwards.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            bannerPager.setAdapter(bannerAdapter);
            currentBannerIndex = 0;
            bannerAdapter.setBanners(list);
            // Picks a multiple of the list size near the middle of the int range so the first page
            // is banner 0 and both directions can scroll; for 3 banners, 2147483647/2/3 =
            // 357913941, times 3 = 1073741823.
            bannerPager.setCurrentItem((Integer.MAX_VALUE / 2 / list.size()) *
                    list.size());
            bannerArea.setVisibility(View.VISIBLE);
            // The circle indicator stays hidden and the dots built in indicatorLayout are shown
            // instead.
            bannerIndicator.setVisibility(View.INVISIBLE);
            bannerIndicator.applyStyle();
            indicatorLayout.setVisibility(View.VISIBLE);
            // Safe to index from 0 here, since currentBannerIndex was reset and the list has at
            // least one item.
            initIndicatorDots(list.size());
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            bannerArea.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
            bannerHandler.removeMessages(0);
        }
    }

    @Override
    public void showApps(List<CollectionAppDTO> data) {
        gridAdapter.setAppList(data);
        if (editMode) {
            gridAdapter.showDeleteIcons();//防止编辑态时添加进来的新选项没有任何图标样式
        }
        // Runs for every load, so new items are drawn at once and focus moves to the title.
        refreshGrid();
    }

    @Override
    public void setSortPreference(SortSharedPre sortPre) {
        gridAdapter.setSortPrefs(sortPre);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The right title icon resets through the presenter, the manager text opens the app store
        // with true, and the complete button leaves edit mode.
        switch (v.getId()) {
            case R.id.ll_titlebar_ricon:
                presenter.reset();
                break;
            case R.id.tv_wor_grid_manager://编辑
                presenter.openAppStore(true);
                break;

            case R.id.ll_right_complete://完成
                exitEditMode();
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receivers and EventBus are registered before the views are built; onDestroy undoes each
        // registration.
        super.onCreate(savedInstanceState);
        registerReceivers();
        EventBus.getDefault().register(this);
        setupContentView();
        fontSizePresenter.attach();
    }

    @Override
    protected void onDestroy() {
        // Both unregistrations are needed because the same receiver was registered locally and
        // system-wide.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        // Drops any queued auto-advance so the handler no longer moves the pager after destroy.
        bannerHandler.removeMessages(0);
        fontSizePresenter.detach();
        super.onDestroy();
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(WorksEventBus event) {
        // Type 0 reloads the apps and type 1 opens IP call registration. Any other type records a
        // per-login flag, launches an IP call and sends log request "10".
        if (event.getType() == 0) {
            presenter.requestData();
        } else if (event.getType() == 1) {
            startIpCallRegistration();
        } else {
            // The preference file name comes from checkToOle applied to HelpHandler's class name.
            // The key ends with LoginUtil.getLN(), so the flag is kept for each login.
            SharedPreferences sp = getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), true).apply();
            CallMemPickAndStartActivity.launchIpCall(this);
            CommonReq.getInstance(this).reqLogIntf("10");
        }
    }

    /**
     * Redraws the grid, then opens CommitRegActivity with the "msgerror" and "voipfuns" extras it
     * reads.
     */
    private void startIpCallRegistration() {
        refreshGrid();
        Intent it = new Intent(
                this,
                CommitRegActivity.class);
        it.putExtra("msgerror", "wrongnum");
        it.putExtra("voipfuns", "vwtIpCall");
        startActivity(it);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // Grid taps are ignored while editing; otherwise the tapped app goes to the presenter.
        if (editMode) {
            return;
        }
        CollectionAppDTO app = (CollectionAppDTO) adapter.getItemAtPosition(position);
        presenter.operateApp(app);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press (repeat count 0) is handled here. It leaves edit mode if
        // active, otherwise it sends a "V1" type 2 broadcast to the host; both paths consume the
        // key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (editMode) {
                exitEditMode();
                return true;
            } else {
                Intent intent = new Intent(
                        "com.bramero.vwechat.V1");
                intent.putExtra("type", 2);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until stopRefreshing is called.
        refreshLayout.setRefreshing(true);
        presenter.requestData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Until the help is dismissed forever, each resume builds a two-step chain, platform help
        // then app market help, and starts it from the first step.
        if (!helpHandler.isDismissedForever()) {
            helpHandler = new HelpHandler("HELP_OPERATIONG_PLATFORM", R.layout.operating_platform_help, this);
            HelpHandler helpHandler1 = new HelpHandler("HELP_APPLICATION_MARKET", R.layout.application_market_help, this);
            helpHandler.setNext(helpHandler1);
            helpHandler.handle();
        }
    }

    @Override
    public void refresh() {
        // Only the top app strip is redrawn; the grid and banner are untouched.
        topAppAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        Point size = new Point();
        bannerArea = findViewById(R.id.home_top_arousel_area);
        getWindowManager().getDefaultDisplay().getSize(size);
        bannerPager = (OnOffViewPager) this
                .findViewById(R.id.home_arousel_viewflow);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_new_second_Indicator);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // This ViewPager is never placed in the layout. Its adapter only reports the banner count,
        // read live and 0 before banners exist, so the circle indicator has a page count.
        ViewPager viewPager = new ViewPager(this);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public int getCount() {
                return bannerAdapter == null ? 0 :
                        bannerAdapter.getBannerCount();
            }
        });
        bannerIndicator.setViewPager(viewPager);
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Pull-to-refresh is turned off while a finger is down or moving on the banner and back on
        // at up or cancel. It returns false so the pager still scrolls.
        bannerPager.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    refreshLayout.setEnabled(false);//让下拉刷新失效

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    refreshLayout.setEnabled(true);//让下拉刷新可用
                    break;
            }
            return false;
        });

        // The page listener drives the dots and the auto-scroll timer.
        bannerPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initPresenter() {
        presenter = new WorkBeachPresenterImpl(this);
    }

    private void registerReceivers() {
        // workCircleWarn comes only through LocalBroadcastManager, while the app list, V2 and
        // banner actions use a system-wide registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionReceiver, new IntentFilter(
                        "com.bramero.vwechat.workCircleWarn"));
        IntentFilter intentFilter = new IntentFilter("com.bramero.vwechat.getCorpAppList");
        intentFilter.addAction("com.bramero.vwechat.V2");
        intentFilter.addAction("com.bramero.vwechat.getBannerGG");
        registerReceiver(actionReceiver, intentFilter);

    }

    private void initTopApps() {
        // Top app taps come back through onItemClick(Object).
        topAppAdapter = new TopAppAdpter();
        topAppPager.setAdapter(topAppAdapter);
        topAppAdapter.setItemClickListener(this);
        topIndicator = (CirclePageIndicator) findViewById(R.id.top_indicator);
        // set the indicator color
        topIndicator.setStrokeColor(this.getResources().getColor(R.color.color_D4DCEE));
        topIndicator.setPageColor(this.getResources().getColor(R.color.color_D4DCEE));
        topIndicator.setFillColor(this.getResources().getColor(R.color.color_5da8de));
        // The indicator follows topAppPager's pages and is shown or hidden by showTopApps.
        topIndicator.setViewPager(topAppPager);

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.status_bar));
        // The spinner's end offset is 24 dp in pixels; at a density of 2.0 that is 48 px.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        topAppPager = (ViewPager) findViewById(R.id.top_app_pager);
        titleBarIcon = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        titleBarIcon.setOnClickListener(this);
        completeLayout = (LinearLayout) findViewById(R.id.ll_right_complete);
        completeLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        managerText = (TextView) findViewById(R.id.tv_wor_grid_manager);
        managerText.setOnClickListener(this);


        DragGrid gridView = (DragGrid) findViewById(R.id.userGridView);

        // The adapter gets the grid itself plus two null arguments; its app list arrives later
        // through showApps.
        gridAdapter = new DragAdapter(this, gridView, null, null);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);


        headLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        headLayout.setVisibility(View.VISIBLE);
        headAvatar = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadView = (TextView) findViewById(R.id.unread_tv);
        // Avatar taps, the avatar image and the unread binding all go through the host activity.
        // getParent() must be a HomeTabHostAcitivity, or the cast throws.
        headAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).onHeadAvatarClick();
            }
        });
        ((HomeTabHostAcitivity) getParent()).loadHeadAvatar(LoginUtil.getMemberID(), headAvatar);
        ((HomeTabHostAcitivity) getParent()).bindUnreadView(unreadView);
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * Undoes enterEditMode step by step and sends host type 1112 instead of 1111.
     */
    private void exitEditMode() {
        if (gridAdapter != null) {
            gridAdapter.hideDeleteIcons();
            gridAdapter.notifyDataSetChanged();
        }

        completeLayout.setVisibility(View.GONE);
        titleBarIcon.setVisibility(View.VISIBLE);
        titleText.setText("工作台");
        headLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1112);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // editMode is cleared before it is passed to the banner adapter, so banner clicks are
        // unblocked.
        editMode = false;
        refreshLayout.setEnabled(true);

        if (bannerAdapter != null) {
            bannerAdapter.setClickBlocked(editMode);
        }

        managerText.setClickable(true);
    }

    /**
     * Read by both item click handlers, onKeyDown and showApps, and written only by enterEditMode
     * and exitEditMode.
     */
    private boolean editMode = false;

    private void refreshGrid() {
        gridAdapter.notifyDataSetChanged();
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.requestFocus();
    }

    @Override
    public void onItemClick(Object item) {
        if (editMode) {
            return;
        }
        CollectionAppDTO app = (CollectionAppDTO) item;
        presenter.operateApp(app);
    }

    @Override
    public void showTopApps(List<CollectionAppDTO> data) {
        topAppAdapter.setApps(data);
        topAppAdapter.notifyDataSetChanged();
        // The indicator shows only when the adapter reports at least one page.
        if (topAppAdapter.getCount() != 0) {
            topIndicator.setVisibility(View.VISIBLE);
        } else {
            topIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows delete icons, swaps the title bar to the complete button, tells the host with type
     * 1111, and turns off pull-to-refresh, banner clicks and the manager button until
     * exitEditMode.
     */
    public void enterEditMode() {
        if (gridAdapter != null) {
            gridAdapter.showDeleteIcons();
            gridAdapter.notifyDataSetChanged();
        }
        editMode = true;

        completeLayout.setVisibility(View.VISIBLE);
        titleBarIcon.setVisibility(View.GONE);
        titleText.setText("编辑");
        // INVISIBLE keeps the head area's space, so the title bar layout does not shift.
        headLayout.setVisibility(View.INVISIBLE);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1111);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        refreshLayout.setEnabled(false);

        if (bannerAdapter != null) {
            bannerAdapter.setClickBlocked(editMode);
        }

        // Stops the manager button from opening the app store again while editing.
        managerText.setClickable(false);
    }


    /**
     * Rebuilds one dot per banner, each 15 dp wide and full height, with a 9 dp gap before every
     * dot except the first. All dots start unselected, then the one at currentBannerIndex is
     * highlighted, so that index must be below number.
     */
    private void initIndicatorDots(int number) {
        indicatorLayout.removeAllViews();

        for (int i = 0; i < number; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 15f), LinearLayout.LayoutParams.MATCH_PARENT);

            if (i != 0) {
                layoutParams.leftMargin = DensityUtils.dp2px(this, 9f);
            }

            view.setLayoutParams(layoutParams);

            view.setBackgroundResource(R.drawable.rectangle_h);
            indicatorLayout.addView(view);
        }
        indicatorLayout
                .getChildAt(
                        currentBannerIndex).setBackgroundResource(
                R.drawable.rectangle_l);
    }

    /**
     * Removing before sending leaves one advance from this path in the queue, 5000 ms after the
     * latest call.
     */
    public void restartAutoScroll() {
        bannerHandler.removeMessages(0);
        bannerHandler.sendEmptyMessageDelayed(0, 5000);
    }

}
