/*
 * Shows a paged list of meetings that have not started and refreshes it on a swipe or on a
 * broadcast. A refresh clears the list, goes back to page 1 and advances loadGeneration. Each
 * request asks MeetingHttpUtil for the current page. Its callbacks only post messages to mHandler,
 * which changes the views. The load-more wrapper asks for the next page, and a tapped item opens
 * VideoReserveActivity for editing with the item passed as JSON. NBS calls wrap the lifecycle
 * methods for tracing.
 */
package com.bramero.vwechat.videomeeting.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
public class MeetingReadyFragment extends Fragment {

	private android.support.v7.widget.RecyclerView mRecyclerView;
	private android.widget.ImageView chkNoVideo;
	private android.support.v4.widget.SwipeRefreshLayout swiperereshlayout;

	public android.app.Activity mActivity;
	private MeetingListAdapter adapter;
	private BaseAdapter mAdapter;

	private int pagePosition = 1;

	/** Advanced on each refresh so that responses to earlier requests are ignored. */
	private volatile int loadGeneration = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity, or this cast throws. The reference is cleared again in
		// onDetach.
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(MeetingReadyFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(MeetingReadyFragment.class.getName());
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment", container);
		View view = inflater.inflate(R.layout.meeting_end_fragment, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		chkNoVideo = (ImageView) view.findViewById(R.id.chkNoVideo);

		swiperereshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMoreData(true);
			}
		});
		initAdapter();
		// Registered once per created view and paired with the unregister in onDestroyView.
		mActivity.registerReceiver(meetingChanged, new IntentFilter("NEW_MEETING_BROADCAST"));
		NBSFragmentSession.fragmentOnCreateViewEnd(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment");
		return view;
	}

	private void initAdapter() {
		adapter = new MeetingListAdapter(mActivity);
		adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
			@Override
			public void onClick(MeetingListBean pos) {
				// The bean is sent as a JSON string because the Intent extra is a plain String.
				String data =  JSON.toJSONString(pos);
				Intent intent = new Intent(mActivity, VideoReserveActivity.class);
				intent.putExtra("type", VideoReserveActivity.TYPE_EDIT);
				intent.putExtra("MeetingListBean", data);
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
	 * Synchronized because swipe, load-more and the broadcast receiver all enter here. On a
	 * refresh the data set is cleared directly on the calling thread, not through mHandler.
	 */
	private synchronized  void loadMoreData(boolean isFresh) {
		if (isFresh) {
			adapter.getDataSet().clear();
			// Hides the load-more footer until the first page reports nums.
			showHasMore(false);
			pagePosition = 1;
			loadGeneration++;
		}
		// Captured so a late reply can be spotted: if a refresh moves loadGeneration from 3 to 4
		// while page 2 is pending, that reply sees 3 != 4 and is dropped.
		final int generation = loadGeneration;
		System.out.println(1);
		MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 0, new MeetingHttpUtil.httpListener() {
			@Override
			public void onSuccess(Object result) {
				if (generation != loadGeneration) {
					return;
				}
				JSONObject jn = (JSONObject) result;
				List<MeetingListBean> contactList = JSON.parseArray(jn.getJSONArray("data").toJSONString(), MeetingListBean.class);
                // The empty state shows only when page 1 comes back empty; an empty later page
                // leaves the list visible.
                showNodata(((contactList == null || contactList.size() == 0) && pagePosition == 1));

				pagePosition++;
				addContactsList(contactList);
				// pagePosition is advanced before this check, so nums is compared as a page count.
				// With nums 3, loading page 1 gives 2 <= 3, so there is more. Loading page 3 gives
				// 4 > 3, so the footer stops.
				showHasMore(pagePosition <= (Integer) jn.get("nums"));
				// Sent last, so the spinner stops only after the messages above are queued.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(String errorMsg) {
				if (generation != loadGeneration) {
					return;
				}
				// pagePosition is not advanced on failure, so the next load asks for the same page
				// again.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * Posted to mHandler so the visibility change runs on the handler's thread, in order with the
	 * other messages.
	 */
	private void showNodata(boolean isShow) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = isShow;
		mHandler.sendMessage(msg);
	}

	public void addContactsList(List<MeetingListBean> successContactList) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = successContactList;
		mHandler.sendMessage(msg);
	}

	/**
	 * Built with no Looper, so it serves the thread that constructs the fragment. Codes: 0 stops
	 * the spinner, 1 shows the error toast, 2 switches the empty state, 3 sets has-more, 4 appends
	 * a page. A successful load queues 2, 4, 3, 0 in that order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				swiperereshlayout.setRefreshing(false);
				break;
			case 1:
				String data = String.valueOf(msg.obj);
				// mActivity is null after onDetach, and a late failure would otherwise toast with
				// no context.
				if (mActivity != null) {
					Toast.makeText(mActivity, "获取未开始会议列表失败"+data, Toast.LENGTH_LONG).show();
				}
				break;
			// 是否显示无数据
			case 2:
				if ((boolean)msg.obj){
					mRecyclerView.setVisibility(View.GONE);
					chkNoVideo.setVisibility(View.VISIBLE);
				}else {
					mRecyclerView.setVisibility(View.VISIBLE);
					chkNoVideo.setVisibility(View.GONE);
				}
				break;
			// 是否有更多数据
			case 3:
				// mAdapter is always the LoadMoreAdapterWrapper built in initAdapter, so this cast
				// holds.
				boolean isHasMoreData = (boolean) msg.obj;
				((LoadMoreAdapterWrapper) mAdapter).setHasMoreData(isHasMoreData);
				break;
			case 4:
				List<MeetingListBean> successContactList = (List<MeetingListBean>) msg.obj;
				// Appends to the inner adapter; the wrapper shows the same data set.
				adapter.appendData(successContactList);
				break;
			}
		}
	};

	/** A meeting of mine was changed, cancelled or I was removed from it (the IM push): the list is loaded again. */
	private final BroadcastReceiver meetingChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any change to a meeting reloads from page 1 rather than patching one row.
			loadMoreData(true);
		}
	};

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView, so the receiver cannot call back into a
		// destroyed view.
		mActivity.unregisterReceiver(meetingChanged);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment does not hold the Activity after it detaches. Handler code
		// checks for null before using it.
		mActivity = null;
	}

	public void showHasMore(boolean hasMoreData) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = hasMoreData;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(MeetingReadyFragment.class.getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(MeetingReadyFragment.class.getName(),
				"com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MeetingReadyFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	public NBSTraceUnit _nbs_trace;
}
