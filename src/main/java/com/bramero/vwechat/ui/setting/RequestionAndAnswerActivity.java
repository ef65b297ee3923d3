/*
 * Shows the logged-in member's answered questions and lets them submit a new question. onCreate
 * builds the views, wires listeners and starts fillDataAsync. That task posts the member id to the
 * cached "sysUrl" plus REQUESTION_LIST_URL, keeps entries whose question and reply are both
 * present, and hands them to the list adapter; a failed or empty load reveals a retry button.
 * submitAsync posts the trimmed input to the send URL behind a cancelable progress dialog and
 * clears the input when the result code is 200.
 */
package com.bramero.vwechat.ui.setting;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.MeCustomerManager.RequestionAnswerListAdapter;
import com.bramero.vwechat.entity.RequestionAnswerInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.ParseJSONTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答界面
 */
@NBSInstrumented
public class RequestionAndAnswerActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout myCustomerLayout, loadLayout;
	private Button retryButton;
	private ListView listView;
	public TextView userNameView, userIntroView;
	
	/**
	 * Public because MeCustomerManagerActivity reads this field's window token to hide the
	 * keyboard before it finishes.
	 */
	public EditText msgContentEditText;// 提交问题输入框
	private ImageButton submitButton;// 发送按钮
	
	private ArrayList<RequestionAnswerInfo> allItems  = new ArrayList<RequestionAnswerInfo>();
	/**
	 * validItems is a new list cloned from allItems after each load. The next load's
	 * allItems.clear() therefore doesn't empty the list the adapter is holding.
	 */
	private ArrayList<RequestionAnswerInfo>  validItems = new ArrayList<RequestionAnswerInfo>();
	private RequestionAnswerInfo currentInfo;
	private RequestionAnswerListAdapter listAdapter;
	private ACache cache;
	private WeixinService weixinService;
	WeixinInfo memberInfo;
	private String defaultMemberId  = "12345678";
	private String memberId,memberName,resultMessage;
	/**
	 * resultCode is shared by the list and customer tasks. 200 means success, and 0 is set on any exception.
	 */
	private int resultCode= 0,questId;//questId最新提交问题后返回的questId
	private void bindListeners(){
		myCustomerLayout.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Only swaps the submit button's drawable between its disabled and enabled looks. The
		// button stays clickable, and the empty-text check lives in onClick.
		msgContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// isEmpty checks length only, so input of "  " shows the enabled drawable, but
				// onClick trims it to "" and submits nothing.
				if(TextUtils.isEmpty(s))
				{
					submitButton.setBackgroundResource(R.drawable.requestion_submit_unenable);
					
				}
				else
				{
					submitButton.setBackgroundResource(R.drawable.requestion_submit_xml);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * An empty load changes nothing, so the previously shown list stays on screen. The adapter is
	 * created on the first non-empty load; later loads swap its data and notify it.
	 */
	private void fillToAdapter(){
		if (null!=validItems&&validItems.size()>0) {
			if (null==listAdapter) {
				listAdapter = new RequestionAnswerListAdapter(this, validItems);
				listView.setAdapter(listAdapter);
			}else {
				listAdapter.setData(validItems);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initView(){
		myCustomerLayout = (RelativeLayout) findViewById(R.id.myCustomerLayout);
		retryButton = (Button) findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		userNameView = (TextView) findViewById(R.id.userNameTextView);
		userIntroView = (TextView) findViewById(R.id.userIntroductionTextView);
		listView = (ListView) findViewById(R.id.businessInfoListView);
		msgContentEditText = (EditText) findViewById(R.id.msg_content);
		submitButton=(ImageButton) findViewById(R.id.msg_submit);
		weixinService = new WeixinService();
		
		// This id is sent as the "account" form field by both the list request and the submit
		// request.
		memberId = LoginUtil.getMemberID(ctx);	
		memberName=weixinService.getWeixinMenberNameByID(memberId,this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RequestionAndAnswerActivity.class.getName());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestion_answer);
		cache =ACache.get(this);
		initView();
		bindListeners();
		new fillDataAsync().execute();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	//异步框架
	class fillDataAsync extends AsyncTask<Object, Integer, ArrayList<RequestionAnswerInfo>>{
		@Override
		protected void onPreExecute() {
			// The loading layout covers the screen and the retry button is hidden while the
			// request runs; onPostExecute reverses the loading layout.
			loadLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}
		@Override
		protected ArrayList<RequestionAnswerInfo> doInBackground(
				Object... params) {
			// Cleared first so that a retry doesn't add the same entries a second time.
			allItems.clear();
			try {
					HashMap<String, String> requestMap = null;
					requestMap = new HashMap<String, String>();
					requestMap.put("account",memberId);
					String httpUrl = ACache.get(RequestionAndAnswerActivity.this).getAsString("sysUrl");
					httpUrl += Constant.REQUESTION_LIST_URL;
					String str = URLClientUtil.postForm(requestMap, httpUrl);
					if (str != null) {
						JSONObject obj = new JSONObject(str);
						RequestionAndAnswerActivity.this.resultMessage = obj.getString("resultMsg");
						// getString and getInt throw when a key is missing, and the catch below
						// then sets resultCode to 0.
						RequestionAndAnswerActivity.this.resultCode = obj.getInt("result");
						// A missing custList also throws, so resultCode falls back to 0 even after
						// "result" was read as 200.
						JSONArray array = obj.getJSONArray("custList");
						if(array!=null&&array.length()>0){
							for(int i=0;i<array.length();i++){
								JSONObject jo=array.optJSONObject(i);
								// optJSONObject returns null for elements that aren't objects, and
								// those elements are skipped.
								if(jo==null){continue;}
								currentInfo = new RequestionAnswerInfo();
								// The fresh instance above only supplies the class. parseObject
								// returns the object that is kept, which may be null.
								currentInfo=(RequestionAnswerInfo) ParseJSONTools.getInstance().parseObject(null, jo, currentInfo.getClass());
								// An entry is kept only when both the question content and the
								// reply content are non-null, not blank after trimming, and not
								// the text "null" in any case. For example, a content of "NULL" or
								// "   " drops the entry.
								if(null!=currentInfo&&null!=currentInfo.getContent()&&!"".equals(currentInfo.getContent().trim())&&!"null".equals(currentInfo.getContent().toLowerCase())
										&&null!=currentInfo.getReply_Content()&&!"".equals(currentInfo.getReply_Content().trim())&&!"null".equals(currentInfo.getReply_Content().toLowerCase())){
									allItems.add(currentInfo);
								}
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					RequestionAndAnswerActivity.this.resultCode = 0;
					RequestionAndAnswerActivity.this.resultMessage = null;
				}
			// Runs even after an exception, so the returned list holds the items this load
			// collected before failing.
			validItems=(ArrayList<RequestionAnswerInfo>)allItems.clone();
			return validItems;
		}
		@Override
		protected void onPostExecute(ArrayList<RequestionAnswerInfo> result) {
			loadLayout.setVisibility(View.GONE);
			// When detect returns false, the method returns early and the retry button stays
			// hidden.
			if (!detect(RequestionAndAnswerActivity.this)) {
				return;
			}
			// A 200 result with no kept entries still shows the retry button, leaving any earlier
			// list in place.
			if (200 == resultCode) {
				if (null != result&& result.size() > 0) {
					fillToAdapter();
				} else {
					retryButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (detect(RequestionAndAnswerActivity.this)) {
					Toast.makeText(RequestionAndAnswerActivity.this,"未请求到数据",Toast.LENGTH_SHORT).show();
				}
				retryButton.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	//客户经理信息异步调度框架
	class loadCustomerAsync extends AsyncTask<Object, Integer, Void>{
		String memberName,partName;
		RequestionAndAnswerActivity activity;
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Object... params) {
			try {
					HashMap<String, String> requestMap = null;
					requestMap = new HashMap<String, String>();
					requestMap.put("account",activity.memberId);
					activity.memberInfo =activity.weixinService.getMemberInfo(activity.defaultMemberId,activity);
					if(activity.memberInfo!=null){
						memberName =activity.memberInfo.getMemberName();
						partName = activity.memberInfo.getPartName();
					}
					activity.resultCode=200;
				}catch (Exception e) {
					e.printStackTrace();
					activity.resultCode = 0;
					activity.resultMessage = null;
				}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			activity.dismissProgressDialog();
			if (200 == activity.resultCode) {
				activity.userNameView.setText(memberName);
				activity.userIntroView.setText(partName);
			} else {
				Toast.makeText(activity,"获取客户经理信息失败",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}
	/*提交问题异步调度框架*/
	class submitAsync extends AsyncTask<Object, Integer, ArrayList<RequestionAnswerInfo>>{
		/**
		 * code and message belong to this task only; they are separate from the activity's
		 * resultCode and resultMessage used by the list load.
		 */
		String content;
		int code;
		String message;
		RequestionAnswerInfo info=null;
		@Override
		protected void onPreExecute() {
			showProgressDialog(RequestionAndAnswerActivity.this);
			// Making the dialog cancelable lets the back key dismiss it while the request is in
			// flight.
			if (null != getResourceDialog) {
				getResourceDialog.setCancelable(true);
				getResourceDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								onCancelled();
							}
						});
			}
			super.onPreExecute();
		}
		@Override
		protected ArrayList<RequestionAnswerInfo> doInBackground(
				Object... params) {
			try {
					content = msgContentEditText.getText().toString().trim();
					HashMap<String, String> requestMap = null;
					requestMap = new HashMap<String, String>();
					requestMap.put("account",memberId);
					requestMap.put("content", content);
					String httpUrl = ACache.get(RequestionAndAnswerActivity.this).getAsString("sysUrl");
					httpUrl += Constant.REQUESTION_SEND_URL;
					String str = URLClientUtil.postForm(requestMap, httpUrl);
					if (str != null) {
						JSONObject obj = new JSONObject(str);
						message = obj.getString("resultMsg");
						code = obj.getInt("result");
						// isNull is true both for a missing key and for JSON null, so questId
						// keeps its previous value unless the response carries a quest_Id.
						if(!obj.isNull("quest_Id")){questId=obj.getInt("quest_Id");}
					}
				}catch (Exception e) {
					e.printStackTrace();
					code = 0;
					message = null;
				}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<RequestionAnswerInfo> result) {
			// The dialog is dismissed before the detect check, so it closes even when the method
			// returns early.
			dismissProgressDialog();
			if (!detect(RequestionAndAnswerActivity.this)) {
				return;
			}
			if (200 == code) {
				Toast.makeText(RequestionAndAnswerActivity.this, message, Toast.LENGTH_SHORT).show();
				// Clearing the text fires the watcher, which switches the submit button back to
				// its disabled drawable.
				msgContentEditText.setText("");
			} else {
				Toast.makeText(RequestionAndAnswerActivity.this,"提交问题失败",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch(v.getId()){
			case R.id.a_topbar_left_btn:
				finish();
				break;
			case R.id.msg_submit:
				// Blank or whitespace-only input is ignored without any message.
				if(TextUtils.isEmpty(msgContentEditText.getText().toString().trim())){
				}
				else
				{
					new submitAsync().execute();
				}
				break;
			case R.id.retry_btn:// 点击刷新
				try {
					// An AsyncTask instance can run only once, so each retry creates a new task.
					new fillDataAsync().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RequestionAndAnswerActivity.class.getName());

		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RequestionAndAnswerActivity.class.getName());

		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RequestionAndAnswerActivity.class.getName());

		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RequestionAndAnswerActivity.class.getName());

		super.onStop();	
	}
}
