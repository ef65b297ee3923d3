/*
 * Shows StepLikeShowBean entries in a RecyclerView backed by a StepLikeAdapter. setLikeList feeds
 * in the data: it hands the adapter a copy of the list, then updates the empty-state text and the
 * list on the UI thread. When scrolling stops at the last item, LoadListener asks the presenter
 * for more through loadMore. onCreate sets the layout and builds the views in initView, and only
 * then creates the presenter that drives them. The back arrow goes through onBack, which finishes
 * the activity.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.TitleBar;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.presenter.IStepLikeDetailPrenenter;
import com.bramero.migushanpao.presenter.impl.StepLikeDetailPresenter;
import com.bramero.migushanpao.utils.RecycleViewDivider;
import com.bramero.migushanpao.view.IStepLikeDetailView;
import com.bramero.migushanpao.view.StepLikeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is created with the instance and attached in initView. ctx is just this activity,
 * kept for calls that need a Context.
 */
@NBSInstrumented
public class StepLikeDetailActivity extends Activity implements IStepLikeDetailView, View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private IStepLikeDetailPrenenter mLikePresenter;
    private TextView mTitleTxt, mLeftIcon, mNofriendTxt;
    private RecyclerView mLikeRecycView;
    private Context ctx = this;
    private StepLikeAdapter mLikeAdapter = new StepLikeAdapter();
    private LinearLayoutManager layoutManager;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, unlike StepActivity.start, so callers should pass an
     * Activity context.
     */
    public static void Start(Context ctx) {
        ctx.startActivity(new Intent(ctx, StepLikeDetailActivity.class));
    }

    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
        mNofriendTxt = (TextView) findViewById(R.id.nofriendlike);
        mLeftIcon = (TextView) findViewById(R.id.toolbar_left);
        mLeftIcon.setOnClickListener(this);
        // The toolbar title is a fixed string, not a resource.
        mTitleTxt.setText("赞我的朋友");

        mLikeRecycView = (RecyclerView) findViewById(R.id.person_like_recycleview);
        // A vertical LinearLayoutManager is kept in a field because LoadListener reads its last
        // visible position and item count.
        layoutManager = new LinearLayoutManager(ctx);
        mLikeRecycView.setLayoutManager(layoutManager);
        // getDimension returns a float pixel size, and the int cast drops any fraction, so the
        // divider thickness is rounded down to whole pixels.
        mLikeRecycView.addItemDecoration(new RecycleViewDivider(ctx, 0, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        mLikeRecycView.addOnScrollListener(new LoadListener());
        // The adapter is attached last, after the layout manager and decoration are in place. It
        // starts with whatever list it holds until setLikeList supplies one.
        mLikeRecycView.setAdapter(mLikeAdapter);
    }


    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void refresh() {

    }

    // Loads the next page once scrolling stops at the last item
    private class LoadListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The last visible position is compared with itemCount - 1. With 20 items, stopping
            // with position 19 visible triggers a load. With no items, both sides are -1, because
            // findLastVisibleItemPosition returns NO_POSITION, so an idle state calls loadMore as
            // well.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount() - 1)) {
                mLikePresenter.loadMore();
            }
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.toolbar_left:
                // The back arrow uses onBack, so both paths end the screen the same way.
                onBack();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StepLikeDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_person_likelist_layout);
        TitleBar titleBar = new TitleBar();
        titleBar.getTitleBarColor(this);
        initView();
        // The presenter is created after initView, so the views and adapter it updates through
        // setLikeList already exist.
        mLikePresenter = new StepLikeDetailPresenter(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void setLikeList(final List<StepLikeShowBean> likeList) {
        // The list is copied so the adapter holds its own ArrayList. Later changes to the caller's
        // list don't change what is shown, though the bean objects themselves are shared.
        final List<StepLikeShowBean> stepRankingBeanList = new ArrayList<>();
        stepRankingBeanList.addAll(likeList);
        mLikeAdapter.setLikeBeanList(stepRankingBeanList);
        try {
            // runOnUiThread lets setLikeList be called from a background thread. The view changes
            // below are posted to the main thread, or run at once if already on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The empty-state text is shown only when the arriving list is empty.
                    mNofriendTxt.setVisibility(stepRankingBeanList.isEmpty() ? View.VISIBLE : View.GONE);
                    // The list is made visible even when the copy is empty, so the empty-state
                    // text and an empty list appear together.
                    mLikeRecycView.setVisibility(View.VISIBLE);
                    mLikeAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StepLikeDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StepLikeDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StepLikeDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StepLikeDetailActivity.class.getName());
        super.onStop();
    }
}
