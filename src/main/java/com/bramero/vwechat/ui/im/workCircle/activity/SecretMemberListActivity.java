/*
 * Lists the members who may see one work-circle message, whose id arrives as "msg_id". onCreate
 * binds the views and the back button, then initData creates an empty list shared with
 * SecretListAdapter and calls fetchMembers. fetchMembers runs request "1411" on a plain thread. On
 * code "0000", parseMembers moves to the UI thread, resolves each receiver through WeixinService,
 * appends it and refreshes the adapter; any other code shows the server's description as a toast.
 */
package com.bramero.vwechat.ui.im.workCircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.adapter.SecretListAdapter;
import com.bramero.vwechat.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 仅自己可见用户列表
 */
@NBSInstrumented
public class SecretMemberListActivity extends Activity {
	
	private ListView listView;
	private LinearLayout backButton;
	private SecretListAdapter secretAdapter;
	private WeixinService weixinService;
	
	/**
	 * The same list object the adapter holds. It is only appended to on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	private List<WeixinInfo> memberList;
	
	/** 
	 * 设置按钮的点击事件
	 */
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		NBSTraceEngine.startTracing(SecretMemberListActivity.class.getName());
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_secret_mem_list);
	    
	    // setupViews must come first, because initData sets the adapter on listView, which
	    // findViews assigns.
	    setupViews();
	    initData();
		NBSAppInstrumentation.activityCreateEndIns();
	    
	}
	

	/** 
	 * 数据初始化
	 */
	private void initData() {
		Intent intent = getIntent();
		String msgId = intent.getStringExtra("msg_id");
		memberList = new ArrayList<WeixinInfo>();
		weixinService = new WeixinService();
		// The adapter gets the list while it is still empty; parseMembers fills it later.
		secretAdapter = new SecretListAdapter(memberList, SecretMemberListActivity.this);
		listView.setAdapter(secretAdapter);
         
		fetchMembers(msgId);
	}
	
	private void setupViews(){
		TitleBar titleBar = new TitleBar();
		titleBar.applyTitleColor(this);
		
		findViews();
		setListeners();
	}

	/** 
	 * 控件查找
	 */
	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_list);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
	}
	
	/**
	 * 打开个人工作圈
	 * @param position
	 */
	public void openPersonalCircle(int position){
		// The position indexes memberList, which matches the adapter's rows because both share one
		// list. The member id is passed as "personalNum".
		Intent intent = new Intent(SecretMemberListActivity.this, PersonalWorkCircleActivity.class);
		intent.putExtra("personalNum", memberList.get(position).getId());
		startActivity(intent);
	}
	
	/**
	 * 获取可见用户名单
	 * @param msgId
	 */
	private void fetchMembers(final String msgId){
		
		// Runs off the main thread because the request blocks. The parameters carry the message id
		// and the corp id from LoginUtil.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> requestParam = new HashMap<String, String>();
				requestParam.put("pkMessage", msgId);
				requestParam.put("corpId", LoginUtil.getCorpID());
				String result = HttpUtil.getInstance().requestNormal(requestParam, "1411");
				final HttpResponse response = JSON.parseObject(result, HttpResponse.class);
				// "0000" marks success; for any other code the response description is shown on
				// the UI thread.
				if (response.getResponseCode().equals("0000")) {
					parseMembers(response.getResponseBody());
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(SecretMemberListActivity.this, response.getResponseDesc(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
		
	}
	
	/**
	 * 解析用户列表
	 * @param resultString
	 */
	private void parseMembers(final String resultString){
		
		// Runs on the UI thread because it changes the adapter's list. It expects a "content"
		// array of objects with "receiver" and "receiverName". Each receiver id is turned into a
		// full member record and marked checked. A JSONException is printed and skips the refresh.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String receiverId = object.getString("receiver");
						String receiverName = object.getString("receiverName");
						WeixinInfo member = weixinService.getMemberInfo(receiverId, SecretMemberListActivity.this);
						member.setCheckBox(true);
						memberList.add(member);
					}
					secretAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Defers to the default handling, so Back simply finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This and the following lifecycle overrides only wrap the super call in instrumentation
	 * markers.
	 */
	@Override
	public void onRestart()
	{
		NBSAppInstrumentation.activityRestartBeginIns(SecretMemberListActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

	}

	@Override
	public void onResume()
	{
		NBSAppInstrumentation.activityResumeBeginIns(SecretMemberListActivity.class.getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart()
	{
		NBSApplicationStateMonitor.getInstance().activityStarted(SecretMemberListActivity.class.getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();

	}

	@Override
	public void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(SecretMemberListActivity.class.getName());
		super.onStop();
	}

}
