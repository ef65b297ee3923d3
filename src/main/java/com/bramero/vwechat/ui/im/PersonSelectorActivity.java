/*
 * Lets the user pick a chat member to mention: it builds the candidate list from the chat's stored
 * member ids, shows it through a list adapter, and narrows it as the search text changes. onCreate
 * must run initView, setListeners and initData in that order, because the listeners and the data
 * loading use the views, services and message manager set up before them. The title view's
 * visibility doubles as the search-mode flag: GONE means the search bar is open, and both the edit
 * button and the back key read it to decide whether to close search or finish. Both of those exits
 * finish through finishWithSelection, which returns result code 11001 along with the names
 * gathered for an @all mention.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.adapter.PersonSelectorAdpater;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒人 界面
 */
@NBSInstrumented
public class PersonSelectorActivity extends BaseActivity {

	EditText searchText;
	TextView titleView;
	private LinearLayout search_top_ll;
	private LinearLayout search_ll;
	private LinearLayout btn_edit;
	private ListView lv_list;

	ACache cache;

	WeixinService weixinService;

	/**
	 * Full candidate list, loaded once in initData; the adapter gets this same list back whenever
	 * the search box is empty.
	 */
	List<WeixinInfo> members = new ArrayList<WeixinInfo>();

	String atAllNames = "";

	private MessageManager messageManager;

	private PersonSelectorAdpater adapter;
	/**
	 * Member ids taken from the chat record or the intent, with the local user removed.
	 */
	private ArrayList<String> selectId;
	private String taskId;

	/**
	 * 根据输入内容过滤成员列表
	 */
	private void filterMembers(String input) {
		// Matching is a case-sensitive substring test against phone, name, full spelling and
		// initials, so "wa" keeps a member only if one of those fields contains "wa" exactly. An
		// element whose test throws is logged and left out, and the loop goes on.
		List<WeixinInfo> ll = new ArrayList<WeixinInfo>();

		if (input.length() > 0) {
			for (WeixinInfo element : members) {
				try {
					if (element.getTelNum().contains(input)
							|| element.getMemberName().contains(input)
							|| element.getSpell().contains(input)
							|| element.getFirstSpell().contains(input)) {
						ll.add(element);
					}
				} catch (Exception e) {
					LogFileUtil.getInstance().onException(e);
				}
			}

			adapter.setData(ll);
		}else{
			// Empty input restores the full list instead of showing an empty result.
			adapter.setData(members);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置事件
	 */
	private void setListeners() {
		// Opening search hides the title, which marks search mode for the edit button and the back
		// key, then focuses the box and shows the keyboard.
		search_top_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				search_ll.setVisibility(View.VISIBLE);
				search_top_ll.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				searchText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// getCurrentFocus can return null when nothing has focus; the catch keeps that
				// from ending the click early.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In search mode the button closes the search bar and clears the text, which
				// through the text watcher restores the full list; otherwise it leaves with an
				// empty selection.
				if (titleView.getVisibility() == View.GONE) {
					search_ll.setVisibility(View.GONE);
					search_top_ll.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
					searchText.setText("");
				} else {
					finishWithSelection("", "", "");
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Filtering runs on every change, so clearing the box in code also resets the
				// list.
				filterMembers(s.toString());
			}
		});

	}

	private void initData() {
		// A chat record for this task id and local member supplies the ids from its reserve1
		// field; otherwise the comma-separated taskPhone extra is used. Both paths drop the local
		// member, e.g. "a,b,me" with local id "me" gives [a, b].
		taskId = getIntent().getStringExtra("taskId");
		String localMemberID = LoginUtil.getMemberID(ctx);
		ChatListInfo listInfoByListId  = messageManager.getListInfoByListId(taskId, localMemberID);
		selectId = new ArrayList<>();
		
		if(listInfoByListId != null){
			String reserve1 = listInfoByListId.getReserve1();
			String[] split = reserve1.split(",");
			for (String string : split) {
				// Empty entries, such as those from doubled commas, are skipped only on this path.
				if (string != null && !"".equals(string) && !string.equals(localMemberID)) {
					selectId.add(string);
				}
			}
		}else{
			String stringExtra = getIntent().getStringExtra("taskPhone");
			String[] split = stringExtra.split(",");
			for (String string : split) {
				if (!string.equals(localMemberID)) {
					selectId.add(string);
				}
			}
		}
		
		
		
		// Ids the member service cannot resolve are skipped, so members and atAllNames can hold
		// fewer entries than selectId.
		for (String memberId : selectId) {
			WeixinInfo memberInfoSelect = weixinService.getMemberInfoSelect(memberId);
			if (memberInfoSelect != null) {
				members.add(memberInfoSelect);
				atAllNames += "@" + memberInfoSelect.getMemberName();
			}
		}

		adapter = new PersonSelectorAdpater(members, this);
		lv_list.setAdapter(adapter);
	}

	private void initView() {
		search_top_ll = (LinearLayout) findViewById(R.id.ll_topsearch);
		search_top_ll.setVisibility(View.VISIBLE);
		btn_edit = (LinearLayout) findViewById(R.id.btn_edit);
		lv_list = (ListView) findViewById(R.id.lv_list);
		search_ll = (LinearLayout) findViewById(R.id.lineaSearch);
		searchText = (EditText) findViewById(R.id.search_text);

		titleView = (TextView) findViewById(R.id.detail_title);
		titleView.setText("选择提醒的人");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(PersonSelectorActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_im_selector);
		cache = ACache.get(this);
		weixinService = new WeixinService();

		messageManager = MessageManager.getInstance(this);
		initView();
		setListeners();
		// initData runs last because it needs messageManager, weixinService and lv_list, all set
		// above.
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are ignored. Back works in three steps: clear any typed
		// text, then close the search bar, then finish with an empty selection; the event is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (searchText.getText() != null
					&& !("".equals(searchText.getText().toString().trim()))) {//判断有没有输入  有清空
				searchText.setText("");
			} else if (titleView.getVisibility() == View.GONE) {//判断是否是搜索页面
				search_ll.setVisibility(View.GONE);
				search_top_ll.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				searchText.setText("");
			} else {
				finishWithSelection("", "", "");
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 当前界面finish时携带的数据
	 */
	public void finishWithSelection(String atNames, String atPhone, String atPhoneT) {
		// at_phone carries atPhoneT, at_phoneT wraps it as "[@" + atPhoneT + "]", and
		// at_all_people is attached on every call.
		Intent intent = new Intent();
		intent.putExtra("at_name", atNames);
		intent.putExtra("at_phone", atPhoneT);
		intent.putExtra("at_phoneT", "[@" + atPhoneT + "]");
		intent.putExtra("at_all_people", atAllNames);
		// The result is delivered with code 11001, not RESULT_OK.
		setResult(11001, intent);
		finish();
	}

	@Override
	public void onRestart() {
		// Each lifecycle override wraps the superclass call in instrumentation hooks and changes
		// nothing else.
		NBSAppInstrumentation.activityRestartBeginIns(PersonSelectorActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(PersonSelectorActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(PersonSelectorActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(PersonSelectorActivity.class.getName());
		super.onStop();
	}

}
