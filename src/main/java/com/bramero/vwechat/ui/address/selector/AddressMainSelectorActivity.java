/*
 * Hosts a contact-picking screen that embeds WeixinSelectorAddressActivity as the only ViewPager
 * page and keeps the chosen contacts in selectedNames until the submit button acts on them.
 * Changes to the selection arrive through the Broad receiver, registered for the
 * "com.bramero.voipapp10" action. Broad adds or removes an entry, rebroadcasts the change to the
 * "com.bramero.voipapp11", "com.bramero.voipapp12" and "com.bramero.weixin" actions, and rebuilds
 * selectedItems, the avatar strip drawn by BasesAdapter. Each entry is a "#"-separated string
 * whose third field is what gets sent as toUserId or used as the chat phone. Depending on launch
 * extras, submit adds general contacts over HTTP, returns the list through setResult, opens a
 * one-to-one chat, or creates a group through GroupOp and opens it. onCreate must find every view
 * before loadContacts, which sets hasAddressData and then builds the pager, binds listeners and
 * loads any preselected names.
 */
package com.bramero.vwechat.ui.address.selector;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.ui.address.weixin.WeixinSelectorAddressActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.other.HorizontalListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录 联系人添加页面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
@NBSInstrumented
public class AddressMainSelectorActivity extends ActivityGroup {
    // Activity reference used by the anonymous listeners, the GroupOp callback and the handler,
    // where a Context is needed outside the activity's own methods.
    Context context = AddressMainSelectorActivity.this;

    // Written by MyPagerOnPageChangeListener.onPageSelected with the index of the newly shown
    // page.
    int currentPage = 0;

    /**
     * 当前展现的页面View集合
     */
    private ArrayList<View> pageViews;
    // Found in initViews, so it stays null until loadContacts runs; its pages come from pageViews
    // through MyPagerAdapter.
    private ViewPager pager;
    // initPager shows enterpriseLayout and hides both other layouts, whichever branch it takes.
    private LinearLayout noEnterpriseLayout2,enterpriseLayout,noEnterpriseLayout;
    // The three tab buttons are hidden in onCreate; submitButton starts disabled and grey and is
    // enabled by loadSelectedNames for type 2 or by Broad once selectedNames is non-empty.
    private Button privateButton, enterpriseButton, singleButton, submitButton;
    // Its visibility doubles as the search-mode flag: GONE means the search bar is open, which the
    // back key and the edit button both check.
    TextView titleView;

    // searchLayout is the open search bar; cancelLayout sends the cancel broadcast handled by this
    // activity's own receiver.
    LinearLayout cancelLayout, searchLayout;
    private LinearLayout topSearchLayout;
    private EditText searchText;
    // Filled by MyAsyncQueryHandler with space-free names, each followed by "@".
    StringBuffer nameBuffer = new StringBuffer();
    private MyAsyncQueryHandler queryHandler;
    private MessageManager messageManager;

    // Registered in onCreate and unregistered in onDestroy, so it receives only while the activity
    // exists.
    private Broad receiver;
    private IntentFilter filter;

    // True when getWeixinAdressByEnterId("1", this) returns at least one row; loadContacts must
    // set it before initPager reads it.
    private boolean hasAddressData;
    // From the "isSendCarte" extra; it makes the edit button finish directly and is passed on to
    // the chat page together with the caller's "sendNames" string.
    private boolean sendCarte;
    // From the "isAddGeneralContact" extra; it changes the title and makes submit post the
    // selection to the server instead of opening a chat.
    private boolean addGeneralContact;

    // Holds the "start" key, set to "true" in onResume and "false" in onPause.
    private ACache cache;
    // Read from the "isEmail" extra in loadSelectedNames; when true, submit returns the list with
    // result code 2.
    private boolean emailMode;
    // Hidden at start and shown or hidden by Broad case 5; clicking it broadcasts type 11 with
    // selectedId.
    private LinearLayout wholeLayout;

    // Display list for the avatar strip: after any refresh it holds either the selected entries or
    // the single placeholder "暂无", so it is never left empty.
    private List<String> selectedItems = new ArrayList<String>();
    private HorizontalListView selectedList;
    // Stays null until loadSelectedNames creates it; Broad creates one itself if it is still null.
    BasesAdapter adapter;
    // Launch extra "type"; value 2 enables the pendingNames path, and Broad reads it as listSize
    // before its own local type hides this field.
    private int type = 0;
    // Passed back unchanged in every "com.bramero.weixin" broadcast this class sends.
    private int initCount = 0 ;
    // Optional content to forward; createGroup passes it to MsgDetailActivity and compares its
    // list id with the target chat.
    private ChatEntity forwardEntity;

    // loadingDialog covers group creation and is dismissed by handler message 1; addingDialog
    // covers the general-contact request.
    LoadingDialog loadingDialog,addingDialog;
    // From the "isSingle" extra; a type 2 launch with isSingle true skips the result paths and
    // goes to createGroup.
    boolean isSingle = false;

    WeixinService weixinService = new WeixinService() ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hook paired with activityCreateEndIns at the end of onCreate.
        NBSTraceEngine.startTracing(AddressMainSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.address_seelctor_main);
        // All launch extras are read before loadContacts, because initPager and loadSelectedNames
        // depend on type, initCount and the flags.
        forwardEntity = (ChatEntity) getIntent().getParcelableExtra("forwardContent");
        sendCarte = getIntent().getBooleanExtra("isSendCarte", false);
        type = getIntent().getIntExtra("type", 0);
        isSingle = getIntent().getBooleanExtra("isSingle",false);
        initCount = getIntent().getIntExtra("initCount",0);
        // Its onQueryComplete fills nameBuffer when it receives a query result.
        queryHandler = new MyAsyncQueryHandler(getContentResolver());

        messageManager = MessageManager.getInstance(this);

        // The receiver listens on the same action that cancelLayout broadcasts, so the cancel
        // click is handled by Broad case 4.
        receiver = new Broad();
        filter = new IntentFilter("com.bramero.voipapp10");
        // From API 33 on the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        submitButton = (Button) findViewById(R.id.btn_submit);
        // Submit starts grey and disabled until a selection exists.
        submitButton.setTextColor(Color.parseColor("#BDBDBD"));
        submitButton.setEnabled(false);
        enterpriseLayout = (LinearLayout) findViewById(R.id.havaqiye);
        noEnterpriseLayout = (LinearLayout) findViewById(R.id.nohavaqiye);
        noEnterpriseLayout2 = (LinearLayout) findViewById(R.id.nohavaqiye2);
        privateButton = (Button) findViewById(R.id.private1button);
        enterpriseButton = (Button) findViewById(R.id.qiyebutton);
        // btn_edit acts as the back or close control; its click handler is set in bindListeners.
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);

        cancelLayout = (LinearLayout) findViewById(R.id.btn_cancel);
        topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
        searchText = (EditText) findViewById(R.id.search_text);

        Resources resources = getResources();
        privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
        enterpriseButton.setTextColor(resources.getColor(R.color.white));
        wholeLayout = (LinearLayout) findViewById(R.id.btn_whole);
        // Shown only after Broad case 5 reports isShow true.
        wholeLayout.setVisibility(View.GONE);
        singleButton = (Button) findViewById(R.id.private1button1);
        // All three tab buttons stay hidden; the page-change listener still restyles them.
        privateButton.setVisibility(View.GONE);
        enterpriseButton.setVisibility(View.GONE);
        singleButton.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("通讯录");
        // The general-contact mode only changes the title here; the submit handler switches on the
        // same flag.
        addGeneralContact = getIntent().getBooleanExtra("isAddGeneralContact", false);
        if (addGeneralContact) {
            titleView.setText("添加常用联系人");
        }

        // loadContacts comes last because it runs initViews, which needs the views found above and
        // binds listeners to them.
        cache = ACache.get(this);
        loadContacts();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only here, matching the single registration in onCreate.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores auto-repeated back events from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In search mode, back closes the search bar, restores the title row and clears the
            // query without leaving the screen.
            if (titleView.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.GONE);
                wholeLayout.setVisibility(View.VISIBLE);
                topSearchLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                searchText.setText("");
                return true;
            } else {
                // Outside search mode, back is consumed and only a type 10 broadcast is sent; the
                // activity does not finish itself here.
                Intent intent = new Intent("com.bramero.weixin");
                intent.putExtra("type", 10);
                intent.putExtra("initCount",  initCount);
                sendBroadcast(intent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Marks the screen as no longer in front before the superclass runs.
        cache.put("start", "false");
        super.onPause();
        // With the "isClose" extra the activity finishes whenever it leaves the foreground.
        if (getIntent().getBooleanExtra("isClose", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddressMainSelectorActivity.class.getName());
        // Marks the screen as in front again.
        cache.put("start", "true");
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    // Called once from initViews after pager is assigned. The listeners read fields such as
    // selectedNames at click time, so they see the list that loadSelectedNames assigns later.
    @SuppressLint("ShowToast")
    private void bindListeners() {

        // Opens search mode; hiding titleView is the flag that back and btn_edit later test.
        topSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                searchLayout.setVisibility(View.VISIBLE);
                wholeLayout.setVisibility(View.GONE);
                topSearchLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                searchText.requestFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard for the focused search field.
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // getCurrentFocus() may return null; the resulting exception is caught so the
                // cancel broadcast still goes out.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This action is the one Broad is registered for, so Broad case 4 answers it by
                // returning pendingNames with result code 99 and finishing.
                Intent intent = new Intent("com.bramero.voipapp10");
                intent.putExtra("type", 4);
                sendBroadcast(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The tab handlers only restyle the buttons and move the pager; they need pager to be set
        // first.
        privateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                privateButton.setBackgroundResource(R.drawable.add_1_press);
                enterpriseButton.setBackgroundResource(R.drawable.add_3_normal);
                Resources resources = getResources();
                privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
                enterpriseButton.setTextColor(resources.getColor(R.color.white));
                // 点击Button切换ViewPager
                pager.setCurrentItem(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Page index 1 exists only if more pages are added to pageViews; initPager adds at most
        // one.
        enterpriseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                privateButton.setBackgroundResource(R.drawable.add_1_normal);
                enterpriseButton.setBackgroundResource(R.drawable.add_3_press);
                Resources resources = getResources();
                privateButton.setTextColor(resources.getColor(R.color.white));
                enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
                // 点击Button切换ViewPager
                pager.setCurrentItem(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Marks the single tab pressed and returns to page 0.
        singleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                singleButton.setBackgroundResource(R.drawable.add_1_press);
                // 点击Button切换ViewPager
                pager.setCurrentItem(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Submit branches in this order: general contacts, email mode, type 2 multi-select, and
        // otherwise createGroup.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Setting it unclickable blocks repeat taps; onPostExecute or handler message 1
                // makes it clickable again.
                submitButton.setClickable(false);
                if (addGeneralContact) {
                    final StringBuilder builder = new StringBuilder();
                    // The request runs off the UI thread; builder is filled in doInBackground and
                    // read again in onPostExecute.
                    new AsyncTask<String, Integer, String>(){
                        protected String doInBackground(String... params) {

                            // Joins the third field of each entry with ";": ["A#x#111", "B#y#222"]
                            // gives "111;222", and an empty list gives "".
                            for (int i = 0; i < selectedNames.size(); i++) {
                                String name = selectedNames.get(i);
                                if (i < selectedNames.size() - 1) {
                                    builder.append(name.split("#")[2] + ";");
                                } else {
                                    builder.append(name.split("#")[2]);
                                }
                            }
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("toUserId", builder.toString());
                            // The blocking HTTP call runs here on the background thread; its
                            // string result goes to onPostExecute.
                            return HttpUtil.getInstance().requestAES(paramsMap, "5007");
                        }

                        protected void onPreExecute() {
                            // Runs on the UI thread before doInBackground, so the dialog is up
                            // while the request is in flight.
                            addingDialog = new LoadingDialog(AddressMainSelectorActivity.this,R.style.dialogNeed,"正在添加...");
                            addingDialog.show();
                            super.onPreExecute();
                        }

                        protected void onPostExecute(String result) {
                            // Clickable is restored first so the user can retry after any failure
                            // below.
                            submitButton.setClickable(true);
                            if (addingDialog != null && addingDialog.isShowing()) {
                                addingDialog.dismiss();
                            }
                            try {
                                // A null or non-JSON result makes parseObject throw or return
                                // null, and the catch below shows the server-error toast.
                                String code = JSON.parseObject(result).getString("response_code");
                                if ("0000".equals(code)) {
                                    // On code "0000" the ids are stored with commas, so "111;222"
                                    // is saved as "111,222".
                                    VWeChatApplication.getInstance().getSpUtil().addGeneralContacts(builder.toString().replace(";", ","));
                                    Toast.makeText(AddressMainSelectorActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    // Type 1006 on "com.bramero.WeixinAddressActivity" is sent
                                    // before finish.
                                    Intent intents = new Intent("com.bramero.WeixinAddressActivity");
                                    intents.putExtra("type", 1006);
                                    sendBroadcast(intents);
                                    finish();
                                } else {
                                    Toast.makeText(AddressMainSelectorActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(AddressMainSelectorActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                } else if (emailMode) {
                    // Email mode returns the raw selection with result code 2.
                    Intent it = new Intent();
                    // The cast holds because selectedNames is only ever assigned a new ArrayList
                    // or the ArrayList from getStringArrayListExtra.
                    it.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
                    setResult(2, it);
                    finish();
                } else if (type == 2 && !isSingle) {
                    String isConfer = getIntent().getStringExtra("isOmpConf");
                    // With "ompConfnew" nothing is sent or finished in this handler.
                    if (StringUtils.isNotEmpty(isConfer) && isConfer.equals("ompConfnew")) {
                        // 新建会议不在此处理
                    } else if (StringUtils.isNotEmpty(isConfer) && isConfer.equals("ompConfAddPeople")) {
                        Bundle bundle = new Bundle();
                        // With "ompConfAddPeople" the result is RESULT_OK on the intent from
                        // VoipUseUtil, and the selected entries are also passed to
                        // CallMeetingUtil.updateHeadImages.
                        Intent intent = VoipUseUtil.createIntent(context);
                        intent.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        CallMeetingUtil.getInstance().updateHeadImages(selectedNames);
                        finish();
                    } else {
                        // Any other type 2 launch returns the list with result code 4.
                        Intent it = new Intent();
                        it.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
                        setResult(4, it);
                        finish();
                    }
                } else {
                    // Disabled as well as unclickable; handler message 1 restores both if group
                    // creation ends.
                    submitButton.setEnabled(false);
                    createGroup();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 通讯录列表编辑点击事件
        findViewById(R.id.btn_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes search mode if it is open; otherwise clears the shared message
                        // and leaves, or asks another screen to close, depending on sendCarte.
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // getCurrentFocus() may return null; the catch keeps the rest of the
                            // click running.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (titleView.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.GONE);
                            wholeLayout.setVisibility(View.VISIBLE);
                            topSearchLayout.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                            searchText.setText("");
                        } else {
                            // The pending share message is cleared whenever the picker is
                            // dismissed this way.
                            VWeChatApplication.getInstance().setmShareMsg(null);
                            if (sendCarte) {
                                finish();
                            } else {
                                // Without sendCarte the close request goes out as type 10 with
                                // initCount, the same broadcast the back key sends.
                                Intent intent = new Intent("com.bramero.weixin");
                                intent.putExtra("type", 10);
                                intent.putExtra("initCount",  initCount);
                                sendBroadcast(intent);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        wholeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Sends type 11 with selectedId, the last id from Broad case 5, or "0" if none has
                // arrived.
                Intent intent = new Intent("com.bramero.weixin");
                intent.putExtra("initCount", initCount);
                intent.putExtra("type", 11);
                intent.putExtra("id", selectedId);
                sendBroadcast(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // Selected entries in "#"-separated form; loadSelectedNames may replace this list with the
    // launch list, and Broad adds to or removes from it.
    private List<String> selectedNames = new ArrayList<String>();
    // Filled only in loadSelectedNames for type 2; Broad cases 1 and 4 return it as the result.
    private List<String> pendingNames = new ArrayList<String>();
    // Maps an id from Broad case 5 to 0 when shown and -1 when hidden.
    Map<String, Object> showMap = new HashMap<String, Object>();
    // Last id received in Broad case 5; sent in the wholeLayout broadcast.
    private String selectedId = "0";

    /**
     * 初始化布局控件
     */
    private void initViews() {

        View viewCursor = new View(this);
        viewCursor.setBackgroundColor(0x00000000);

        // pager must be set before initPager gives it an adapter. bindListeners follows so the tab
        // handlers can use it, and loadSelectedNames runs last because it needs submitButton and
        // the strip list.
        pager = (ViewPager) findViewById(R.id.pager);

        initPager();
        bindListeners();

        loadSelectedNames();
    }

    /**
     * 初始化Pager布局
     */
    private void initPager() {
        // 加入内容
        if (hasAddressData) {
            // Both branches show enterpriseLayout and hide the two no-enterprise layouts; they
            // differ only in whether a page is added.
            enterpriseLayout.setVisibility(View.VISIBLE);
            noEnterpriseLayout.setVisibility(View.GONE);
            noEnterpriseLayout2.setVisibility(View.GONE);

            // A fresh list each call, so the pager never keeps pages from an earlier build.
            pageViews = new ArrayList<View>();
            // 加入内容
            Intent intent = new Intent(this, WeixinSelectorAddressActivity.class);
            // Forwards the picker's launch extras to the embedded activity so it applies the same
            // mode, type and initCount.
            intent.putExtra("isAddGeneralContact", addGeneralContact);
            intent.putExtra("isSendCarte", getIntent().getBooleanExtra("isSendCarte", false));
            intent.putExtra("listID",getIntent().getStringExtra("listID"));
            intent.putExtra("sendNames",getIntent().getStringExtra("sendNames"));
            intent.putExtra("type", type);
            intent.putExtra("initCount", initCount);
            intent.putExtra("hideGroup",getIntent().getBooleanExtra("hideGroup",false));
            intent.putExtra("isAlone",getIntent().getBooleanExtra("isAlone",false));

            // LocalActivityManager starts the embedded activity under a fixed id and returns its
            // Window; that window's decor view becomes the only page.
            Window window = getLocalActivityManager().startActivity("WeixinSelectorAddressActivity",
                            intent);
            pageViews.add(window.getDecorView());
            // Applies the push animation to this transition.
            overridePendingTransition(R.anim.push_in, R.anim.push_out);

            // With one page in pageViews the pager shows the embedded list only.
            pager.setAdapter(new MyPagerAdapter());
        } else {
            enterpriseLayout.setVisibility(View.VISIBLE);
            noEnterpriseLayout.setVisibility(View.GONE);
            noEnterpriseLayout2.setVisibility(View.GONE);

            // Without address data the page list stays empty, so the pager shows nothing.
            pageViews = new ArrayList<View>();
            pager.setAdapter(new MyPagerAdapter());
        }

        // Registered after the adapter in both branches; it only restyles the tab buttons.
        pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    private void loadSelectedNames() {
        Intent intent = getIntent();
        // emailMode is read here rather than in onCreate, so it is not set until loadContacts has
        // run.
        emailMode = intent.getBooleanExtra("isEmail", false);
        // Reads the launch key "sendName"; the results this class returns use "sendNames".
        selectedNames = intent.getStringArrayListExtra("sendName");
        // With no preselection the strip shows only the placeholder and submit stays disabled.
        if (selectedNames == null || selectedNames.isEmpty()) {
            selectedNames = new ArrayList<String>();
            selectedList = (HorizontalListView) findViewById(R.id.listviews);
            selectedItems.add("暂无");
            adapter = new BasesAdapter(this);
            selectedList.setAdapter(adapter);
        } else {

            // setPackage limits delivery to this app; the full list goes out with type 4 so the
            // listening pages can mark the same contacts.
            Intent intents = new Intent("com.bramero.voipapp11");
            intents.setPackage(getPackageName());
            intents.putExtra("type", 4);
            intents.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
            sendBroadcast(intents);

            Intent intents1 = new Intent("com.bramero.voipapp12");
            intents1.setPackage(getPackageName());
            intents1.putExtra("type", 4);
            intents1.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
            sendBroadcast(intents1);

            // For type 2 the preselection is also copied into pendingNames, submit is enabled, and
            // the weixin page receives it with type 8.
            if (type == 2) {
                selectedList = (HorizontalListView) findViewById(R.id.listviews);
                selectedItems.addAll(selectedNames);
                adapter = new BasesAdapter(this);
                selectedList.setAdapter(adapter);
                pendingNames.addAll(selectedNames);
                submitButton.setEnabled(true);
                submitButton.setTextColor(Color.parseColor("#FFFFFF"));

                Intent intent11 = new Intent("com.bramero.weixin");
                intent11.setPackage(getPackageName());
                intent11.putExtra("type", 8);
                intent11.putExtra("initCount", initCount);
                intent11.putStringArrayListExtra("sendName", (ArrayList<String>) pendingNames);
                sendBroadcast(intent11);
            } else {
                // For other types the strip shows the preselection, but submit is not enabled
                // here; Broad enables it on the next change.
                selectedList = (HorizontalListView) findViewById(R.id.listviews);
                selectedItems.addAll(selectedNames);
                adapter = new BasesAdapter(this);
                selectedList.setAdapter(adapter);
                Intent intent1 = new Intent("com.bramero.weixin");
                intent1.setPackage(getPackageName());
                intent1.putExtra("initCount", initCount);
                intent1.putExtra("type", 4);
                intent1.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
                sendBroadcast(intent1);
            }
        }
    }

    /**
     * 检查本地通讯录数据并初始化页面
     */
    public void loadContacts() {
        // The app's databases directory is created if missing, before getWeixinAdressByEnterId
        // runs.
        String dataDir = getApplicationInfo().dataDir;
        File file = new File(dataDir + "/databases");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Any row for enter id "1" marks address data present; zero rows leaves hasAddressData
        // false.
        if (weixinService.getWeixinAdressByEnterId("1", this).size() > 0) {
            hasAddressData = true;
        }

        // initViews reads hasAddressData, so this order must hold.
        initViews();
        pager.setCurrentItem(0);
    }

    /**
     * 选择通讯录联系人后创建群组
     */
    public void createGroup() {
        // str collects third fields and str1 first fields. ["A#x#111", "B#y#222"] gives str
        // "111,222,", trimmed to temp "111,222"; a single entry "A#x#111" gives temp "111" without
        // a comma.
        StringBuffer str = new StringBuffer();
        StringBuffer str1 = new StringBuffer();
        for (String it : selectedNames) {
            // With more than one entry every field gets a trailing comma; with exactly one, none
            // is added.
            if (selectedNames.size() - 1 > 0) {
                str1.append(it.split("#")[0] + ",");
                str.append(it.split("#")[2] + ",");
            } else {
                str1.append(it.split("#")[0]);
                str.append(it.split("#")[2]);
            }
        }
        String temp = str.toString();
        // Drops the trailing comma so the split below gives no empty last element.
        if (temp.endsWith(",")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        String[] selectMem = temp.split(",");

        // One member opens a one-to-one chat directly; two or more go through GroupOp.
        if (selectMem.length == 1) {
            Intent intent = new Intent(context, MsgDetailActivity.class);
            // The chat list id is derived from the member value in temp.
            String chatListID = IMUtil.getChatListId(temp);
            intent.putExtra("taskId", chatListID);
            intent.putExtra("taskName", str1.toString());
            intent.putExtra("taskPhone", temp);
            intent.putExtra("type", "1");
            intent.putExtra("isSendCarte", sendCarte);
            if (sendCarte) {
                intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
            }

            // When forwarding into the chat already open, or not forwarding at all, CLEAR_TOP with
            // isSame true reuses that chat page; forwarding elsewhere sends isSame false with no
            // flag.
            if (forwardEntity != null) {
                if (!chatListID.equals(forwardEntity.getListId())) {
                    intent.putExtra("isSame", false);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isSame", true);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSame",true);
            }

            intent.putExtra("forwardContent", forwardEntity);
            startActivity(intent);
            // finish() comes before overridePendingTransition so the push animation covers the
            // close of this activity.
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else {
            // The dialog cannot be cancelled, so it stays up until handler message 1 from the
            // GroupOp callback dismisses it.
            loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "准备开始群聊...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // 这里是创建聊天
            GroupOp.getInstance(context).createGroup(LoginUtil.getMemberID(context),temp, new GroupOp.ResultCallback() {
                // On success the dialog is closed, the group is saved locally as a type "2" list
                // entry, a group notice is sent, other screens are asked to close, and the new
                // group chat opens.
                @Override
                public void onSuccess(String response, long nextMsgId) {
                    // Goes through the handler so the dialog is dismissed and submit restored on
                    // the thread that created the handler.
                    handler.sendEmptyMessage(1);
                    String memberId = LoginUtil.getMemberID(context);
                    // The response must be TaskGroup JSON; taskId, taskName, taskMembers and
                    // createUserTel are read from it below.
                    TaskGroup taskGroup = JSON.parseObject(response,TaskGroup.class);
                    String listId = IMUtil.getGroupListId("" + taskGroup.getTaskId(), LoginUtil.getMemberID(context));

                    String memberName = taskGroup.getTaskName();
                    // The list entry uses the group name as both sender id and sender name.
                    String senderId = memberName;

                    ChatListInfo listbean = new ChatListInfo();

                    listbean.setListID(listId);
                    listbean.setLoginNum(memberId);
                    listbean.setSenderId(senderId);

                    listbean.setSenderName(memberName);
                    listbean.setReserve1(taskGroup.getTaskMembers());
                    listbean.setReserve2(taskGroup.getCreateUserTel());
                    listbean.setIsDel("false");
                    listbean.setType("2");
                    listbean.setIsType("1");
                    listbean.setIsRead("0");
                    // The list entry is saved before the chat opens, with isDel "false" and isRead
                    // "0".
                    messageManager.saveListInfos(listbean);

                    // Builds the notice recipients from the members minus the creator: taskMembers
                    // "111,222,333" with creator "111" gives "222,333".
                    StringBuilder senderBuf = new StringBuilder();
                    for (String m : taskGroup.getTaskMembers().split(",")) {
                        if (!m.equals(taskGroup.getCreateUserTel())) {
                            if (senderBuf.length() > 0) {
                                senderBuf.append(",");
                            }
                            senderBuf.append(m);
                        }
                    }
                    String senderIds = senderBuf.toString();
                    ChatManager manager = new ChatManager(context);
                    // The notice carries nextMsgId - 1: a nextMsgId of 10 sends "9".
                    manager.sendGroupNotice(4, "" + taskGroup.getTaskId(), LoginUtil.getMemberID(context),
                            senderIds, "" + (nextMsgId - 1), LoginUtil.getMemberID(context));

                    // Passes the caller's "closeId" in a type 1 broadcast on "My_Close_AboutInfo".
                    String close_id = getIntent().getStringExtra("closeId");
                    Intent intent = new Intent("My_Close_AboutInfo");
                    intent.putExtra("type", 1);
                    intent.putExtra("closeId", close_id);
                    sendBroadcast(intent);

                    // The group chat opens with type "2" and empty name and phone; taskId carries
                    // the new list id.
                    Intent intent2 = new Intent(context, MsgDetailActivity.class);
                    intent2.putExtra("taskId", listId);
                    intent2.putExtra("taskName", "");
                    intent2.putExtra("taskPhone", "");
                    intent2.putExtra("type", "2");
                    intent2.putExtra("isSendCarte", sendCarte);
                    if (sendCarte) {
                        intent2.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
                    }

                    // Same forwarding rule as the one-to-one path, compared against the new group
                    // list id.
                    if (forwardEntity != null) {
                        if (!listId.equals(forwardEntity.getListId())) {
                            intent2.putExtra("isSame", false);
                        } else {
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.putExtra("isSame", true);
                        }
                    } else {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("isSame",true);
                    }

                    intent2.putExtra("forwardContent", forwardEntity);
                    startActivity(intent2);
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                }

                // On failure the dialog is dismissed and submit restored first, then a toast is
                // queued: a network-error message for error type 1, a timeout message for 2, and a
                // generic failure message otherwise.
                @Override
                public void onError(int type, String detail) {
                    handler.sendEmptyMessage(1);
                    Message m = new Message();
                    m.what = 2;
                    if (type == 1) {
                        m.obj = "网络连接错误！";
                    } else if (type == 2) {
                        m.obj = "请求超时！";
                    }else{
                        m.obj = "创建失败！";
                    }
                    handler.sendMessage(m);
                }
            });
        }
    }

    // Created on the thread that constructs the activity, so messages sent from the GroupOp
    // callbacks are handled on that thread.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 closes the loading dialog and makes submit enabled and clickable
                // again.
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);
                    break;
                // Message 2 shows msg.obj as a toast; a null obj would show "null".
                case 2:
                    String msgstr = msg.obj + "";
                    Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    // Draws the avatar strip from selectedItems; tapping an avatar removes that contact and tells
    // the other pages.
    class BasesAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BasesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // At least 1 after any refresh, because an empty selection is shown as the placeholder
            // item.
            return selectedItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself rather than the entry string.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holders;
            View view;
            // New rows are inflated with a null parent; reused rows get their holder back from the
            // tag set at the end.
            if (convertView == null) {
                holders = new ViewHolders();
                view = inflater.inflate(R.layout.add_person_img, null);

                holders.avatar = (ImageView) view.findViewById(R.id.image_person);
            } else {
                view = convertView;
                holders = (ViewHolders) view.getTag();
            }

            // The placeholder shows the default person image instead of a contact head.
            if (selectedItems.get(position).equals("暂无")) {
                holders.avatar.setImageResource(R.drawable.person_img);
            } else {
                // Entries are "#"-separated: fields 1 and 0 go to setDefaultHead, so at least two
                // fields are needed; a fourth non-empty field is passed to loadHeadIcon.
                String[] param = selectedItems.get(position).split("#");
                DefaultHeadUtil.getInstance().setDefaultHead(param[1], param[0], holders.avatar);
                if (param.length > 3) {
                    if (StringUtils.isNotEmpty(param[3])) {
                        HeadIconLoader.getInstance().loadHeadIcon(param[3], holders.avatar);
                    }
                }
            }

            // The listener is set again on each bind so it captures the current position.
            holders.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // The placeholder cannot be removed.
                    if (selectedItems.get(position).equals("暂无")) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Removes by value, so only the first matching entry goes from each list.
                    selectedNames.remove(selectedItems.get(position));
                    selectedItems.remove(selectedItems.get(position));
                    // An emptied strip gets the placeholder back, and submit is disabled and
                    // greyed.
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        selectedItems.add("暂无");
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                    }
                    // Redraws the strip before the other pages are told of the new list.
                    adapter.notifyDataSetChanged();

                    //刷新通讯录选中状态
                    Intent intents = new Intent("com.bramero.voipapp11");
                    // The full remaining list goes out with type 4 to all three actions so each
                    // page can resync its checked state.
                    intents.setPackage(getPackageName());
                    intents.putExtra("type", 4);
                    intents.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
                    sendBroadcast(intents);

                    Intent intents1 = new Intent("com.bramero.voipapp12");
                    intents1.setPackage(getPackageName());
                    intents1.putExtra("type", 4);
                    intents1.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
                    sendBroadcast(intents1);

                    Intent intent1 = new Intent("com.bramero.weixin");
                    intent1.setPackage(getPackageName());
                    intent1.putExtra("initCount", initCount);
                    intent1.putExtra("type", 4);
                    intent1.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
                    sendBroadcast(intent1);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The holder is stored on the view so a recycled row can reuse it.
            view.setTag(holders);
            return view;
        }

        /**
         * Keeps the avatar view so recycled rows skip findViewById.
         */
        class ViewHolders {
            ImageView avatar;
        }
    }

    /**
     * 页面数据适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is whatever initPager put in pageViews: zero or one.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so identity is the match test.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        /**
         * Adds the stored view for the position to the pager at child index 0 and returns that
         * same view as the page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1), 0);
            return pageViews.get(arg1);
        }

        /**
         * Removes the stored view for the position from the pager.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager keeps no state for this adapter across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * 页面切换监听器
     */
    @NBSInstrumented
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Records the page index and, only when address data exists, restyles the tab buttons to
         * match; the buttons stay hidden either way.
         */
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentPage = position;
            if (hasAddressData) {
                if (position == 0) {
                    privateButton.setBackgroundResource(R.drawable.add_1_press);
                    enterpriseButton.setBackgroundResource(R.drawable.add_3_normal);
                    Resources resources = getResources();
                    privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
                    enterpriseButton.setTextColor(resources.getColor(R.color.white));
                } else if (position == 1) {
                    privateButton.setBackgroundResource(R.drawable.add_1_normal);
                    enterpriseButton.setBackgroundResource(R.drawable.add_3_press);
                    Resources resources = getResources();
                    privateButton.setTextColor(resources.getColor(R.color.white));
                    enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
                } else if (position == 2) {
                    privateButton.setBackgroundResource(R.drawable.add_1_normal);
                    enterpriseButton.setBackgroundResource(R.drawable.add_3_press);
                }
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        public void onPageScrollStateChanged(int statu) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    // Wraps the activity's ContentResolver; the results it receives are collected into nameBuffer.
    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Appends column 2 of every row with spaces removed and "@" after it: a value "A B" adds
         * "AB@".
         */
        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                // moveToPosition in the loop positions each row, starting at 0.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(2);
                    nameBuffer.append(name.replace(" ", "") + "@");
                }

                // The cursor is closed after all rows are read.
                cursor.close();
            }
        }
    }

    // Handles selection changes and close requests sent on the activity's registered action; only
    // types 4, 6 and 999 return before the strip refresh at the end.
    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context con, Intent in) {
            // Copies the activity's type field before the local variable named type below hides
            // it.
            int listSize = type;
            String name;
            int event;
            // From here type is the broadcast's own "type" extra, not the launch type.
            int type = in.getIntExtra("type", 0);
            switch (type) {
                // Types 0 and 2 behave the same: event 0 finishes, and any other event adds or
                // removes the given name.
                case 0:
                    event = in.getIntExtra("event", 0);
                    // finish() does not return from this method, so the strip refresh after the
                    // switch still runs.
                    if (event == 0) {
                        finish();
                    } else {
                        name = in.getStringExtra("name");
                        if (in.getIntExtra("todo", 0) == 0) {
                            selectedNames.add(name);
                            // The added name goes out with type 0 to all three actions so every
                            // page marks it.
                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 0);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 0);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 0);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        } else {
                            selectedNames.remove(name);

                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 1);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 1);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 1);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        }
                    }
                    break;
                // Type 1 differs from types 0 and 2 only on event 0, where it returns pendingNames
                // with result code 4 before finishing.
                case 1:
                    event = in.getIntExtra("event", 0);
                    if (event == 0) {
                        Intent it = new Intent();
                        it.putStringArrayListExtra("sendNames", (ArrayList<String>) pendingNames);
                        AddressMainSelectorActivity.this.setResult(4, it);
                        finish();
                    } else {
                        name = in.getStringExtra("name");
                        if (in.getIntExtra("todo", 0) == 0) {
                            selectedNames.add(name);
                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 0);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 0);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 0);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        } else {
                            selectedNames.remove(name);

                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 1);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 1);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 1);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        }
                    }
                    break;
                // Same handling as type 0.
                case 2:
                    event = in.getIntExtra("event", 0);
                    if (event == 0) {
                        finish();
                    } else {
                        name = in.getStringExtra("name");
                        if (in.getIntExtra("todo", 0) == 0) {
                            selectedNames.add(name);
                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 0);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 0);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 0);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        } else {
                            selectedNames.remove(name);

                            Intent intents = new Intent("com.bramero.voipapp11");
                            intents.setPackage(getPackageName());
                            intents.putExtra("type", 1);
                            intents.putExtra("name", name);
                            sendBroadcast(intents);

                            Intent intents1 = new Intent("com.bramero.voipapp12");
                            intents1.setPackage(getPackageName());
                            intents1.putExtra("type", 1);
                            intents1.putExtra("name", name);
                            sendBroadcast(intents1);

                            Intent intent1 = new Intent("com.bramero.weixin");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("initCount", initCount);
                            intent1.putExtra("type", 1);
                            intent1.putExtra("name", name);
                            sendBroadcast(intent1);
                        }
                    }
                    break;
                // Type 4, also sent by cancelLayout, returns pendingNames with result code 99 and
                // returns before the refresh.
                case 4:
                    Intent it = new Intent();
                    it.putStringArrayListExtra("sendNames", (ArrayList<String>) pendingNames);
                    AddressMainSelectorActivity.this.setResult(99, it);
                    finish();
                    return;
                // Type 5 records the id as selectedId and shows or hides wholeLayout according to
                // the isShow extra; the refresh below still runs.
                case 5:
                    String id = in.getStringExtra("id");
                    selectedId = id;
                    boolean isshow = in.getBooleanExtra("isShow", false);
                    if (isshow) {
                        showMap.put(id, 0);
                        wholeLayout.setVisibility(View.VISIBLE);
                    } else {
                        showMap.put(id, -1);
                        wholeLayout.setVisibility(View.GONE);
                    }
                    break;
                // Type 6 returns the sender's own "sendNames" list with result code 4 instead of
                // this activity's selection.
                case 6:
                    Intent it1 = new Intent();
                    ArrayList<String> names = in.getStringArrayListExtra("sendNames");
                    it1.putStringArrayListExtra("sendNames", names);
                    AddressMainSelectorActivity.this.setResult(4, it1);
                    finish();
                    return;
                // Type 999 only finishes, skipping the refresh.
                case 999:
                    finish();
                    return;
            }

            // Rebuilds the strip from selectedNames; any other type value reaches here with no
            // change to the selection.
            selectedItems.clear();
            List<String> pendingItems = new ArrayList<String>();
            // For a type 2 launch the strip is built from pendingItems, a copy of selectedNames.
            if (listSize == 2) {
                StringBuffer str = new StringBuffer();
                for (String da : pendingNames) {
                    str.append(da + ",");
                }
                pendingItems.addAll(selectedNames);
            }
            boolean isgroup = false;

            // An empty selection shows the placeholder and disables submit, whether or not the
            // adapter already exists.
            if (selectedNames.isEmpty()) {
                selectedItems.add("暂无");
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                } else {
                    // An adapter created here reads the same selectedItems list that was just
                    // filled.
                    adapter = new BasesAdapter(AddressMainSelectorActivity.this);
                    selectedItems.addAll(selectedNames);
                    selectedList.setAdapter(adapter);
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                }
            } else {
                // For type 2 the copy is never empty at this point, so the strip shows the
                // selected entries and submit is enabled.
                if (listSize == 2) {
                    isgroup = true;
                    if (!pendingItems.isEmpty() & isgroup) {
                        selectedItems.addAll(pendingItems);
                    } else {
                        selectedItems.add("暂无");
                    }
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }else{
                        adapter = new BasesAdapter(AddressMainSelectorActivity.this);
                        selectedList.setAdapter(adapter);
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    // Other launch types show selectedNames directly and enable submit.
                    selectedItems.addAll(selectedNames);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        adapter = new BasesAdapter(AddressMainSelectorActivity.this);
                        selectedList.setAdapter(adapter);
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Tracing hooks around the superclass restart.
        NBSAppInstrumentation.activityRestartBeginIns(AddressMainSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the activity as started to the app-state monitor before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(AddressMainSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the activity as stopped to the app-state monitor before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStopped(AddressMainSelectorActivity.class.getName());
        super.onStop();
    }
}
