/*
 * Lists the device's local contacts with a letter index bar and a search box that keeps a search
 * history. onCreate builds the views, has the LocalContactOp singleton load device contacts, and
 * then creates the presenter. The presenter feeds contacts back through showContactLocations and
 * index letters through showNumbers. One ListView alternates between two adapters:
 * showSearchHistory swaps in the history adapter and hides the letter bar, while onSearch and
 * clear put the contact adapter back. Back presses go first to the search-history presenter, which
 * can consume them before the activity closes.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.bean.LocalContactOp;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.model.IQuickListener;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.LocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

/**
 * 本地联系人
 */
@NBSInstrumented
public class LocalContactActivity extends BaseActivity implements
		ILocalContactView, View.OnClickListener, IQuickListener,
		AdapterView.OnItemClickListener, SearchHistoryView, OnItemClick {

	/**
	 * The same contactAdapter instance is re-attached after history is shown, so its contacts and
	 * highlight helper carry over.
	 */
	private ContactAdapter contactAdapter;
	private ListView contactList;
	private QuickAlphabeticBar alphabeticBar;
	private ILocalContactPresenter presenter;
	private CommonSearchLayout searchLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(LocalContactActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_contact);
		initView();
		LocalContactOp.getInstance(this).initLocalContacts();
		presenter = new LocalContactPresenter(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Input and voice taps share this listener; exceptions from starting the search are caught and
	 * printed so they do not escape the click handler.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			try {
				searchHistoryPresenter.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * searchHistoryPresenter and highlightUtil are declared further down, but field initializers
	 * run when the instance is constructed, before onCreate, so they are non-null here.
	 */
	private void initView() {
		contactList = (ListView) findViewById(R.id.contact_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quick_alpha);
		searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
		findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.a_topbar_title_text))
				.setText(R.string.phone_contact);

		contactAdapter = new ContactAdapter();
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(this);
		// The highlight helper is shared with onSearch and clear, which change its text before
		// re-attaching the adapter so rows redraw with the new highlight.
		contactAdapter.setHighLightUtil(highlightUtil);

		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		searchLayout.setSearchListener(searchHistoryPresenter);
		searchLayout.setInputListener(searchClickListener);
		searchLayout.setVoiceListener(searchClickListener);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void showMessage(String message) {
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Only the top bar's back button is handled; other clicks are just instrumented.
		if (view.getId() == R.id.a_topbar_left_btn) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onBackPressed() {
		// end() returning true means the search presenter consumed the press, so the activity
		// stays open.
		if (searchHistoryPresenter.end()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onSelected(String character) {
		presenter.search(character);
	}

	@Override
	public void showNumbers(String[] numbers) {
		alphabeticBar.setup(this, numbers);
	}

	/**
	 * The current search is recorded in history before the presenter acts on the tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		searchHistoryPresenter.record();
		presenter.selectItem(position);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onSearch(String keyword) {
		// Highlight text is set before the contact adapter is re-attached, which also replaces the
		// history adapter if it was showing; only then does the presenter filter by the keyword.
		highlightUtil.setHighLightText(keyword);
		contactList.setAdapter(contactAdapter);
		presenter.filterByName(keyword);
	}

	@Override
	public void removeContact(int position) {
		contactList.setSelection(position);
	}

	@Override
	public void clear() {
		highlightUtil.setHighLightText("");
		searchLayout.clearText();
		alphabeticBar.setVisibility(View.VISIBLE);
		contactList.setAdapter(contactAdapter);
	}

	@Override
	public ContactLocationBean getContactLocation(int index) {
		// The index goes to the adapter unchanged, so it must be a valid row in the contacts
		// currently set.
		return contactAdapter.getItem(index);
	}

	@Override
	public void showContactLocations(List<ContactLocationBean> contactLocations) {
		contactAdapter.setContacts(contactLocations);
	}

	public void onCancelled() {
	}

	/**
	 * Forwards to onCancelled, whose body is empty.
	 */
	@Override
	public void onCancel() {
		onCancelled();
	}

	@Override
	public void onItemClick(Object object) {
		// The history item is cast to CharSequence for the search box; any other type throws
		// before setText, and the exception is caught, leaving the text unchanged.
		try {
			searchLayout.setText((CharSequence) object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives this activity, which implements SearchHistoryView, plus a fixed key string.
	 */
	private SearchWithHistoryPresenter searchHistoryPresenter = new SearchWithHistoryPresenterImpl(
			this, "search_history_local_content");
	private SearchHistoryListAdpter searchHistoryAdapter = new SearchHistoryListAdpter(
			this);

	private TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();

	@Override
	public void showSearchHistory(List<String> history) {
		searchHistoryAdapter.setHistory(history);
		// The letter bar is hidden while history fills the list, because its letters index
		// contacts rather than history entries; clear shows it again.
		alphabeticBar.setVisibility(View.GONE);
		contactList.setAdapter(searchHistoryAdapter);
	}

	@Override
	public String getSearchText() {
		return searchLayout.getText().toString();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(LocalContactActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(LocalContactActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(LocalContactActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(LocalContactActivity.class.getName());
		super.onStop();
	}
}
