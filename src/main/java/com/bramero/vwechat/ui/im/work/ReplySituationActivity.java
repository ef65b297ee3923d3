/*
 * Shows who has received one task and what each of them replied. onCreate reads the task from the
 * intent, builds the list and starts GetReplySitution. That request posts the task id and paging
 * values with service code 1508, turns each entry of sendTaskReceiptList into a ReciverInfo,
 * appends it to replies and redraws through initView. replies is the one list shared by the
 * adapter and the result handler, so the adapter shows whatever has been appended to it. Pulling
 * the list down clears it and loads page 1 again.
 */
package com.bramero.vwechat.ui.im.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.adapter.ReciverAdapter1;
import com.bramero.vwechat.ui.im.model.ReciverInfo;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复情况
 */
@NBSInstrumented
public class ReplySituationActivity extends BaseActivity implements  
	AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener {

	private ACache cache;
	private String memberId;
	private LoadingDialog mLoadingDialog;
	private PullToRefreshListView replyList;
	private ReciverAdapter1 adapter;
	/**
	 * Backing list for the adapter; initView hands this same instance to ReciverAdapter1, so rows
	 * appear by mutating it and calling notifyDataSetChanged rather than by replacing it.
	 */
	private List<ReciverInfo> replies=new ArrayList<ReciverInfo>();
	private WeixinService weixinService;
	/**
	 * Task whose receipts are listed; taken from the TaskInfo intent extra and dereferenced by
	 * initView and the request, so the activity needs that extra.
	 */
	private TaskInfo taskInfo;
	/**
	 * One-based page requested next; reset to 1 on refresh and advanced only after a full page
	 * arrives.
	 */
	private int pageIndex=1;
	private int pageSize=100;
	/**
	 * Set after each parsed response: true when the loaded count equals pageSize times pageIndex.
	 */
	private boolean hasMore=false;

	// 刷新时间
	private void updateRefreshTime() {
		// The label is the pull-to-refresh string plus the current time in the device locale's
		// format, handed to the list as it ends the refresh.
		String refreshTime = getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString();
		replyList.completeRefreshWithTime(refreshTime);
	}

	/**
	*初始化数据
	*/
	private void initData() {
		mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		cache = ACache.get(this);
		memberId = LoginUtil.getMemberID(ctx);
		weixinService = new WeixinService();
		replyList=(PullToRefreshListView) findViewById(R.id.reciver_list);
		replyList.setOnItemClickListener(this);
		taskInfo=(TaskInfo) getIntent().getSerializableExtra("TaskInfo");
		replyList.setOnRefreshListener(this);
	}

	//初始化布局
	private void initView() {
		// The adapter is created once and bound to replies; later calls only tell it the shared
		// list changed.
		if(adapter==null){
			adapter = new ReciverAdapter1(this, replies);
			replyList.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		((TextView)findViewById(R.id.task_detail_title)).setText(taskInfo.getTitle());
		((TextView)findViewById(R.id.send_task_time_tv)).setText(taskInfo.getCreateTime1());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ReplySituationActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_situation);
		// initData runs first because initView reads replyList and taskInfo, which it assigns.
		initData();
		initView();
		// The dialog is dismissed at the start of onPostExecute, whatever the outcome.
		mLoadingDialog.show();
		new GetReplySitution().execute();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		NBSActionInstrumentation.onItemClickExit();
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// Emptied first because each response is appended to replies, and the adapter shows that
		// same list; the list is fetched again from its first page.
		replies.clear();
		pageIndex=1;
		new GetReplySitution().execute();
		
	}
	
	/**
	 * 获取任务接收列表
	 */
	class GetReplySitution extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url = URLConnect.getUrl(getApplicationContext()) + "cag";
			Map<String, String> send = new HashMap<String, String>();
			// Request body: the task id plus the current page, e.g. pageIndex 1 and pageSize 100
			// on first load, sent with service code 1508.
			send.put("sendTaskId", taskInfo.getId());
			send.put("pageIndex", pageIndex+"");
			send.put("pageSize", pageSize+"");
			String json = HttpUtil.getInstance().requestNormal(send,"1508");
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// Stops here when detect reports false, leaving the list and the page index untouched.
			if (!detect(ReplySituationActivity.this)) {
				return;
			}
			// A null result shows a network error toast and the literal string offline shows the
			// offline prompt; neither changes replies.
			if (result == null) {
				Toast.makeText(ReplySituationActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
			} else if (result.equals("offline")) {
				showOffLineTis(ReplySituationActivity.this);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					// response_body is read as a string and parsed a second time before
					// sendTaskReceiptList is taken from it.
					JSONObject obj2 = new JSONObject(obj.getString("response_body"));
					JSONArray array=obj2.getJSONArray("sendTaskReceiptList");
					for(int i=0;i<array.length();i++){
						ReciverInfo reply=new ReciverInfo();
						JSONObject taskObj = array.getJSONObject(i);
						// Each field is copied only when its key is present; an absent key leaves
						// that ReciverInfo field unset.
						if(taskObj.has("content")){
							reply.setmReplyContent(taskObj.getString("content"));
						}
						if(taskObj.has("receiverName")){
							reply.setmReciverName(taskObj.getString("receiverName"));
						}
						if(taskObj.has("receiveTime1")){
							reply.setmTime(taskObj.getString("receiveTime1"));
						}
						if(taskObj.has("status")){
							reply.setmReadOrNot(taskObj.getString("status"));
						}
						if(taskObj.has("fromUserId")){
							reply.setmReciverAccount(taskObj.getString("fromUserId"));
						}
						if(taskObj.has("fromUserMobile")){
							reply.setReplyTelNum(taskObj.getString("fromUserMobile"));
						}
						// The avatar is looked up from the account set just above, so it depends
						// on whether fromUserId was present.
						reply.setmReciverPhotoUrl(LoginUtil.getUserAvatar(reply.getmReciverAccount()));
						replies.add(reply);
					}
				} catch (JSONException e) {
					// A parse failure keeps the entries appended before the failing item, and the
					// paging check and redraw below still run.
					e.printStackTrace();
				}
				// Full-page test on the running total: with pageSize 100 and pageIndex 1, exactly
				// 100 rows set hasMore and move pageIndex to 2, while 37 rows clear hasMore and
				// keep the index.
				if(replies.size()==pageSize*pageIndex){
					hasMore=true;
					pageIndex++;
				}else{
					hasMore=false;
				}
				initView();
				updateRefreshTime();
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onRestart(){
		NBSAppInstrumentation.activityRestartBeginIns(ReplySituationActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onResume(){
		NBSAppInstrumentation.activityResumeBeginIns(ReplySituationActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart(){
		NBSApplicationStateMonitor.getInstance().activityStarted(ReplySituationActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop(){
		NBSApplicationStateMonitor.getInstance().activityStopped(ReplySituationActivity.class.getName());
		super.onStop();
	}
}
