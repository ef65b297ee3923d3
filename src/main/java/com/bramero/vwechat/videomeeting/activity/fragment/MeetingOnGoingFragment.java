/*
 * Shows a paged, pull-to-refresh list of ongoing meetings and joins a meeting when its row is
 * tapped. List results and token-check failures reach the UI only as numbered messages to
 * mHandler, applied in send order: 2 swaps the list and the empty image, 4 appends rows, 3 updates
 * the load-more wrapper, 0 stops the spinner, and 1 and 5 show failure toasts. A refresh resets to
 * page 1 and bumps requestGeneration, while load-more asks for pagePosition as it stands. A tap
 * joins only after the token check succeeds.
 */
package com.bramero.vwechat.videomeeting.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.OnGoingMeetingAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

import java.util.List;

@NBSInstrumented
public class MeetingOnGoingFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;
    public Activity mActivity;
    /**
     * Next 1-based page to request. A refresh sets it back to 1, and each accepted response moves
     * it forward by one.
     */
    private int pagePosition = 1;
    /** Incremented on each refresh so that responses to earlier requests are ignored. */
    private volatile int requestGeneration;
    private RecyclerView mRecyclerView;
    private BaseAdapter mAdapter;
    private OnGoingMeetingAdapter adapter;
    private ImageView chkNoVideo;
    private SwipeRefreshLayout swiperereshlayout;

    /**
     * Runs on the looper of the thread that built the fragment, so every view change posted from
     * network or SDK callbacks happens there, one message at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = String.valueOf(msg.obj);
                    if (mActivity != null) {
                        Toast.makeText(mActivity,
                                "获取进行中会议列表失败" + result, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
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
                // Posted by the token check's failure path, carrying the failure text in obj.
                case 5:
                    if (mActivity != null) {
                        Toast.makeText(mActivity,
                                "SDK初始化失败" + msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    swiperereshlayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment", container);
        // Inflates the same layout as the ended-meeting list, so the view ids looked up below come
        // from that layout.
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
        // Has to run after the views are found, since it sets the adapter and layout manager on
        // mRecyclerView.
        initAdapter();
        NBSFragmentSession.fragmentOnCreateViewEnd(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment");
        return view;
    }

    private void initAdapter() {
        adapter = new OnGoingMeetingAdapter(mActivity);
        adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
            @Override
            public void onClick(final MeetingListBean data) {
                // The join is chained inside the token check's success callback, so no join is
                // attempted when the check fails. data is final so the inner listener can read it.
                VideoMeetingUtil.getInstance().CheckToken(mActivity, new VideoMeetingUtil.initListener() {
                    @Override
                    public void onSuccess() {
                        // The meeting number is passed as a string built from getMeetingNo
                        // alongside the id.
                        VideoMeetingUtil.getInstance().joinMeeting(mActivity, data.getId(), String.valueOf(data.getMeetingNo()));
                    }

                    @Override
                    public void onFailed(String msg) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = msg;
                        mHandler.sendMessage(message);
                    }
                });
            }
        });

        // Load-more requests from the wrapper keep the current rows and fetch pagePosition without
        // resetting it.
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
     * Synchronized so a pull-to-refresh and a load-more on this fragment can't interleave their
     * updates to rows, page and generation.
     */
    private synchronized void loadMoreData(boolean isRefresh) {
        if (isRefresh) {
            // The rows are cleared immediately, and has-more goes false until the fresh first page
            // reports how many pages exist.
            adapter.getDataSet().clear();
            showHasMore(false);
            pagePosition = 1;
            requestGeneration++;
        }
        // Compared in onSuccess against the live field. A response to a request made before the
        // latest refresh carries an older number and is discarded, so it can't append old rows or
        // advance the page.
        final int generation = requestGeneration;
        System.out.println(1);
        MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 1, new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object JSON) {
                if (generation != requestGeneration) {
                    return;
                }
                JSONObject json = (JSONObject) JSON;
                List<MeetingListBean> list = com.alibaba.fastjson.JSON.parseArray(json.getJSONArray("data").toJSONString(), MeetingListBean.class);

                // Checked before the increment, so only an empty page 1 hides the list; an empty
                // later page changes nothing visible.
                showNodata((list == null || list.size() == 0) && pagePosition == 1);
                pagePosition++;
                addContactsList(list);
                // The next page number is compared with "nums", so that field is read as a page
                // count and must be an integer. Example with nums 2: after page 1, pagePosition is
                // 2 and 2 <= 2, so more pages exist. After page 2 it is 3, so has-more turns
                // false.
                showHasMore(pagePosition <= (Integer) json.get("nums"));
                // Sent after the data messages, so the spinner stops once the new rows are in.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String json) {
                // The toast message goes first and the spinner stop after it. The page number
                // stays as it was, so the same page is retried on the next load.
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
        // Assumes the host is an Activity. onDetach nulls this, and the toast cases guard against
        // that.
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
        NBSTraceEngine.startTracingInFragment(MeetingOnGoingFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MeetingOnGoingFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Reports whether the fragment is visible at pause time before the framework's own pause
        // runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(MeetingOnGoingFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MeetingOnGoingFragment.class.getName(),
                "com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MeetingOnGoingFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
