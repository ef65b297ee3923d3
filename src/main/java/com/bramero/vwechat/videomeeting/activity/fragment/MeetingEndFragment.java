/*
 * Shows a paged, pull-to-refresh list of ended meetings and opens a detail screen for a tapped
 * row. Pages come from the meeting HTTP helper. Its callbacks never touch views; they post
 * numbered messages to mHandler, which applies them in the order sent: 2 toggles the empty image,
 * 4 appends rows, 3 tells the load-more wrapper whether another page exists, 0 stops the spinner
 * and 1 shows a failure toast. A pull clears the rows and restarts at page 1, while the wrapper's
 * load callback asks for the next page.
 */
package com.bramero.vwechat.videomeeting.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.MeetingListAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;

import java.util.List;

@NBSInstrumented
public class MeetingEndFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;
    public Activity mActivity;
    /**
     * Next 1-based page to request. It is reset to 1 on refresh and advanced by one after each
     * successful page.
     */
    private int pagePosition = 1;
    /** Incremented on each refresh so that responses to earlier requests are ignored. */
    private volatile int requestGeneration;
    private RecyclerView mRecyclerView;
    /**
     * The load-more wrapper set on the RecyclerView, while adapter below is the inner list that
     * holds the rows. Case 3 casts this back to LoadMoreAdapterWrapper, which holds because
     * initAdapter assigns nothing else.
     */
    private BaseAdapter mAdapter;
    private MeetingListAdapter adapter;
    private ImageView chkNoVideo;
    private SwipeRefreshLayout swiperereshlayout;

    /**
     * Bound to the looper of the thread that constructs the fragment, so UI changes posted from
     * the HTTP callbacks run there, one at a time, in send order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = String.valueOf(msg.obj);
                    if (mActivity != null) {
                        Toast.makeText(mActivity,
                                "获取结束会议列表失败" + result, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // True only when the first page came back empty, so the list is hidden and the
                    // placeholder image is shown.
                    if ((boolean) msg.obj) {
                        mRecyclerView.setVisibility(View.GONE);
                        chkNoVideo.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        chkNoVideo.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    LoadMoreAdapterWrapper mAdapterWrapper = (LoadMoreAdapterWrapper) mAdapter;
                    boolean hasmore = (boolean) msg.obj;
                    mAdapterWrapper.setHasMoreData(hasmore);
                    break;
                case 4:
                    List<MeetingListBean> list = (List<MeetingListBean>) msg.obj;
                    adapter.appendData(list);
                    break;
                case 0:
                    // Both callbacks send this last, so the spinner stops only after the rows and
                    // has-more state posted before it are applied.
                    swiperereshlayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment", container);
        View view = inflater.inflate(R.layout.meeting_end_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        chkNoVideo = (ImageView) view.findViewById(R.id.chkNoVideo);
        swiperereshlayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMoreData(true);
            }
        });
        // Must follow the findViewById calls because it configures mRecyclerView. mActivity is
        // already set, since onAttach runs before onCreateView.
        initAdapter();
        NBSFragmentSession.fragmentOnCreateViewEnd(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment");
        return view;
    }

    private void initAdapter() {
        adapter = new MeetingListAdapter(mActivity);
        adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
            @Override
            public void onClick(MeetingListBean data) {
                // The tapped meeting goes to the next screen as a JSON string, with the type extra
                // marking it as ended. 11 is the request code.
                String DateObjectString = JSON.toJSONString(data);
                Intent intent = new Intent(mActivity,
                        VideoReserveActivity.class);
                intent.putExtra("type", VideoReserveActivity.TYPE_ENDED);
                intent.putExtra("MeetingListBean", DateObjectString);
                startActivityForResult(intent, 11);
            }
        });
        mAdapter = new LoadMoreAdapterWrapper(adapter, new LoadMoreAdapterWrapper.OnLoad() {

            @Override
            public void load() {
                loadMoreData(false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Synchronized so a refresh's reset of rows, page and generation can't interleave with a
     * load-more on this instance.
     */
    private synchronized void loadMoreData(boolean isRefresh) {
        if (isRefresh) {
            // Has-more is set false so the wrapper is told nothing further exists until the new
            // first page reports its count.
            adapter.getDataSet().clear();
            showHasMore(false);
            pagePosition = 1;
            requestGeneration++;
        }
        // Captured so the callback can tell whether a refresh happened while its request was in
        // flight. Example: a page-2 request leaves with generation 0, the user pulls and
        // generation becomes 1. When the old response arrives, 0 != 1 and it is dropped, so stale
        // rows never reach the cleared list.
        final int generation = requestGeneration;
        System.out.println(1);
        MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 2, new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object JSON) {
                if (generation != requestGeneration) {
                    return;
                }
                JSONObject json = (JSONObject) JSON;
                List<MeetingListBean> list = com.alibaba.fastjson.JSON.parseArray(json.getJSONArray("data").toJSONString(), MeetingListBean.class);
                // Tested before pagePosition is incremented, so only an empty first page shows the
                // placeholder; an empty later page leaves the list visible.
                showNodata((list == null || list.size() == 0) && pagePosition == 1);
                pagePosition++;
                addContactsList(list);
                // "nums" is compared with the next page number, so it acts as a page count and
                // must be an integer in the JSON. Example with nums 3: after page 1, pagePosition
                // is 2 and 2 <= 3, so more pages exist. After page 3, pagePosition is 4 and
                // has-more turns false.
                showHasMore(pagePosition <= (Integer) json.get("nums"));
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String json) {
                // pagePosition is left unchanged, so the same page is requested next time.
                Message message = new Message();
                message.what = 1;
                message.obj = json;
                mHandler.sendMessage(message);
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    private void showNodata(boolean isno) {
        Message message = new Message();
        message.what = 2;
        message.obj = isno;
        mHandler.sendMessage(message);
    }

    public void addContactsList(List<MeetingListBean> beans) {
        Message message = new Message();
        message.what = 4;
        message.obj = beans;
        mHandler.sendMessage(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity or this cast throws. onDetach clears the reference,
        // which is why the toast case checks for null.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void showHasMore(boolean hasmore) {
        Message message = new Message();
        message.what = 3;
        message.obj = hasmore;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MeetingEndFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MeetingEndFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The tracing calls bracket the super calls, with begin calls before and end calls after,
        // so each traced span covers the framework work.
        NBSFragmentSession.getInstance().fragmentSessionPause(MeetingEndFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MeetingEndFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MeetingEndFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
