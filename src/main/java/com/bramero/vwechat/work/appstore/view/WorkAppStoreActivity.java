/*
 * Runs the app store screen: a row of label tabs above a ViewPager that holds one
 * WorkAppStoreFragment per label. The presenter loads labels and reports back through
 * showLoadingDialog, dismissLoadingDialog and showLabels, and each of these moves its work onto
 * the UI thread. showLabels rebuilds the tab row, a parallel underline row and the fragments from
 * the same list, so a tab, its underline and its page share one index. Tapping a tab moves the
 * pager, and the pager's page-selected callback calls selectTab to highlight and centre that index
 * in both rows. Package install and removal broadcasts refresh availableApps and pass a code to a
 * fragment's handler; both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.bramero.vwechat.work.appstore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.mail.control.SearchControlerInboxImpl;
import com.bramero.vwechat.managecompany.utils.Handler;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.NewsFragmentPagerAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;
import com.bramero.vwechat.util.BaseTools;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.view.ColumnHorizontalScrollView;
import com.bramero.vwechat.work.appstore.presenter.WorkAppLabelPresenter;
import com.bramero.vwechat.work.appstore.presenter.WorkAppLabelPresenterImpl;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the WorkAppLabelView that its own WorkAppLabelPresenterImpl reports to. It also listens
 * for clicks on the title bar's right icon, but that handler only brackets the click with
 * instrumentation calls.
 */
@NBSInstrumented
public class WorkAppStoreActivity extends FragmentActivity implements View.OnClickListener, WorkAppLabelView {
    protected ViewPager viewPager; // 内容区域的滑动容器
    protected LinearLayout labelContainer; // 标签所处的水平滚动容器
    protected ColumnHorizontalScrollView labelScrollView; // 标签所处的水平滚动容器的父容器
    protected ImageView leftShade; // 标签滚动前置遮挡
    protected ImageView rightShade; // 标签滚动后置遮挡
    protected RelativeLayout labelColumn;
    protected LinearLayout lineContainer; // 下划线所处的水平滚动容器
    protected ColumnHorizontalScrollView lineScrollView; // 下划线所处的水平滚动容器的父容器
    protected ImageView lineLeftShade; // 下划线滚动前置遮挡
    protected ImageView lineRightShade; // 下划线滚动后置遮挡
    protected RelativeLayout lineColumn;
    private int screenWidth = 0;
    /**
     * Each tab and underline item is this wide, set in initView to a third of the screen width, so
     * three labels fit on screen at once. For example, a 1080 px screen gives 360 px items.
     */
    private int itemWidth = 0;
    /**
     * Holds the index of the highlighted tab. buildLabelTabs and buildLineIndicators read it to
     * preselect an item, and selectTab and updateLabels write it.
     */
    private int selectedIndex = 0;
    private CommonSearchLayout searchLayout;
    private WorkAppLabelPresenter presenter;
    private Handler helpHandler;
    private LinearLayout rightIconLayout;
    private LoadingDialog loadingDialog;
    private TextView titleView;
    private TextView noDataView;
    private AppManageReceive appManageReceiver;
    private IntentFilter packageFilter;
    private View categoryLine;
    /**
     * Replaced with the map SNManage returns each time a package is added or removed; the map is
     * not changed in place.
     */
    public ConcurrentHashMap<String, Boolean> availableApps = new ConcurrentHashMap<String, Boolean>();
    private ArrayList<Fragment> fragments;
    private NewsFragmentPagerAdapter pagerAdapter;
    /**
     * Set from the "isOrder" intent extra. When true, updateLabels jumps to the last label once
     * and then clears the flag, so later label loads keep the current position.
     */
    private boolean selectLastOnLoad;
    /**
     * Sends code 1 for an added package and code 2 for a removed one to a WorkAppStoreFragment
     * through refreshFragment. availableApps is reloaded first.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                availableApps = SNManage.getInstance().getAppAvilible(WorkAppStoreActivity.this);
                refreshFragment(1);
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                availableApps = SNManage.getInstance().getAppAvilible(WorkAppStoreActivity.this);
                refreshFragment(2);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WorkAppStoreActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_main);
        // The presenter is created before the views exist. Its callbacks only arrive after
        // loadLabels is called further down.
        presenter = new WorkAppLabelPresenterImpl(this);
        initView();

        TitleBar titleBar = new TitleBar();
        titleBar.init(this);

        ActivityManager.addActivity(this);
        // Both initView and initViewPager must run before loadLabels. showLabels uses
        // labelContainer, fragments and pagerAdapter, and all three are set by these methods.
        initViewPager();

        presenter.loadLabels();

        appManageReceiver = new AppManageReceive(this);
        appManageReceiver.register();
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package added and removed broadcasts carry a package: data URI. Without this scheme
        // the filter would not match them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        helpHandler = new HelpHandler("HELP_APPLICATION_MARKET", R.layout.application_market_help, this);
        helpHandler.handle();

        // The flag is read after loadLabels has been started. It only takes effect for a label
        // load that reaches updateLabels after this line has run.
        selectLastOnLoad = getIntent().getBooleanExtra("isOrder", false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left attached to a destroyed
        // window. The method then unregisters the two receivers registered in onCreate.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        unregisterReceiver(packageReceiver);
        appManageReceiver.unregister();
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 更新标签内容
     */
    private void updateLabels(List<LabelInfoDTO> labels) {
        // Builds the tabs, the underlines and the fragments from the same list in the same order,
        // so index i means the same label in all three. With selectLastOnLoad set and five labels,
        // selectedIndex becomes 4 and the pager moves to page 4. When the page changes, the
        // page-selected callback runs selectTab, which moves the highlight that was built for the
        // old index.
        buildLabelTabs(labels);
        buildLineIndicators(labels);
        populateFragments(labels);
        if (selectLastOnLoad) {
            selectLastOnLoad = false;
            selectedIndex = labelContainer.getChildCount() - 1;
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * 根据标签创建Fragment
     */
    private void populateFragments(List<LabelInfoDTO> labelInfoDTOs) {
        // The fragment list is reused: it is cleared and refilled, one fragment per label, and
        // then handed to the adapter again.
        fragments.clear();
        int count = labelInfoDTOs.size();
        for (int i = 0; i < count; i++) {
            WorkAppStoreFragment newfragment = new WorkAppStoreFragment();
            Bundle bundle = new Bundle();
            // The key is spelled "lableId" as written here. The fragment has to read the label id
            // under this same key. Every fragment shares the single appManageReceiver created in
            // onCreate.
            bundle.putInt("lableId", labelInfoDTOs.get(i).getLabelId());
            newfragment.setArguments(bundle);
            newfragment.setAppManageReceive(appManageReceiver);
            fragments.add(newfragment);
        }
        pagerAdapter.setFragments(fragments);
    }

    /**
     * 创建导航标签
     */
    private void buildLabelTabs(List<LabelInfoDTO> labels) {
        // Removes all existing tabs first, so a repeated label load replaces the row instead of
        // adding to it.
        labelContainer.removeAllViews();
        int count = labels.size();
        // Passes the scroll view its width, content row, edge shades and column each time the tabs
        // are rebuilt.
        labelScrollView.setParam(this, screenWidth, labelContainer, leftShade, rightShade, labelColumn);
        for (int i = 0; i < count; i++) {

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            final TextView tab = new TextView(this);
            tab.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            tab.setGravity(Gravity.CENTER);

            // Sets the view id to the label's position, 0 to n-1, not to a resource id.
            tab.setId(i);
            tab.setText(labels.get(i).getLabelIdName());
            tab.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            if (selectedIndex == i)
                tab.setSelected(true);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Marks only the tapped child as selected and moves the pager to that child's
                    // index. The index comes from the child's place in the container, which
                    // matches the label order. The pager's page-selected callback then calls
                    // selectTab, which also scrolls the row and updates the underlines.
                    for (int i = 0; i < labelContainer.getChildCount(); i++) {
                        View child = labelContainer.getChildAt(i);
                        if (child != v)
                            child.setSelected(false);
                        else {
                            child.setSelected(true);
                            viewPager.setCurrentItem(i);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            labelContainer.addView(tab, i, llp);
        }
    }

    /**
     * 创建标签对应的指示条
     */
    private void buildLineIndicators(List<LabelInfoDTO> labels) {
        // Builds one underline item per label, in the same positions as the tabs. The items use a
        // selectable background, and their selected state follows selectedIndex.
        lineContainer.removeAllViews();
        int count = labels.size();
        lineScrollView.setParam(this, screenWidth, lineContainer, lineLeftShade, lineRightShade, lineColumn);
        for (int i = 0; i < count; i++) {
            // Underline items wrap their content height, while tabs fill the row's height. Both
            // use itemWidth, so each underline lines up under its tab.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tab = new TextView(this);
            tab.setBackgroundResource(R.drawable.radio_line_bg);
            tab.setGravity(Gravity.CENTER);
            tab.setId(i);
            if (selectedIndex == i)
                tab.setSelected(true);
            lineContainer.addView(tab, i, llp);
        }
    }

    /**
     * ViewPage标签初始化配置
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        pagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager());
        // 设置页面左右两边最大的预加载数量,一边一个
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Connects page swipes back to the tab row. Without this listener, swiping would change
        // the page but not the highlight.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            viewPager.setCurrentItem(position);
            selectTab(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 将选中tab颜色设置为高亮状态, 并滚动到该标签的位置
     */
    private void selectTab(int tab_postion) {
        // Stores the new index and then updates both rows in the same way: it scrolls each row so
        // the chosen item is centred and selects only that item.
        selectedIndex = tab_postion;
        // 标签页滚动
        for (int i = 0; i < labelContainer.getChildCount(); i++) {
            View checkView = labelContainer.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Computes the scroll offset that centres the chosen tab on screen. For example, with
            // a 1080 px screen, the tab at index 4 has left 1440 and width 360, giving 1440 + 180
            // − 540 = 1080. Near the ends, the scroll view limits the offset to its scroll range.
            int scrollX = left + width / 2 - screenWidth / 2;
            labelScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < labelContainer.getChildCount(); j++) {
            View checkView = labelContainer.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }

        //下划线滚动
        for (int i = 0; i < lineContainer.getChildCount(); i++) {
            View checkView = lineContainer.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            int scrollX = left + width / 2 - screenWidth / 2;
            lineScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < lineContainer.getChildCount(); j++) {
            View checkView = lineContainer.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Searches the fragment manager's current fragments and keeps the last WorkAppStoreFragment it
     * finds. It then posts the type code to that fragment's handler. Any exception from this step
     * is printed and not rethrown, so a package broadcast cannot crash the activity.
     */
    private void refreshFragment(int type) {
        WorkAppStoreFragment fragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments)
            if (f instanceof WorkAppStoreFragment)
                fragment = (WorkAppStoreFragment) f;
        try {
            fragment.getHandler().sendEmptyMessage(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        categoryLine = findViewById(R.id.category_line);
        // The divider and the empty-state text start hidden. showLabels reveals exactly one of
        // them depending on whether labels arrived.
        categoryLine.setVisibility(View.GONE);
        noDataView = (TextView) findViewById(R.id.no_data_layout);
        noDataView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText("应用市场");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightIconLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        rightIconLayout.setOnClickListener(this);
        // Computes screenWidth and itemWidth here, before any tabs are built, because
        // buildLabelTabs and buildLineIndicators size every item from them.
        screenWidth = BaseTools.getScreenWidth(this);
        itemWidth = screenWidth / 3;// 一个Item宽度
        fragments = new ArrayList<>();

        labelContainer = (LinearLayout) findViewById(R.id.ll_radiogrp_content);
        labelScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        leftShade = (ImageView) findViewById(R.id.shade_left);
        rightShade = (ImageView) findViewById(R.id.shade_right);
        labelColumn = (RelativeLayout) findViewById(R.id.rl_column);
        // Copies the tab row's horizontal scroll onto the underline row so the two rows stay
        // aligned. The listener reads lineScrollView only when a scroll happens, which is why the
        // field can be assigned later in this method.
        labelScrollView.setOnScrollChangedListener(new ColumnHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l) {
                lineScrollView.scrollTo(l, 0);
            }
        });
        lineContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content_line);
        rightIconLayout.setVisibility(View.GONE);
        // The right title icon and the underline row are hidden, but the underline items are still
        // built and kept in sync.
        lineContainer.setVisibility(View.GONE);
        searchLayout = (CommonSearchLayout) findViewById(R.id.rl_appStore_search_background);

        searchLayout.setInputListener(searchClickListener);
        searchLayout.setVoiceListener(searchClickListener);

        lineScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView_line);
        lineLeftShade = (ImageView) findViewById(R.id.shade_left_line);
        lineRightShade = (ImageView) findViewById(R.id.shade_right_line);
        lineColumn = (RelativeLayout) findViewById(R.id.rl_column_line);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WorkAppStoreActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WorkAppStoreActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WorkAppStoreActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WorkAppStoreActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        v.getId();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already finishing. The dialog is created
                // on first use and reused after that.
                if (WorkAppStoreActivity.this.isFinishing()) return;
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(WorkAppStoreActivity.this, R.style.dialogNeed, "正在努力加载.....");
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WorkAppStoreActivity.this.isFinishing()) return;
                // Uses the same dialog instance that showLoadingDialog created. The finishing
                // check comes first, matching showLoadingDialog.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void showLabels(final List<LabelInfoDTO> labelInfoDTOList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list only shows the no-data text. Any tabs and fragments already
                // on screen stay as they are, and the divider is not shown.
                if (labelInfoDTOList == null || labelInfoDTOList.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                categoryLine.setVisibility(View.VISIBLE);
                updateLabels(labelInfoDTOList);
            }
        });
    }


    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            SearchControlerInboxImpl inboxControler = new SearchControlerInboxImpl();
            // Search is enabled only when the tap came from the voice button. The voice button
            // opens the search screen with launchFocused; the input area opens it with launch.
            inboxControler.setSearchEnabled(v.getId() == R.id.common_search_voice);
            if (v.getId() != R.id.common_search_voice)
                AppSearchActivity.launch(WorkAppStoreActivity.this);
            else
                AppSearchActivity.launchFocused(WorkAppStoreActivity.this);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Shows message on activity through UIHelper when run. Both fields must be set before run is
     * called.
     */
    static class ShowMessageTask implements Runnable {
        String message;
        WorkAppStoreActivity activity;

        @Override
        public void run() {
            UIHelper.showMessage(activity, message);
        }
    }
}
