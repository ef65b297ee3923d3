/*
 * Lets the user pick mail recipients from a locally stored contact list and from a company
 * directory picker, then hands the picks back to the caller. loadContacts fills allContacts from
 * the database in sorted order, and contactAdapter shows them below a header row. Item clicks flip
 * a contact's select flag and keep selectedContacts in step, matching entries by email address;
 * updateAddButton then redraws the count on the add button. Search text filters allContacts into
 * searchResultAdapter, which takes the list's place, and empty text or clear() puts the header and
 * full list back. Directory picks come back in onActivityResult as "#"-separated strings and are
 * matched to list rows by syncSelection.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.adapter.DailyContactAdapter;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@NBSInstrumented
public class DailyContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchHistoryView, OnItemClick {

	private Button cancleButton;
	private Button confirmButton;
	private ListView contactsListView;
	/**
	 * Shows the full sorted list under the header row.
	 */
	private DailyContactAdapter contactAdapter = new DailyContactAdapter();
	/**
	 * Shows filtered matches; it gets the highlight helper in initViews so the searched text is
	 * marked.
	 */
	private DailyContactAdapter searchResultAdapter = new DailyContactAdapter();
	private android.view.View headerView;
	/**
	 * Replaced by the database query in loadContacts.
	 */
	private List<DailyContactBean> allContacts = new ArrayList<DailyContactBean>();
	/**
	 * The recipients returned on confirm, identified by email address; it can also hold entries
	 * built from directory picks that have no row in allContacts.
	 */
	private ArrayList<DailyContactBean> selectedContacts = new ArrayList<DailyContactBean>();
	private SearchWithHistoryPresenter searchPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_email");
	private SearchHistoryListAdpter historyAdapter = new SearchHistoryListAdpter(this);
	private TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();
	/** 搜索条 **/
	private CommonSearchLayout searchLayout;
	/**
	 * Taps on both the input field and the voice button start the search presenter.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			searchPresenter.start();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	private void initViews() {
		cancleButton = (Button) this.findViewById(R.id.daily_cancle_btn);
		confirmButton = (Button) this.findViewById(R.id.daily_confirm_btn);
		contactsListView = (ListView) this.findViewById(R.id.contacts_lv);
		contactsListView.setOnItemClickListener(this);
		
		// The header holds the daily_company_ll row, which bindHeaderClick wires to onClick to
		// open the directory picker.
		headerView = getLayoutInflater().inflate(R.layout.daily_contact_head_layout, null);
		// The header is added before the adapter is set, the same order that clear() repeats when
		// it restores the list.
		contactsListView.addHeaderView(headerView);
		contactsListView.setAdapter(contactAdapter);
		
		cancleButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// 搜索条
		searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
		searchLayout.setSearchListener(searchPresenter);
		searchLayout.setInputListener(searchClickListener);
		searchLayout.setVoiceListener(searchClickListener);
		
		searchResultAdapter.setHighLightUtil(highlightUtil);
		
		bindHeaderClick();
	}
	
	/**
	 * With 3 contacts selected the button reads "添加(3)" and is enabled; with 0 it reads "添加" and
	 * is disabled. Both adapters are notified because a toggled bean may be drawn by either list.
	 */
	private void updateAddButton() {
		if (selectedContacts.size()>0) {
			confirmButton.setText("添加("+selectedContacts.size()+")");
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setText("添加");
			confirmButton.setEnabled(false);
		}
		contactAdapter.notifyDataSetChanged();
		searchResultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears every row's flag first, then sets it again when any selected entry has the same
	 * address, so rows removed from the selection also lose their mark.
	 */
	private void syncSelection() {
		// 同步状态
		DailyContactBean contact;
		DailyContactBean selectedContact;
		for (int i = 0; i < allContacts.size(); i++) {
			contact = allContacts.get(i);
			contact.setSelect(false);
			for (int j = 0; j < selectedContacts.size(); j++) {
				selectedContact = selectedContacts.get(j);
				if (selectedContact != null && selectedContact.getEmailAddr().equals(contact.getEmailAddr())) {
					contact.setSelect(true);
				}
			}
		}
		contactAdapter.setContacts(allContacts);
	}

	/**
	 * Returns true only for a non-blank string made entirely of digits, e.g. "12" gives true, "1a"
	 * gives false and " " gives false; toPinyinKey uses it on the first character.
	 */
	public static boolean isNumeric(String str) {
		if (str == null || "".equals(str.trim())) {
			return false;
		}

		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	@Override
	public String getSearchText() {
		return searchLayout.getText().toString();
	}
	
	@Override
	public void clear() {
		// Resets the search bar, then rebuilds the list in its starting form.
		searchLayout.reset();
		try {
			// The adapter is detached before the header is added back, and the divider is restored
			// because showSearchHistory sets it to 0.
			contactsListView.removeHeaderView(headerView);
			contactsListView.setAdapter(null);
			contactsListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_1));
			contactsListView.addHeaderView(headerView);
			contactsListView.setAdapter(contactAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSearchTextChanged(String target) {
		// The highlight text is set first so that searchResultAdapter marks the current query.
		highlightUtil.setHighLightText(target);
		if (StringUtils.isNotEmpty(target)) {
			DailyContactBean dailyContactBean;
			if (allContacts != null) {
				List<DailyContactBean> result = new ArrayList<DailyContactBean>();
				int size = allContacts.size();
				for (int i = 0; i < size; i++) {
					dailyContactBean = allContacts.get(i);
					if ((StringUtils.isNotEmpty(dailyContactBean.getEmailAddr()) && dailyContactBean.getEmailAddr().contains(target))
							|| (StringUtils.isNotEmpty(dailyContactBean.getContactName()) && dailyContactBean.getContactName().contains(target))) {
						result.add(dailyContactBean);
					}
				}
				searchResultAdapter.setContacts(result);
				// Search results are shown without the header row.
				contactsListView.removeHeaderView(headerView);
				contactsListView.setAdapter(searchResultAdapter);
			}
		} else {
			// Empty text brings back the full list.
			clear();
		}
	}
	
	@Override
	public void showSearchHistory(List<String> historys) {
		historyAdapter.setHistory(historys);
		contactsListView.removeHeaderView(headerView);
		// History rows are drawn without dividers.
		contactsListView.setDividerHeight(0);
		contactsListView.setAdapter(historyAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 2 is the directory picker started from the header row in onClick.
			if (requestCode == 2) {
				ArrayList<String> contacts = data.getStringArrayListExtra("sendNames");
				for (int i = 0; i < contacts.size(); i++) {
					String contact = contacts.get(i);
					DailyContactBean personalContact = new DailyContactBean();
					if (!StringUtils.isEmpty(contact) && !Arrays.toString(selectedContacts.toArray()).contains(contact) && contacts.get(i).split("#", -1).length>4 && StringUtils.isNotEmpty(contacts.get(i).split("#", -1)[4])) {
						personalContact.setEmailAddr(contacts.get(i).split("#", -1)[4]);
						personalContact.setTelNum(MailConfigModel.getUserName());
						personalContact.setContactName(contacts.get(i).split("#")[0]);
						selectedContacts.add(personalContact);
					}
				}
				// Marks the list rows whose address now appears in the selection and sets the
				// button the same way updateAddButton does.
				syncSelection();
				if (selectedContacts.size()>0) {
					confirmButton.setText(String.format("添加(%d)", selectedContacts.size()));
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setText("添加");
					confirmButton.setEnabled(false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// When end() reports true the back press is consumed and the screen stays open.
		if (searchPresenter.end()) {
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId() == R.id.daily_cancle_btn) {
			if (searchPresenter.end()) {
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			finish();
		} else if (v.getId() == R.id.daily_confirm_btn) {
			if (selectedContacts.size()==0) {
				Toast.makeText(this, "请添加联系人", Toast.LENGTH_LONG).show();
			} else {
				Intent intent=new Intent();
				// The ArrayList goes in as a Serializable extra, so every bean in it must be
				// serializable at runtime.
				intent.putExtra("ContactList", selectedContacts);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (v.getId() == R.id.daily_company_ll) {
			Intent intent = new Intent(this, CallMemPickAndStartActivity.class);
			intent.putExtra("mode", 4114);
			// Request code 2 ties the picker's reply to the branch in onActivityResult.
			startActivityForResult(intent, 2);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//开始监控
        NBSTraceEngine.startTracing(DailyContactsActivity.class.getName());
		new TitleBar().setup(this);
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views; loadContacts then fills the
		// adapter that initViews already attached.
		setContentView(R.layout.activity_daily_contact);
		initViews();
		loadContacts();
		
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The search is recorded before the clicked item is checked, so ignored clicks are
		// recorded too.
		searchPresenter.record();
		final DailyContactBean dailyContactBean;
		try {
			// getItemAtPosition takes the header offset into account. An item that is not a
			// DailyContactBean makes the cast throw, and the click is then ignored.
			dailyContactBean = (DailyContactBean) parent.getItemAtPosition(position);
		} catch (Exception e) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		if (dailyContactBean == null) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		boolean isSelected=dailyContactBean.isSelect();
		// The flag is flipped on the shared bean itself, so whichever adapter shows it redraws the
		// new state.
		dailyContactBean.setSelect(!isSelected);
		if(!isSelected){
			// Skipped when the address is already in the selected list, so one address is not added
			// twice.
			if (!containsAddr(dailyContactBean.getEmailAddr())) {
				selectedContacts.add(dailyContactBean);
			}
		}else{
			// Removes every entry with this address; i-- keeps the index on the element that
			// shifts into slot i, so a list [a, b, a] loses both a's.
			for (int i = 0; i < selectedContacts.size(); i++) {
				DailyContactBean tmpConstant=selectedContacts.get(i);
				if (dailyContactBean.getEmailAddr().equals((tmpConstant.getEmailAddr()))) {
					selectedContacts.remove(i);
					i--;
				}
			}
		}
		updateAddButton();
		NBSActionInstrumentation.onItemClickExit();
	}

	/**
	 * Starts this screen for a result; on confirm the caller receives the selection under
	 * "ContactList".
	 */
	public static void start(Activity activity, int requestCode, ArrayList<String> selectedContacts) {
		Intent intent = new Intent(activity, DailyContactsActivity.class);
		intent.putStringArrayListExtra("choice", selectedContacts);
		activity.startActivityForResult(intent, requestCode);
	}

	private void bindHeaderClick() {
		headerView.findViewById(R.id.daily_company_ll).setOnClickListener(this);
	}

	/**
	 * A null address never matches.
	 */
	private boolean containsAddr(String addr) {
		for (DailyContactBean c : selectedContacts) {
			if (c != null && addr != null && addr.equals(c.getEmailAddr())) {
				return true;
			}
		}
		return false;
	}

	private void loadContacts() {
		String selfTelNum = MailConfigModel.getUserName();
		DatabaseContactService contactService = DatabaseContactService.getInstance(this);
		allContacts = contactService.queryContactlListInfo(selfTelNum);
		// Uses the natural ordering of DailyContactBean, which must implement Comparable.
		Collections.sort(allContacts);
		contactAdapter.setContacts(allContacts);
	}

	/**
	 * Builds a sort key from a string. Null or "" gives "". A string starting with a digit gets a
	 * "~" prefix, e.g. "3张" gives "~3z".
	 */
	public static String toPinyinKey(String src) {
		String pinyinKey = "";
		String pinyin;
		if (src == null || "".equals(src)) {
			return "";
		}
		char[] srcc = src.toCharArray();
		StringBuilder sb = new StringBuilder();
		// 汉语拼音格式输出类
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 输出设置：不带声调
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char anSrcc : srcc) {
			// Characters above 128 with a pinyin reading become the first letter of their first
			// reading, e.g. "张3" gives "z3". Others, including 128 itself, are copied as they are.
			if (anSrcc > 128) {
				try {
					// 取拼音首字母
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(anSrcc, format);
					if (readings == null || readings.length == 0) {
						sb.append(anSrcc);
						continue;
					}
					pinyin = readings[0];
					sb.append(pinyin.charAt(0));
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				sb.append(anSrcc);
			}
		}
		// 判断是否以数字开头
		pinyin = sb.toString();
		if (isNumeric("" + src.charAt(0))) {
			pinyin = "~" + pinyin;
		}
		pinyinKey = pinyin;
		return pinyinKey;
	}

	@Override
	public void onItemClick(Object item) {
		// A tapped history entry becomes the search text; the item must be a CharSequence.
		searchLayout.setText((CharSequence) item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These lifecycle overrides only wrap the super call in monitoring begin and end calls.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(DailyContactsActivity.class.getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(DailyContactsActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DailyContactsActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(DailyContactsActivity.class.getName());
		super.onStop();
	}
}
