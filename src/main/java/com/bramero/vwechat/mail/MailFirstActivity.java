/*
 * Inflates three guide layouts once into a list that the activity and its PagerAdapter share; the
 * adapter puts those same views into the ViewPager and uses each view as its own item key. Paging
 * is driven only by the touch listener set at the end of initViews, which consumes every event and
 * acts on finger lift.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide screen showing three fixed pages in a ViewPager that the user cannot swipe: a tap turns the page.
 */
@NBSInstrumented
public class MailFirstActivity extends Activity {
    /**
     * ViewPager，用于指引页面滑动
     */
    private ViewPager guideViewPager;

    /**
     * View类型的List，用于存储指引页面
     */
    private List<View> pages;

    private MyPagerAdapter pagerAdapter;

    /**
     * ViewPager适配器
     *
     * @explain 通过填写各方法，指定ViewPager的相关属性
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Same list object the activity built, so page count and order come from initViews.
         */
        private List<View> pages;
        private Activity activity;

        public MyPagerAdapter(Activity activity, List<View> pages) {
            this.pages = pages;
            this.activity = activity;
        }

        /**
         * Removes the view at this position; the view stays in the list, so instantiateItem can
         * add it again when the pager returns to that page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default reports every item as unchanged, so later edits to the page list would
            // not refresh pages already shown.
            return super.getItemPosition(object);
        }

        /**
         * Adds the stored view to the pager and returns that view as the key, which
         * isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private ImageView[] indicators;
    private LinearLayout indicatorLayout;

    private void initViews() {

        // 获得ViewPager控件和添加有原点的LinearLayout
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        indicatorLayout = (LinearLayout) findViewById(R.id.linearlayout);

        // 步骤1：
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<View>();
        // A null root means each page's root layout parameters are not applied against a parent;
        // the ViewPager lays the page out itself.
        pages.add(inflater.inflate(R.layout.mail_page_1, null));
        pages.add(inflater.inflate(R.layout.mail_page_2, null));
        pages.add(inflater.inflate(R.layout.mail_page_3, null));

        // 步骤2：创建ViewPager适配器
        pagerAdapter = new MyPagerAdapter(this, pages);

        // 步骤3：为indicators分配空间
        indicators = new ImageView[pages.size()];

        // 步骤4：为ViewPager设置适配器
        guideViewPager.setAdapter(pagerAdapter);

        // 最后一步：拦截触摸事件，禁止手动滑动ViewPager
        guideViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch blocks swiping; a tap turns to the next page, and on the
                // last page it closes the guide.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Worked through: lifts on items 0 and 1 move to 1 and 2; on item 2, 2 < 3 - 1
                    // is false, so the guide finishes.
                    if (guideViewPager.getCurrentItem() < pages.size() - 1) {
                        guideViewPager.setCurrentItem(guideViewPager.getCurrentItem() + 1);
                    } else {
                        finish();
                    }
                }
                // Returning true for every action, not only ACTION_UP, is what keeps the pager
                // from seeing drags.
                return true;
            }
        });

    }

    boolean guideDone = false;

    /**
     * The layout must be set before initViews looks up the pager and the indicator layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailFirstActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_first_activity);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailFirstActivity.class.getName());//应用重新启动 的性能监控
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailFirstActivity.class.getName());//页面恢复的性能监控
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailFirstActivity.class.getName());//应用状态监控埋点
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailFirstActivity.class.getName());//应用状态监控埋点
        super.onStop();
    }
}
