/*
 * Runs a business-call screen that pairs a tab bar of three contact fragments with a numeric dial
 * pad whose input drives a T9 search. Typed digits are stored in searchKey and posted to
 * searchHandler, which calls updateSearchResults once typing pauses for 800 ms. That method
 * queries recent calls, local contacts and unit contacts, flattens them into resultItems under
 * section titles and binds them to the result list. The shared resultItems list is then read by
 * item clicks, the keyboard show/hide listener and the back handling. Tapping a result, or
 * pressing call on the pad, opens a call dialog with a call type of 0, 1 or 2 chosen from the
 * entry's source, and lifecycle methods wrap their super calls with tracing hooks.
 */
package com.bramero.vwechat.ui.voip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.addressbook.bean.ContactBeanTemp;
import com.bramero.vwechat.addressbook.bean.LocalContactOp;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.adapter.T9ListAdapter;
import com.bramero.vwechat.ui.voip.fragment.AddressBookFragment;
import com.bramero.vwechat.ui.voip.fragment.CallLogFragment;
import com.bramero.vwechat.ui.voip.fragment.LocalContactFragment;
import com.bramero.vwechat.ui.voip.search.view.VoipSearchActivity;
import com.bramero.vwechat.ui.voip.vo.T9CallLog;
import com.bramero.vwechat.ui.voip.vo.T9LocalContact;
import com.bramero.vwechat.ui.voip.vo.T9ResultItem;
import com.bramero.vwechat.ui.voip.vo.T9Title;
import com.bramero.vwechat.ui.voip.vo.T9VwtContact;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.bramero.vwechat.view.CustomPhoneNumKeyBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 商务电话
 */
@NBSInstrumented
public class VoipMainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView toolbarTitle;
    /**
     * Default instances used on a fresh start; when state is restored, onCreate replaces all three
     * with the fragments found by tag, so the fields refer to the attached fragments rather than
     * new unattached ones.
     */
    private CallLogFragment callLogFragment = new CallLogFragment();
    private LocalContactFragment localContactFragment = new LocalContactFragment();
    private AddressBookFragment addressBookFragment = new AddressBookFragment();
    private View toolbarLeft;
    private CustomPhoneNumKeyBoard keyboard;
    private TextView configHidden;
    private TextView toolbarRight;
    private ListView t9ResultList;
    /**
     * Latest dial-pad text, written on each change and read later by searchHandler, so a delayed
     * search uses whatever was typed last rather than the text at the moment the message was
     * posted.
     */
    private String searchKey;
    /**
     * Message code used both to cancel and to re-post the pending search; it only has to match
     * between removeMessages and sendEmptyMessageDelayed.
     */
    private final int searchMessageId = 10001;
    /**
     * Flat list of section titles and hits in display order; click positions index straight into
     * it, so it must stay in step with the adapter bound to t9ResultList.
     */
    private ArrayList<T9ResultItem> resultItems = new ArrayList<>();
    private T9ListAdapter t9Adapter;
    private WeixinService weixinService;
    private RadioGroup topLabelGroup ;

    /**
     * 解析需要高亮的位置信息
     *
     * @param positionStr 需要高亮的位置信息
     * @return 解析后的位置信息
     */
    private ArrayList<Integer> parseHighPositions(String positionStr) {
        // A null input gives null rather than an empty list, so items whose source carries no
        // match data end up with null high positions.
        if (positionStr == null){
            return null ;
        }
       return  parseDashedIntegers(positionStr) ;
    }
    /**
     * 解析-分割的数字
     *
     * @param result 需要解析的字符串
     */
    private ArrayList<Integer>parseDashedIntegers(String result) {
        // Empty input also gives null. For example "0-2-3" yields [0, 2, 3], and because
        // StringTokenizer skips empty tokens, "1--4" yields [1, 4]. A non-numeric token makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        if (result == null || result.length() == 0)
            return null;
        ArrayList<Integer> keys = new ArrayList<Integer>();
        StringTokenizer st = new StringTokenizer(result, "-");
        while (st.hasMoreTokens()) {
            int key = Integer.parseInt(st.nextToken());
            keys.add(key);
        }
       return keys ;
    }

    //更新T9搜索结果
    private void updateSearchResults(String t9Num) {
        // The list is cleared first so hits from the previous key never mix with the new ones,
        // including on the early-return path below.
        resultItems.clear();
        // A search needs at least two digits: null or a one-digit key such as "5" notifies any
        // existing adapter of the cleared data and hides the list, while "52" goes on to query.
        if (t9Num == null || (t9Num !=null && t9Num.length()<=1)){
            if (t9Adapter!=null){
                t9Adapter.notifyDataSetChanged();
            }
            t9ResultList.setVisibility(View.GONE);
            return;
        }
        t9ResultList.setVisibility(View.VISIBLE);
        //查询最近通话记录
        List<VoipContactBean> recentCalls = CallVoipRecordModel.getInstance().searchContacts(this, t9Num);
        //查询本地联系人
        ArrayList<ContactBeanTemp> localContacts = LocalContactOp.getInstance(this).getLocalContactsBySearch(t9Num);
        //查询员工表
        List<WeixinInfo> vwtContacts = new WeixinService().getWeixinInfoByT9(t9Num );

        // Sections are appended in a fixed order (recent calls, then local contacts, then unit
        // contacts), and each is led by a TITLE item and added only when its query returned
        // something.
        if (recentCalls != null && recentCalls.size() > 0) {
            T9Title title = new T9Title();
            title.setTitle("最近通话");
            title.setItemType(T9ResultItem.ItemType.TITLE);
            resultItems.add(title);
            for (VoipContactBean bean : recentCalls) {
                T9CallLog callLog = new T9CallLog();
                callLog.setPhone(bean.getPhoneNum());
                callLog.setTime(DateUtil.formatTime(bean.getCallTime()));
                String name = null;
                // srcType 1 and 2 keep the stored name and 0 uses a fixed unknown label; any other
                // value leaves srcType unset on the item and the name null.
                switch (bean.getSrcType()) {
                    case 1:
                        callLog.setSrcType(1);
                        name = bean.getName();
                        break;
                    case 2:
                        callLog.setSrcType(2);
                        name = bean.getName();
                        break;
                    case 0:
                        callLog.setSrcType(0);
                        name = "未知";
                }
                String phone = bean.getPhoneNum();
                // The member id is looked up by phone number for every call-log hit, so each
                // recent call costs one extra lookup during the search.
                String memberId = weixinService.getMemberIDByNum(phone);
                callLog.setMemberId(memberId);
                callLog.setName(name);
                //保存高亮位置和T9搜索关键字
                callLog.setHighPositions(parseHighPositions(bean.getHighPositions()));
                callLog.setT9Num(t9Num);
                // The spell for call logs is computed here from the chosen name, while the other
                // two sections take a spell already held by their source objects.
                callLog.setSpell(ToPinYin.toPinyin(name));
                callLog.setItemType(T9ResultItem.ItemType.CALLLOG);
                resultItems.add(callLog);
            }
        }
        if (localContacts != null && localContacts.size() > 0) {
            T9Title title = new T9Title();
            title.setTitle("本地联系人");
            title.setItemType(T9ResultItem.ItemType.TITLE);
            resultItems.add(title);

            for (ContactBeanTemp localContact : localContacts) {
                T9LocalContact contact = new T9LocalContact();
                String spell = localContact.getSpell();
                contact.setMemberId(localContact.getId());
                contact.setName(localContact.getName());
                contact.setPhone(localContact.getNumber());
                contact.setSpell(spell);
                contact.setPhotoUrl(localContact.getIcon());
                contact.setHighPositions(parseHighPositions(localContact.getResultIndex()));
                contact.setT9Num(t9Num);
                contact.setItemType(T9ResultItem.ItemType.LOCAL);
                resultItems.add(contact);
            }
        }

        if (vwtContacts != null && vwtContacts.size() > 0) {
            T9Title title = new T9Title();
            title.setTitle("单位联系人");
            title.setItemType(T9ResultItem.ItemType.TITLE);
            resultItems.add(title);

            for (WeixinInfo contactAttr : vwtContacts) {

                T9VwtContact contact = new T9VwtContact();
                String spell = contactAttr.getSpell();
                contact.setPhone(contactAttr.getTelNum());
                contact.setName(contactAttr.getMemberName());
                contact.setMemberId(contactAttr.getId());
                contact.setDept(contactAttr.getPartName());
                contact.setSpell(spell);
                contact.setAvatar(contactAttr.getAvatar());
                //匹配位置用于高亮显示
                contact.setHighPositions(parseHighPositions(contactAttr.getReserveField3()));
                contact.setT9Num(t9Num);
                contact.setItemType(T9ResultItem.ItemType.VWT);
                resultItems.add(contact);
            }

        }

        // With every query empty the list is hidden again; otherwise a new adapter is built over
        // resultItems and set on each search instead of reusing the old one.
        if (resultItems.size() == 0) {
            t9ResultList.setVisibility(View.GONE);
        } else {
            t9Adapter = new T9ListAdapter(this, resultItems);
            t9ResultList.setAdapter(t9Adapter);
        }
    }

    /**
     * Must run before setListener and any other use of the view fields, which stay null until
     * assigned here; it also places the search icon on the right side of the toolbar's right text.
     */
    private void findViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title) ;
        configHidden = (TextView) findViewById(R.id.tv_config_hidden);
        toolbarRight = (TextView) findViewById(R.id.toolbar_right);
        toolbarLeft = findViewById(R.id.toolbar_left);
        keyboard = (CustomPhoneNumKeyBoard) findViewById(R.id.keyboard);
        toolbarRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon, 0);
        topLabelGroup = (RadioGroup) findViewById(R.id.top_lable);
        t9ResultList = (ListView) findViewById(R.id.lv_t9_results);
    }

    private void initView() {
        findViews() ;
        setListener() ;
        // The listener is registered before check, so checking the call-log tab fires
        // onCheckedChanged and shows the call-log fragment on start; swapping the two lines would
        // leave all three fragments hidden.
        topLabelGroup.setOnCheckedChangeListener(this);
        topLabelGroup.check(R.id.call_log);

        keyboard.reset();
        t9ResultList.setVisibility(View.GONE);
    }

    private void setListener() {
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With results showing, the left button first dismisses the list and clears the
                // dialed number; only when the list is already hidden does it close the screen.
                if (t9ResultList.getVisibility() == View.VISIBLE) {
                    t9ResultList.setVisibility(View.GONE);
                    keyboard.setCallNum("");
                } else {
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keyboard.setOnCallListener(new CustomPhoneNumKeyBoard.OnCallListener() {
            @Override
            public void onCall(String phone) {
                // Null or empty input is ignored; otherwise a type-0 call with an empty display
                // name is started and the pad input cleared afterwards.
                if (phone != null && phone.length() > 0) {
                    CallVoipDiloag.newInstance().setDisplayName("").setPhone(phone).startCall(VoipMainActivity.this, 0);
                    keyboard.clearInput();
                }
            }
        });

        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                VoipSearchActivity.start(VoipMainActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keyboard.addOnKeyBoardShowStatusListener(new CustomPhoneNumKeyBoard.OnKeyBoardShowStatusListener() {
            @Override
            public void open() {
                // Open and close apply the same rule: the list is visible exactly when resultItems
                // holds entries, so toggling the pad never reveals an empty list or hides live
                // results.
                if (resultItems.size() == 0) {
                    t9ResultList.setVisibility(View.GONE);
                } else {
                    t9ResultList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void close() {
                if (resultItems.size() == 0) {
                    t9ResultList.setVisibility(View.GONE);
                } else {
                    t9ResultList.setVisibility(View.VISIBLE);
                }
            }
        });

        keyboard.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchKey = s.toString();
                // Each keystroke cancels the pending search and schedules a new one 800 ms later,
                // so typing "1", "3", "8" quickly runs a single search for "138" after the last
                // key.
                searchHandler.removeMessages(searchMessageId);
                searchHandler.sendEmptyMessageDelayed(searchMessageId, 800);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        t9ResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The item's type picks both the cast and the call type: call logs reuse their
                // srcType, local contacts call with type 1, and unit contacts call with type 2
                // plus their member id. Title rows match no case, so clicking them does nothing.
                switch (resultItems.get(position).getItemType()) {
                    case CALLLOG:
                        T9CallLog callLog = (T9CallLog) resultItems.get(position);
                        String name = callLog.getName();
                        String phone = callLog.getPhone();
                        switch (callLog.getSrcType()) {
                            case 0:
                                CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).startCall(VoipMainActivity.this, 0);
                                break;
                            case 1:
                                CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).startCall(VoipMainActivity.this, 1);
                                break;
                            case 2:
                                // For type-2 call logs, the member id and department path are
                                // looked up again by phone at click time rather than taken from
                                // the item built during the search.
                                String memberId = weixinService.getMemberIDByNum(phone);
                                String deptPath = weixinService.getMemberDeptByNum(phone);
                                CallVoipDiloag.newInstance().setDisplayName(name).setPhone(phone).setMemberId(memberId).setDeptPath(deptPath).startCall(VoipMainActivity.this, 2);
                                break;
                        }
                        break;
                    case LOCAL:
                        T9LocalContact localContact = (T9LocalContact) resultItems.get(position);
                        CallVoipDiloag.newInstance().setDisplayName(localContact.getName()).setPhone(localContact.getPhone()).startCall(VoipMainActivity.this, 1);
                        break;
                    case VWT:
                        T9VwtContact vwtContact = (T9VwtContact) resultItems.get(position);
                        CallVoipDiloag.newInstance().setDisplayName(vwtContact.getName()).setPhone(vwtContact.getPhone()).setMemberId(vwtContact.getMemberId()).startCall(VoipMainActivity.this, 2);
                        break;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Exactly one fragment is shown per tab; each transaction explicitly hides the other two,
        // since all three sit in the same container.
        switch (checkedId) {
            case R.id.call_log:
                setTitleText(getString(R.string.call_num));
                getSupportFragmentManager()
                        .beginTransaction()
                        .show(callLogFragment)
                        .hide(localContactFragment)
                        .hide(addressBookFragment)
                        .commit();
                break;
            case R.id.local:
                setTitleText(getString(R.string.local_contact));
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(callLogFragment)
                        .show(localContactFragment)
                        .hide(addressBookFragment)
                        .commit();
                break;
            case R.id.company:
                setTitleText(getString(R.string.employer));
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(callLogFragment)
                        .hide(localContactFragment)
                        .show(addressBookFragment)
                        .commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoipMainActivity.class.getName()); //监控开始
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_main);
        LoginUtil.putIsSearchAll(true);
        //初始化本地联系人
        LocalContactOp.getInstance(this).initLocalContacts();
        // Assigned before initView enables the search and click paths, both of which call into
        // weixinService.
        weixinService = new WeixinService();
        TitleBar titleBar = new TitleBar();
        titleBar.init(this);
        // On a fresh start, all three fragments are added to one container under fixed tags and
        // hidden; on recreation the framework has already restored them, so they are looked up by
        // those same tags instead of being added again as duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.contact, callLogFragment, "callLog")
                    .add(R.id.contact, localContactFragment, "localContact")
                    .add(R.id.contact, addressBookFragment, "addressBook")
                    .hide(callLogFragment)
                    .hide(localContactFragment)
                    .hide(addressBookFragment)
                    .commit();
        } else {
            callLogFragment = (CallLogFragment) getSupportFragmentManager().findFragmentByTag("callLog");
            localContactFragment = (LocalContactFragment) getSupportFragmentManager().findFragmentByTag("localContact");
            addressBookFragment = (AddressBookFragment) getSupportFragmentManager().findFragmentByTag("addressBook");
        }
        // Runs after the fragment setup so the default tab selection inside initView shows a
        // fragment that has already been added.
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    //按键控制
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While results are shown, any key press hides them and clears the number and returns
        // without calling the superclass handler; otherwise the key takes the default path.
        if (t9ResultList.getVisibility() == View.VISIBLE) {
            t9ResultList.setVisibility(View.GONE);
            keyboard.setCallNum("");
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoipMainActivity.class.getName()); //监控开始
        super.onResume();
        configHidden.requestFocus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void setTitleText(String title) {
        toolbarTitle.setText("商务电话");
    }

    /**
     * Created on the activity's thread, so updateSearchResults runs there and can touch views
     * directly; it reads searchKey when the message fires, not when it was sent.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateSearchResults(searchKey);
        }
    };

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoipMainActivity.class.getName()); //监控开始
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the app-state monitor before the matching super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(VoipMainActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoipMainActivity.class.getName());
        super.onStop();
    }
}
