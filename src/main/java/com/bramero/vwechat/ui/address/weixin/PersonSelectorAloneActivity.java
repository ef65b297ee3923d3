/*
 * Shows an enterprise contact directory as a drill-down list of departments and people, with a
 * search box that switches the list to search results. Tapping a department pushes it onto a
 * history stack and reloads the list by that department's id. Back pops the stack and reloads the
 * new top, and it finishes the activity once the stack is empty. Tapping a person either starts a
 * VoIP call, when launched with isFromVoip, or returns "name#tel#id" with result code 4. A
 * receiver registered in onCreate re-applies the current department or search and recounts
 * contacts, broadcasting type 12 when there are none and 13 otherwise.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.WeixinAdpter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@NBSInstrumented
public class PersonSelectorAloneActivity extends BaseActivity {

	private WeixinAdpter adapter;
	private ListView listView;
	private TextView titleView;
	private LinearLayout searchLayout;
	private LinearLayout topbarRightLayout;
	private EditText searchEditText;
	WeixinService weixinService;
	List<WeixinInfo> weixinInfos = new ArrayList<WeixinInfo>();
	/**
	 * The top of the stack is the department currently shown. reloadCurrent and handleBack read
	 * it, and an empty stack means there is no department to reload.
	 */
	Stack<WeixinInfo> history = new Stack<WeixinInfo>();
	private static final int MSG_GETCOUNT = 0;
	protected InputMethodManager inputMethodManager;
	private Broad receiver;
	private IntentFilter intentFilter;
	private LinearLayout topSearchLayout;
	private boolean fromVoip = false;
	private ACache mCache;
	private ImageButton callButton;
	RelativeLayout totalLayout;
	/**
	 * The handler is created with the activity on the main thread, so the background count task in
	 * loadContactCount can post its result here and the hint is updated on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GETCOUNT:

				// For example, arg1 = 25 gives the hint "搜索25位企业联系人".
				searchEditText.setHint("搜索" + msg.arg1 + "位企业联系人");

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    NBSTraceEngine.startTracing(PersonSelectorAloneActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_list_selector);

		mCache = ACache.get(this);
		receiver = new Broad();
		intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		weixinService = new WeixinService(this);
		// This must be read before initView, which uses fromVoip to decide whether the call button
		// is visible.
		fromVoip = getIntent().getBooleanExtra("isFromVoip", false);
		initView();
		initData();
		setListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first clears a non-blank query. Clearing fires the text watcher, which reloads
			// the current department, so only a second back press navigates up.
			if (searchEditText.getText() != null
					&& !"".equals(searchEditText.getText().toString().trim())) {
				searchEditText.setText("");
			} else {
				handleBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 展示搜索结果
	private void showSearchResults(String sql) {
		weixinInfos.clear();
		// The field is replaced by a new list and passed to the adapter, so the adapter's list and
		// weixinInfos stay the same object that onItemClick indexes by position.
		weixinInfos = weixinService.getWeixinInfoBySearch(sql, 0, 0, this);
		adapter.setList(weixinInfos);
		adapter.notifyDataSetChanged();
	}

	// 页面加载联系人
	private void loadByEnterId(String id) {
		weixinInfos.clear();
		weixinInfos = weixinService.getWeixinAdressByEnterId(id, this);
		adapter.setList(weixinInfos);
		adapter.notifyDataSetChanged();
	}

	// 消息受到更新联系人
	private void refreshContacts() {
		// 记录当前搜索条件
		String key = searchEditText.getText().toString();
		// Whatever is on screen, a department or a search, is re-queried, so a contact update
		// keeps the user's current view.
		if (key.length() == 0) {
			reloadCurrent();
		} else {
			showSearchResults(key.toString());
		}
		int allWeixinInfo = weixinService.getAllWeixinInfo(this);
		searchEditText.setHint("搜索" + allWeixinInfo+ "位企业联系人");
		// This sends the same type 12 / 13 broadcast as loadContactCount, based on whether the
		// database holds any contacts.
		if(allWeixinInfo == 0){
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type", 12);
			sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type", 13);
			sendBroadcast(intent);
		}
		
	}

	// 设置事件监听
	private void setListeners() {
		// Entering search mode hides the title, and handleBack treats a hidden title as the sign
		// that search mode is open.
		topSearchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				searchLayout.setVisibility(View.VISIBLE);
				topbarRightLayout.setVisibility(View.GONE);
				topSearchLayout.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				searchEditText.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.a_topbar_right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						NBSActionInstrumentation.onClickEventEnter(arg0, this);
						finish();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				NBSActionInstrumentation.onItemClickEnter(view, pos, this);
				// The position maps directly into weixinInfos because it is the same list the
				// adapter displays.
				WeixinInfo info = weixinInfos.get(pos);
				if (info != null) {
					// Type 0 is drilled into as a department, and any other type is handled as a
					// person.
					if (info.getType() == 0) {
						enterDepartment(info);
					} else {
						selectPerson(info);
					}
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty query restores the current department's list. Any other text runs a
				// search on every change.
				if (s.length() == 0) {
					reloadCurrent();
				} else {
					showSearchResults(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent = new Intent(PersonSelectorAloneActivity.this, VoipMainActivity.class);
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	// 选择某人，并回传值
	private void selectPerson(WeixinInfo info) {
		if (fromVoip) {
			String memberName = info.getMemberName();
			String telnum = info.getTelNum();
			String corpid = info.getId();
			String deptName = info.getPartFullName();
			// When the item has no department path, it is looked up by the member's phone number
			// before the call starts.
			if (StringUtils.isEmpty(deptName)) {
				deptName = weixinService.getMemberDeptByNum(telnum);
			}
			startVoipCall(corpid, deptName, memberName, telnum);
		} else {
			Intent intent = new Intent();
			// For example, name "A", tel "100" and id "7" give "A#100#7".
			intent.putExtra("sendNames", info.getMemberName() + "#"
					+ info.getTelNum() + "#" + info.getId());
			setResult(4, intent);

			inputMethodManager.hideSoftInputFromWindow(
					searchEditText.getWindowToken(), 0);
			finish();
		}
	}

	// 进入部门
	private void enterDepartment(WeixinInfo info) {
		// The department is pushed before loading so that reloadCurrent and handleBack see it as
		// the current level.
		history.add(info);
		loadByEnterId(info.getId());
	}

	/**
	 * The adapter must exist before showCompanyInfo, because enterDepartment calls loadByEnterId,
	 * which uses adapter.setList. The contact count arrives later, asynchronously.
	 */
	private void initData() {
		loadContactCount();
		adapter = new WeixinAdpter(weixinInfos, this);
		listView.setAdapter(adapter);
		showCompanyInfo();
	}

	/**
	 * Runs before initData and setListeners, which use the views looked up here.
	 */
	private void initView() {
		totalLayout = (RelativeLayout)findViewById(R.id.weixin_list_total);
		totalLayout.requestFocus();
		searchEditText = (EditText) findViewById(R.id.search_text);
		topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
		topSearchLayout.setVisibility(View.VISIBLE);
		searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
		topbarRightLayout = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		listView = (ListView) findViewById(R.id.lv_list);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// getCurrentFocus can return null, and the resulting exception is caught
						// so that handleBack still runs.
						try {
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											PersonSelectorAloneActivity.this
													.getCurrentFocus()
													.getApplicationWindowToken(),
											0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handleBack();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
		findViewById(R.id.a_topbar_right_btn).setVisibility(
				View.VISIBLE);
		titleView = (TextView) findViewById(R.id.a_topbar_title_text);
		titleView.setText("通讯录");
		callButton = (ImageButton) findViewById(R.id.ib_call);
		// The update row is hidden in both branches, and only the call button's visibility depends
		// on fromVoip.
		if (fromVoip) {
			callButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
		} else {
			callButton.setVisibility(View.GONE);
			findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
		}
	}

	/**
	 * Each back action undoes one layer at a time: it closes search mode first, then clears a
	 * non-blank query, then goes up one department.
	 */
	void handleBack() {
		if (titleView.getVisibility() == View.GONE) {
			searchLayout.setVisibility(View.GONE);
			topbarRightLayout.setVisibility(View.VISIBLE);
			topSearchLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			searchEditText.setText("");
		} else if (searchEditText.getText() != null
				&& !"".equals(searchEditText.getText().toString().trim())) {
			searchEditText.setText("");
		} else {
			// With the stack [company, sales], popping leaves [company] and reloads the company.
			// With [company], popping leaves an empty stack, so the activity finishes.
			if (!history.isEmpty()) {
				history.pop();
				if (!history.isEmpty()) {
					reloadCurrent();
					return;
				}
			}
			finish();// 没有上级部门时退出
		}
	}

	// 当前企业为部门类型时，进入企业根目录
	void showCompanyInfo() {
		// The company root is entered only when its record has type 0. Otherwise history stays
		// empty, and back from the first screen finishes the activity.
		String corpId = LoginUtil.getCurrentCorpId(mCache);
		WeixinInfo companyInfo = weixinService.getCompanyInfo(corpId);
		if (companyInfo != null && companyInfo.getType() == 0) {

			enterDepartment(companyInfo);
		}
	}

	// 重新载入数据库中企业联系人个数
	void loadContactCount() {
		// The count query runs off the main thread. The hint is set through mHandler, while the
		// broadcast is sent directly from the worker thread.
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				int count = weixinService
						.getAllWeixinInfo(PersonSelectorAloneActivity.this);
				Message msg = new Message();
				msg.what = MSG_GETCOUNT;
				msg.arg1 = count;
				mHandler.sendMessage(msg);
				if(count == 0){
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("type", 12);
					sendBroadcast(intent);
				}else{
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("type", 13);
					sendBroadcast(intent);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Any intent on the registered action triggers a refresh, and the intent's extras are not
	 * read.
	 */
	public class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshContacts();
		}

	}

	/**
	 * Reloads the department on top of the stack and does nothing when the stack is empty.
	 */
	protected
	void reloadCurrent() {
		if (!history.isEmpty()) {
			loadByEnterId(history.peek().getId());
		}
	}
	private void startVoipCall(String id, String deptName, String memberName, String telNum) {
		CallVoipDiloag.newInstance().setDisplayName(memberName).setPhone(telNum).setMemberId(id).setDeptPath(deptName).startCall(this, 2);
	}

    /**
     * The lifecycle overrides only wrap the superclass call with NBS instrumentation markers.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonSelectorAloneActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonSelectorAloneActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonSelectorAloneActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonSelectorAloneActivity.class.getName());
        super.onStop();
    }
}
