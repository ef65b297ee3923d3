/*
 * Shows a paged step ranking list in a RecyclerView and forwards paging, item clicks and like
 * uploads to an IStepRankingPresenter that is built in onCreateView. The presenter pushes data
 * back through setRankings, showEmpty and hideEmpty, and each of these posts its view change to
 * the UI thread. When scrolling stops on the last row, the fragment asks for the next page. Hiding
 * the fragment uploads likes, and showing it again refreshes the list. Pending likes live in the
 * StepRankBeanManage singleton, and getLikeList drains them. The lifecycle overrides wrap the
 * super calls with NBS tracing hooks.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.migushanpao.presenter.impl.StepRankingPresenter;
import com.bramero.migushanpao.utils.RecycleViewDivider;
import com.bramero.migushanpao.view.IStepRankingView;
import com.bramero.migushanpao.view.OnItemClick;
import com.bramero.migushanpao.view.StepRankingAdpter;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StepRankingFragment extends Fragment implements IStepRankingView, OnItemClick {
    public NBSTraceUnit _nbs_trace;
    private StepRankingAdpter adpter = new StepRankingAdpter();
    private View empty;
    private LinearLayoutManager layoutManager;
    /**
     * presenter, layoutManager and empty are set only in initView, so every callback that uses
     * them depends on onCreateView having run first.
     */
    private IStepRankingPresenter presenter;

    // Loads the next page once scrolling stops on the last item.
    private class LoadListener extends RecyclerView.OnScrollListener {
        private LoadListener() {
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0 is RecyclerView.SCROLL_STATE_IDLE. Checking only when scrolling settles gives one
            // page request per stop rather than one per scroll step.
            if (newState == 0) {
                int lastVisibleItem = StepRankingFragment.this.layoutManager.findLastVisibleItemPosition();
                int totalItemCount = StepRankingFragment.this.layoutManager.getItemCount();
                // With 20 rows, showing row 19 triggers loadMore. With no rows,
                // findLastVisibleItemPosition returns -1 and getItemCount returns 0, so -1 == -1
                // also triggers it. A list shorter than the screen requests a page on every idle.
                if (lastVisibleItem == totalItemCount - 1) {
                    StepRankingFragment.this.presenter.loadMore();
                }
            }
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    private void initView(View view) {
        this.empty = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.step_rankings);
        this.layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(this.layoutManager);
        // Puts a divider half a dp tall, in the listview_divider_line color, between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), 0, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        recyclerView.setAdapter(this.adpter);
        recyclerView.addOnScrollListener(new LoadListener());
        this.adpter.setItemClick(this);
        // The presenter is built after the adapter, click handler and scroll listener are wired,
        // so the list is already set up while the presenter is being constructed.
        this.presenter = new StepRankingPresenter(getActivity(), this);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment", container);
        View view = inflater.inflate(R.layout.step_ranking_frame, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment");
        return view;
    }

    public void onItemClick(Object data) {
        this.presenter.onItemClick(data);
    }

    /**
     * Runs the presenter's refresh and then a loadMore page request, in that order.
     * onHiddenChanged calls this each time the fragment is shown again.
     */
    public void refresh() {
        this.presenter.refresh();
        this.presenter.loadMore();
    }

    public void setRankings(final List<StepRankingBean> rankings) {
        // An empty list is ignored, so the adapter keeps the rows it had. showEmpty is the
        // separate path for having no data.
        if (rankings.size() > 0) {
            new ArrayList().addAll(rankings);
            try {
                // The adapter update is posted to the UI thread so that setRankings can be called
                // from any thread. An exception thrown while posting, such as when getActivity()
                // returns null after detaching, is printed and the update is dropped.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        StepRankingFragment.this.adpter.setRankings(rankings);
                        StepRankingFragment.this.adpter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showEmpty() {
        // Skipped when the fragment is detached, because getActivity() is null then. The
        // visibility change is posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    StepRankingFragment.this.empty.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideEmpty() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    StepRankingFragment.this.empty.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reads the pending like records from the shared StepRankBeanManage singleton and clears the
     * store, so each call empties it. Then returns the beans list serialized as JSON text with
     * fastjson.
     */
    public String getLikeList() {
        List<StepLikeSendBean> beans = StepRankBeanManage.getInstance().getAllStepbean();
        StepRankBeanManage.getInstance().removeAllStepbean();
        return JSON.toJSONString(beans);
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding uploads the collected likes through the presenter. Showing reloads the ranking
        // through refresh.
        if (hidden) {
            this.presenter.uploadLike();
        } else {
            refresh();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides below only bracket the super call with NBS tracing
        // hooks. The begin hook runs before super and the end hook runs after it.
        NBSTraceEngine.startTracingInFragment(StepRankingFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(StepRankingFragment.class.getName());
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StepRankingFragment.class.getName(), isVisible());
        super.onPause();
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment");
    }

    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(StepRankingFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepRankingFragment");
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, StepRankingFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
