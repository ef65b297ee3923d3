/*
 * Shows the people already chosen for a work-circle post, lets the user uncheck and remove some or
 * pick again from the contacts picker, and hands the final list back to the caller. The list
 * travels as strings of the form name#tel#id## in the "sendName" intent extra, and refreshList
 * turns each one into a WeixinInfo row by looking up its id. selectedInfos is the adapter's own
 * list, so it is rebuilt in place rather than replaced. The "from" extra sets the title and
 * whether the picker callback applies the remind rules (no self, at most 10). Leaving by the back
 * key, the back button or a successful delete goes through returnResult, which sends sendNames
 * back under "sendNames" and finishes.
 */
package com.bramero.vwechat.ui.im.workCircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.workCircle.adapter.SelPersonPreListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@NBSInstrumented
public class SelPersonPreActivity extends Activity
{
	private TextView titleText, countText;

	private LinearLayout backLayout;

	private ListView personListView;

	private LinearLayout addLayout;

	private Button deleteButton;

	/**
	 * Chosen people as name#tel#id## strings, where index 2 of split("#") is the member id; this
	 * is the list returnResult sends back.
	 */
	private ArrayList<String> sendNames;

	private SelPersonPreListAdapter listAdapter;

	/**
	 * Rows shown in the list, rebuilt from sendNames; it is the same list object the adapter
	 * holds, so it is cleared and refilled, never reassigned.
	 */
	private List<WeixinInfo> selectedInfos;

	private WeixinService weixinService;

	/**
	 * True only when opened with from 2; then CreatePickMemberCallback.onPick caps the picks at 10
	 * and refuses the logged-in member.
	 */
	private boolean remindMode = false;

	@Override
	protected void onCreate(Bundle arg0)
	{
		NBSTraceEngine.startTracing(SelPersonPreActivity.class.getName());
		super.onCreate(arg0);
		setContentView(R.layout.activity_sel_person_pre);
		// Views must be bound first, because initData sets the title text and the list adapter on
		// them.
		setupViews();
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back finishes with the current selection returned; returning false leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnResult();

		}

		return false;
	}

	/**
	 * Keeps the entries whose rows are still checked and drops the unchecked ones, even though the
	 * local list is named deleteList. count is the number removed: with 5 entries and 3 still
	 * checked, count is 5 - 3 = 2. When count is 0 nothing was unchecked, so the list is left as
	 * it is and the screen stays open. Otherwise the kept entries replace sendNames, the rows are
	 * rebuilt, and the result is returned.
	 */
	private void applySelection()
	{

		List<WeixinInfo> deleteInfos = new ArrayList<>();

		for (WeixinInfo weixinInfo : selectedInfos)
		{
			if (weixinInfo.getCheckBox())
			{
				deleteInfos.add(weixinInfo);
			}

		}

		ArrayList<String> deleteList = new ArrayList<>();

		for (WeixinInfo weixinInfo : deleteInfos)
		{

			for (String string : sendNames)
			{
				// An entry matches when its id field equals the row's id.
				if (string.split("#")[2].equals(weixinInfo.getId()))
				{
					deleteList.add(string);
				}

			}

		}
		int count = sendNames.size() - deleteList.size();

		countText.setText(count + "");

		if (count == 0)
		{
			return;
		}
		sendNames = deleteList;

		refreshList();

		returnResult();

	}

	private void bindListeners()
	{

		personListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
				toggleItem(arg2);
				NBSActionInstrumentation.onItemClickExit();
			}

		});

		addLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);

				// Ids of the rows already listed go to the picker as preselected, so it opens with
				// the current choice; unchecked rows are included too.
				ArrayList<String> selectedIds = new ArrayList<>();

				for (WeixinInfo info : selectedInfos)
				{
					selectedIds.add(info.getId());

				}

				// Picker options are set by flag numbers and extras in the form ContactsBuilder
				// takes, with a limit of 10 and the corp id as search keyword; the result comes
				// back through CreatePickMemberCallback.
				new ContactsBuilder().addFlags(2)
						.addFlags(16)
						.addFlags(32)
						.setPlaceholder("search_history_work")
						.putExtra("mLimit", 10)
						.addFlags(4096)
						.putExtra("needGroup", true)
						.setSearchKeyword(LoginUtil.getCorpID())
						.setSelectedIds(selectedIds)
						.setCallback(new CreatePickMemberCallback())
						.setItemProvider(new ContactsItemProviderImpl()
						{
							@Override
							public ContactItem provideContactItem(WeixinInfo info, PickMode pickMode)
							{
								ContactItem item = new ContactItem(info, pickMode);
								if (info.getId().equals(LoginUtil.getMemberID()))
								{

									// 不能包括自己
									item.setDisNeedSelf(true);

								}
								return item;

							}

						})
						.start(SelPersonPreActivity.this);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				applySelection();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 返回事件
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				returnResult();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

	}

	private void bindViews()
	{

		personListView = (ListView) findViewById(R.id.lv_list);
		addLayout = (LinearLayout) findViewById(R.id.ll_add);

		deleteButton = (Button) findViewById(R.id.btn_del);

		addLayout = (LinearLayout) findViewById(R.id.ll_add);

		countText = (TextView) findViewById(R.id.tv_count);

		titleText = (TextView) findViewById(R.id.tv_title);

		backLayout = (LinearLayout) findViewById(R.id.btn_back);

	}

	private void initData()
	{

		// from 1 gives the visibility title and from 2 the reminder title with remindMode on. A
		// value of 0 or a missing extra returns before any list, service or adapter is created.
		// Any other value builds the list with the layout's own title and remindMode false.
		int from = getIntent().getIntExtra("from", 0);

		if (from == 0)
		{
			return;
		}
		else if (from == 1)
		{
			titleText.setText("谁可以看");
			remindMode = false;
		}
		else if (from == 2)
		{
			titleText.setText("提醒谁看");
			remindMode = true;
		}

		sendNames = new ArrayList<>();

		// A missing extra leaves sendNames null, and the screen gets no adapter.
		sendNames = getIntent().getStringArrayListExtra("sendName");

		if (sendNames == null)
		{
			return;
		}

		selectedInfos = new ArrayList<>();

		weixinService = new WeixinService();

		// The adapter is given selectedInfos itself, so refreshList only has to call
		// notifyDataSetChanged after refilling it.
		listAdapter = new SelPersonPreListAdapter(selectedInfos, this);

		personListView.setAdapter(listAdapter);

		refreshList();

	}

	private void setupViews()
	{
		new TitleBar().init(this);

		bindViews();

		bindListeners();

	}

	/**
	 * Rebuilds the rows from sendNames by looking up each member by the id at index 2: for
	 * "A#100#m7##", split drops the trailing empty parts and gives A, 100, m7, so m7 is looked up.
	 * Every row comes back checked, so the unchecked count resets to 0. It needs weixinService and
	 * listAdapter, which initData creates.
	 */
	private void refreshList()
	{

		selectedInfos.clear();

		for (String sendString : sendNames)
		{
			String[] sendStrings = sendString.split("#");

			WeixinInfo info = weixinService.getMemberInfo(sendStrings[2], SelPersonPreActivity.this);

			info.setCheckBox(true);

			selectedInfos.add(info);

		}

		countText.setText("0");

		listAdapter.notifyDataSetChanged();

	}

	/**
	 * Flips the tapped row's check state, then shows how many rows are unchecked, which is how
	 * many applySelection would remove.
	 */
	private void toggleItem(int withItme)
	{

		boolean ischeckBox = selectedInfos.get(withItme).getCheckBox();

		if (ischeckBox)
		{
			selectedInfos.get(withItme).setCheckBox(false);
		}
		else
		{

			selectedInfos.get(withItme).setCheckBox(true);

		}

		listAdapter.notifyDataSetChanged();

		int count = 0;

		for (WeixinInfo weixinInfo : selectedInfos)
		{
			if (!weixinInfo.getCheckBox())
			{
				count++;
			}

		}

		countText.setText(count + "");
	}

	/**
	 * The current sendNames is always returned with RESULT_OK, whether or not anything changed.
	 */
	private void returnResult()
	{
		Intent intent = new Intent();

		intent.putStringArrayListExtra("sendNames", sendNames);

		setResult(RESULT_OK, intent);

		finish();

	}

	/**
	 * The lifecycle overrides only wrap the super call with NBS instrumentation hooks.
	 */
	@Override
	public void onRestart()
	{
		NBSAppInstrumentation.activityRestartBeginIns(SelPersonPreActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume()
	{
		NBSAppInstrumentation.activityResumeBeginIns(SelPersonPreActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart()
	{
		NBSApplicationStateMonitor.getInstance().activityStarted(SelPersonPreActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(SelPersonPreActivity.class.getName());
		super.onStop();
	}

	/**
	 * Receives the contacts picker's answers: onPick is asked about each single pick, and
	 * onPickResult gets the final list.
	 */
	private class CreatePickMemberCallback extends ContactCallback.ContactCallbackImpl
	{
		@Override
		public boolean onPick(WeixinInfo info, List<WeixinInfo> selectedValues)
		{

			if (!remindMode)
			{

				return true;
			}

			// selectedValues holds the picks so far, so with 9 already chosen the next pick is
			// allowed, and with 10 it is refused with a toast. Under the cap, the logged-in member
			// is still refused.
			if (selectedValues == null || selectedValues.size() <= 9)
			{

				return !info.getId().equals(LoginUtil.getMemberID(null));
			}
			Toast.makeText(SelPersonPreActivity.this, "最多提醒10人", Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean onPickResult(List<WeixinInfo> pickedList, CountDownLatch latch)
		{
			// A null or empty result keeps the current list. Otherwise the picks replace
			// sendNames, in the same name#tel#id## form refreshList reads, and duplicates are
			// skipped.
			if (pickedList != null && pickedList.size() > 0)
			{

				sendNames.clear();

				String content;
				for (WeixinInfo weixinInfo : pickedList)
				{

					content = weixinInfo.getMemberName() + "#" + weixinInfo.getTelNum() + "#" + weixinInfo.getId() + "#"
							+ "#";
					if (!sendNames.contains(content))
					{
						sendNames.add(content);
					}

				}

				// refreshList changes views, so it is posted to the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						refreshList();
					}
				});

			}

			// The latch is counted down on every path, including an empty result, so whatever
			// waits on it is released.
			latch.countDown();

			return true;
		}

		@Override
		public boolean onGroupClick()
		{
			return true;
		}

	}

}
