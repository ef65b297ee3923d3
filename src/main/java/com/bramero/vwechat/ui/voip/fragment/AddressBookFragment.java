/*
 * Dial-screen address book fragment that shows two RecyclerViews: a collapsible list of frequent
 * contacts and an expandable list of departments. A VoipAddressBookView subclass, fed by an
 * AddressBookPresenter, pushes contacts, departments and expand/collapse state into the
 * FastItemAdapters, posting each update to the UI thread. A tap on a frequent contact arrives as
 * an EventBus Integer event while the fragment is started. A tap on a department opens a contact
 * picker for its employees. Both paths post the chosen WeixinInfo to a Handler that opens the call
 * dialog, and the lifecycle overrides wrap their super calls in performance-tracing session calls.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.AddressBookPresenter;
import com.bramero.vwechat.ui.contact.AddressDeptItem;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.CallVoipDiloag;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 拨号界面的 通讯录
 */
@NBSInstrumented
public class AddressBookFragment extends Fragment implements View.OnClickListener {
    private RecyclerView topList;
    private FastItemAdapter<CommonContactItem> contactAdapter;
    private RecyclerView enterpriseList;
    private FastItemAdapter<AddressDeptItem> deptAdapter;
    private View arrowView;
    private VoipAddressBookView addressBookView;

    /**
     * Every message sent here must carry a WeixinInfo in obj, because handleMessage casts it
     * without a check; the Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showCallDialog((WeixinInfo) msg.obj);
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the header layout uses this listener; tapping it runs the overridden onClear, which
        // shows or hides the frequent-contact list.
        switch (v.getId()) {
            case R.id.contact_head_layout:
                addressBookView.onClear();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Subscribe
    @NotProguard
    public void onContactItemClick(Integer position) {
        // 0x40 marks a click on a frequent contact; the bits from 8 up are the item position
        if ((position & 0x40) != 0) {
            // Shifts the flag bits out to recover the position, e.g. 0x340 becomes 3.
            position >>= 8;
            // Events whose decoded position lies beyond the current frequent-contact list are
            // dropped instead of reaching getAdapterItem.
            if (position < contactAdapter.getAdapterItemCount()) {
                CommonContactItem item = contactAdapter.getAdapterItem(position);
                if (item != null) {
                    sendContactMessage(item, position);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment", container);
        View view = inflater.inflate(R.layout.activity_voip_company, null);
        topList = (RecyclerView) view.findViewById(R.id.contact_top);
        // Item animations are turned off on both lists, so setNewList, expand and collapse redraw
        // rows without animating them.
        topList.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        topList.setLayoutManager(manager);
        topList.addItemDecoration(ContactsBuilder.createDivider(getActivity()));
        topList.setNestedScrollingEnabled(false);
        enterpriseList = (RecyclerView) view.findViewById(R.id.enterprise_list);
        enterpriseList.setItemAnimator(null);
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        enterpriseList.setLayoutManager(manager1);
        enterpriseList.setNestedScrollingEnabled(false);
        arrowView = view.findViewById(R.id.contact_arrow);
        View headLayout = view.findViewById(R.id.contact_head_layout);
        headLayout.setOnClickListener(this);
        // initAdapters needs both RecyclerViews found above. It must run before
        // initAddressBookView, because the presenter callbacks started there write into the
        // adapters.
        initAdapters();
        initAddressBookView();
        NBSFragmentSession.fragmentOnCreateViewEnd(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment");
        return view;
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment");
        super.onStart();
        // Registered after super.onStart and unregistered in onStop, so contact-click events are
        // delivered only while the fragment is started.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initAddressBookView() {
        addressBookView = new VoipAddressBookView(getActivity()) {
            @Override
            public void onClear() {
                super.onClear();
                // With no frequent contacts the header tap does nothing. Otherwise it flips the
                // list between shown and hidden and sets the arrow to match: down when hidden, up
                // when shown.
                if (contactAdapter.getAdapterItemCount() <= 0) return;
                if (topList.getVisibility() == View.VISIBLE) {
                    topList.setVisibility(View.GONE);
                    arrowView.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    topList.setVisibility(View.VISIBLE);
                    arrowView.setBackgroundResource(R.drawable.arrow_up);
                }
            }

            @Override
            public void showContacts(final List<CommonContactItem> list) {
                // Returns early once the fragment has no activity, because runOnUiThread below
                // needs one.
                if(AddressBookFragment.this.getActivity()==null){
                    return;
                }
                try{
                    super.showContacts(list);
                    // Adapter and view changes are posted to the activity's UI thread, where
                    // RecyclerView adapters have to be changed.
                    AddressBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list hides the frequent-contact list, points the
                            // arrow down and clears old items, which also makes later header taps
                            // do nothing in onClear.
                            if (Nulls.isEmpty(list)) {
                                arrowView.setBackgroundResource(R.drawable.arrow_down);
                                if (topList != null) {
                                    topList.setVisibility(View.GONE);
                                }
                                if(contactAdapter!=null){
                                    contactAdapter.clear();
                                }
                            } else {
                                contactAdapter.setNewList(list);
                            }
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void showDepts(final List<AddressDeptItem> depts) {
                if(AddressBookFragment.this.getActivity()==null){
                    return;
                }
                super.showDepts(depts);
                AddressBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deptAdapter.setNewList(depts);
                    }
                });
            }

            @Override
            public void setLoading(final int position, final boolean expand) {
                super.setLoading(position, expand);
                AddressBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty department list ignores the request; otherwise the department
                        // at position is expanded or collapsed.
                        if (deptAdapter.getAdapterItemCount() <= 0) return;
                        if (expand) {
                            deptAdapter.expand(position, true);
                        } else {
                            deptAdapter.collapse(position, true);
                        }
                    }
                });
            }
        };
        // refreshAddressBook and loadContactList(true) report their results back through the
        // overrides above.
        AddressBookPresenter presenter = new AddressBookPresenter(addressBookView);
        presenter.refreshAddressBook();
        presenter.loadContactList(true);
    }

    private void initAdapters() {
        // Each adapter is created and attached only once per fragment instance.
        if (deptAdapter == null) {
            deptAdapter = new FastItemAdapter<>();
            deptAdapter.withOnClickListener(new FastAdapter.OnClickListener<AddressDeptItem>() {
                @Override
                public boolean onClick(View v, IAdapter<AddressDeptItem> adapter, final AddressDeptItem item, final int position) {
                    pickDeptEmployees(item, position);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            enterpriseList.setAdapter(deptAdapter);
        }
        if (contactAdapter == null) {
            contactAdapter = new FastItemAdapter<>();
            topList.setAdapter(contactAdapter);
        }
    }

    private void sendContactMessage(CommonContactItem item, int position) {
        // Uses what 0 with the contact's data as obj, which handleMessage then casts to
        // WeixinInfo.
        Message message = handler.obtainMessage(0, item.data);
        message.sendToTarget();
    }

    private void showCallDialog(WeixinInfo info) {
        // Passes the contact's name, phone and id to the dialog before startCall.
        CallVoipDiloag.newInstance()
                .setDisplayName(info.getMemberName())
                .setPhone(info.getTelNum())
                .setMemberId(info.getId())
                .startCall(getActivity(), 2);
    }

    private void pickDeptEmployees(DeptItem item, int position) {
        // A department with no employees opens no picker.
        if (item.employeeQuantity == 0) return;
        new ContactsBuilder()
                .addFlags(1)
                .addFlags(16)
                .addFlags(32)
                .setSearchKeyword(item.data.getId())
                .setCallback(new ContactCallback.ContactCallbackImpl(){
                    @Override
                    public boolean onPickResult(List<WeixinInfo> list, CountDownLatch latch) {
                        if (list!=null && !list.isEmpty()){
                            // Only the first picked person is used, and the call dialog is posted
                            // half a second later instead of being opened inside the callback.
                            handler.sendMessageDelayed(handler.obtainMessage(0, list.get(0)), 500);
                        }
                        // The superclass result is returned unchanged, so its own handling of the
                        // list and latch still applies.
                        return super.onPickResult(list, latch);
                    }
                })
                .start(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AddressBookFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AddressBookFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AddressBookFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AddressBookFragment.class.getName(), "com.bramero.vwechat.ui.voip.fragment.AddressBookFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AddressBookFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
