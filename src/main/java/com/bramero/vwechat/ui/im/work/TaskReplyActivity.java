/*
 * Lets the user write a reply to the task passed in as the TaskInfo extra and submit it. The send
 * button calls submitReply, which rejects blank text, shows the loading dialog and starts
 * ReplyTask. That task posts the sender id, task id and text with service code 1506. Its result
 * handler closes the dialog and, on response code 0000, returns RESULT_OK to the caller and
 * finishes. The cancel button only finishes, without setting a result.
 */
package com.bramero.vwechat.ui.im.work;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复任务
 */
@NBSInstrumented
public class TaskReplyActivity extends BaseActivity implements View.OnClickListener {

	private ACache cache;
	private EditText contentEdit;
	/**
	 * Must come from the intent, because ReplyTask reads its id.
	 */
	private TaskInfo taskInfo;

	/**
	 * 提交回复任务
	 */
	private void submitReply() {
		// Checked after trimming, so text made only of spaces counts as empty; a body of three
		// spaces is rejected.
		String content=contentEdit.getText().toString().trim();
		if(content.length()==0){
			Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		showLoadingDialog();
		 new ReplyTask().execute();
	}

	/**
	* 初始化数据源
	*/
	private void initData() {
		cache = ACache.get(this);
		contentEdit=(EditText) findViewById(R.id.task_reply_content_et);
		taskInfo=(TaskInfo) getIntent().getSerializableExtra("TaskInfo");
	}

	//初始化布局
	private void initView() {
		findViewById(R.id.ll_deletes).setOnClickListener(this);//发送点击
		findViewById(R.id.btn_edit).setOnClickListener(this);//取消按钮
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(TaskReplyActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_reply);
		// initData runs before initView so contentEdit and taskInfo are set before any button can
		// start a reply.
		initData();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onClick(View arg0) {
		NBSActionInstrumentation.onClickEventEnter(arg0, this);
		switch (arg0.getId()) {
			case R.id.btn_edit://取消 退出
				finish();
				break;
			case R.id.ll_deletes://发送
				submitReply();//发送
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 *回复任务
	 */
	class ReplyTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = URLConnect.getUrl(getApplicationContext())+"cag";
			Map<String, String> send = new HashMap<String, String>();
			send.put("fromUserId", LoginUtil.getMemberID());
			send.put("sendTaskId", taskInfo.getId());// 协同任务Id
			// The text is read again here without trimming, so surrounding spaces that passed the
			// check in submitReply are sent as typed.
			send.put("content", contentEdit.getText().toString());// 回复内容
			String json = HttpUtil.getInstance().requestNormal(send,"1506");
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any other check so the dialog closes on every outcome.
			dismissLoadingDialog();
			if(!detect(TaskReplyActivity.this)){
				return;
			}
			// A null result shows a server error toast and offline shows the offline prompt; the
			// activity stays open in both cases.
			if (result == null) {
				Toast.makeText(TaskReplyActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
			} else if (result.equals("offline")) {
				showOffLineTis(TaskReplyActivity.this);
			} else {
				// getString throws when a key is missing, so a reply without response_code or
				// response_desc shows the server error toast.
				try {
					JSONObject obj=new JSONObject(result);
					// Only 0000 counts as success; the response_desc toast appears on success and
					// failure alike, after finish in the success case.
					if(obj.getString("response_code").equals("0000")){
						setResult(RESULT_OK,new Intent());
						finish();
					}
					Toast.makeText(TaskReplyActivity.this, obj.getString("response_desc"),Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TaskReplyActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onRestart(){
		NBSAppInstrumentation.activityRestartBeginIns(TaskReplyActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onResume(){
		NBSAppInstrumentation.activityResumeBeginIns(TaskReplyActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart(){
		NBSApplicationStateMonitor.getInstance().activityStarted(TaskReplyActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop(){
		NBSApplicationStateMonitor.getInstance().activityStopped(TaskReplyActivity.class.getName());
		super.onStop();
	}
}
