/*
 * Shows up to 20 recent VoIP call records in a list and starts a call when one is tapped.
 * onCreateView inflates and caches the root view once, running findView and init and creating the
 * WeixinService. onResume then calls refreshData, which rebuilds the shared callLogs list from
 * CallVoipRecordModel and notifies the adapter. Tapping a row reads the CallLog at that position
 * and opens CallVoipDiloag in the mode given by its srcType. Separately, queryContacts and
 * MyAsyncQueryHandler query the device phone contacts and append each row as a ContactBean to
 * localContacts, and lifecycle methods report begin and end events to the NBS tracing agent.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.adapter.CalllogListAdapter;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.view.CallVoipDiloag;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
@NotProguard
public class CallLogFragment extends Fragment {

	public NBSTraceUnit _nbs_trace;

    private View rootView;
	private ListView lvCallLogs;

    private WeixinService weixinService;
	
	private CalllogListAdapter adapter;
	/**
	 * Backing list shared with the adapter created in init; refreshData clears and refills this
	 * same object, so the reference must not be replaced after init or the adapter would keep
	 * showing the old list.
	 */
	public List<CallLog> callLogs;
	
	/**
	 * Filled by MyAsyncQueryHandler.onQueryComplete with one ContactBean per phone contact row.
	 */
	public List<ContactBean> localContacts;
	
	/**
	 * Set to the fragment that last ran onCreateView; getInstance returns null until that has
	 * happened.
	 */
	private static CallLogFragment instance;

	/* 
	*  
	* 说明  : 查找XML 中的相关子控件
	*/
	private void findView() {
		lvCallLogs = (ListView) rootView.findViewById(R.id.lv_calllogs);
	}
	
	/**
	 * 获取本类 Fragment 的对象
	 */
	public static CallLogFragment getInstance(){
		return instance;
	}
	
	/**
	 * 刷新通话记录数据
	 */
	private void refreshData() {
		// Runs from onResume, after onCreateView has created callLogs, adapter and weixinService;
		// a null record list returns before the clear, so the rows already shown stay as they are.
		List<VoipContactBean> contacts = CallVoipRecordModel.getInstance().getRecords();
		if(contacts == null){
			return;
		}
		
		// 判断数据量，超过20条只取前20条记录
		if(contacts.size() > 20){
			// Copies indices 0 to 19 into a new list, so 35 records become the first 20; lists of
			// 20 or fewer pass through unchanged.
			List<VoipContactBean> contactsTemp = new ArrayList<VoipContactBean>();
			for (int i = 0; i < 20; i++) {
				contactsTemp.add(contacts.get(i));
			}
			contacts = contactsTemp;
		}
		// Clearing before the loop makes each refresh replace the rows rather than append to them.
		callLogs.clear();
		for (VoipContactBean bean : contacts) {
			String name = bean.getName();
			String numType = bean.getPhoneNum();
			// The member id is looked up from the phone number for every record, one WeixinService
			// call per row.
			String memberId = weixinService.getMemberIDByNum(numType);
			CallLog callLog = new CallLog();
			callLog.setPhone(bean.getPhoneNum());
			callLog.setTime(DateUtil.formatTime(bean.getCallTime()));
			
			// Source types 0, 1 and 2 are copied across; any other value leaves the CallLog's
			// srcType as it was when constructed.
			switch (bean.getSrcType()) {
			case 0:
				callLog.setSrcType(0);
				break;
			case 1:
				callLog.setSrcType(1);
				break;
			case 2:
				callLog.setSrcType(2);
				break;
			default:
				break;
			} 
			callLog.setMemberId(memberId);
			callLog.setName(name);
			callLogs.add(callLog);
		}
		
		// 更新适配器
		adapter.notifyDataSetChanged();
	}

	/* 
	*  
	* 说明  : 初始化逻辑
	*/
	public void init() {
		// Creates the list object the adapter is bound to; refreshData later fills it in place.
		callLogs = new ArrayList<CallLog>(0);
		adapter = new CalllogListAdapter(getActivity(), callLogs);
		lvCallLogs.setAdapter(adapter);
		
		// 给 ListView 条目绑定 点击事件
		lvCallLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, pos, this);
				// pos indexes callLogs directly, which matches because the adapter was built on
				// this same list.
				String name = callLogs.get(pos).getName();
				String phone = callLogs.get(pos).getPhone();
				
				// Types 0 and 1 start the call with only name and phone, passing the type as the
				// call mode; type 2 also resolves the member id and department from the phone
				// number through WeixinService; other types start no call.
				switch (callLogs.get(pos).getSrcType()) {
				case 0:
					CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).startCall(getActivity(), 0);
					break;
				case 1:
					CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).startCall(getActivity(), 1);
					break;
				case 2:
					String memberId = weixinService.getMemberIDByNum(phone);
					String deptId = weixinService.getMemberDeptByNum(phone);
					CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).setMemberId(memberId).setDeptPath(deptId).startCall(getActivity(), 2);
					break;
				default:
					break;
				} 
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment", container);
		// The root view is built only once per fragment object, and later calls reuse it with its
		// list and adapter intact. init runs before weixinService is created, which works because
		// weixinService is read only on a tap or in refreshData.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_calllog, null);
			// 查找XML中的相关子控件
			findView();
			// 初始化
			init();
			weixinService = new WeixinService();
		}
		
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        
		instance = this;
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment");
		return view;
	}
	
	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment");
		super.onResume();

		// Reloads the records every time the fragment resumes, so calls made while it was in the
		// background appear on return.
		refreshData();
		NBSFragmentSession.fragmentSessionResumeEnd(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(CallLogFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(CallLogFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(CallLogFragment.class.getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(CallLogFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.CallLogFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CallLogFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Inner non-static class holding a contact's name and phone numbers, so each instance needs an
	 * enclosing CallLogFragment, as in fragment.new ContactBean in the query handler; the home
	 * phone is set only through its setter.
	 */
	@NotProguard
	public class ContactBean{
		private String contactName;
		private String contactPhone;
		private String contactHomePhone;
		public ContactBean() {
			super();
		}
		
		public String getContactHomePhone() {
			return contactHomePhone;
		}
		public String getContactName() {
			return contactName;
		}
		
		public String getContactPhone() {
			return contactPhone;
		}
		public void setContactHomePhone(String contactHomePhone) {
			this.contactHomePhone = contactHomePhone;
		}
		public void setContactName(String contactName) {
			this.contactName = contactName;
		}
		public void setContactPhone(String contactPhone) {
			this.contactPhone = contactPhone;
		}
		public ContactBean(String contactName, String contactPhone) {
			super();
			this.contactName = contactName;
			this.contactPhone = contactPhone;
		}
	}
	
	
	public void queryContacts(AsyncQueryHandler asyncQueryHandler){
		// Columns 1 (display_name) and 2 (data1, the phone number for this content URI) are read
		// by position in onQueryComplete, so this order must stay in step with it.
		final String[] PHONES_PROJECTION = new String[]{"_id", "display_name", "data1", "sort_key", "contact_id", "photo_uri"};
		// Token 0 and a null cookie are handed back to onQueryComplete; rows are sorted by
		// sort_key under localized collation, ascending.
		asyncQueryHandler.startQuery(0, null,ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
	} 
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		CallLogFragment fragment;
		protected MyAsyncQueryHandler(){
			super(null);
		}
		
		@Override
		 protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			cursor.getCount();
			try {
				while(cursor.moveToNext() ) {
					// Each row becomes a ContactBean built from display name and number; an
					// exception ends the loop and is logged, keeping the contacts already added.
					ContactBean contact = fragment.new ContactBean(cursor.getString(1),cursor.getString(2)) ;
					fragment.localContacts.add(contact);
				}
			} catch (Exception e) {
				LogFileUtil.getInstance().onException(e);
			}
		 }
	}
}
