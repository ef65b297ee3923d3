/*
 * Shows a contact picker, hosted inside a parent activity that owns the search box, that lets the
 * user walk down a stack of organization nodes and tick people up to a limit. Entries of type 0
 * are nodes: they are pushed on infoStack and their children loaded. Other entries toggle a
 * checkbox keyed by the string name#tel#id#avatar#email. Selection changes go out as broadcasts on
 * the com.bramero.voipapp10 action, and the Broad receiver on com.bramero.weixin keeps
 * selectedNames and selectedCount in step. Search input is debounced by a Timer that posts to the
 * handler, which then either searches or reloads the current node.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.selector.adapter.WeixinSelectorAdpter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class WeixinSelectorAddressActivity extends Activity {

    /**
     * Supplies nodes, people, search results and counts; it is created in onCreate before
     * initViews, because initViews already queries it.
     */
    WeixinService weixinService;
    /**
     * Rows currently shown, in adapter order; item clicks index into it by position, so it must be
     * the list last passed to adapter.setList.
     */
    List<WeixinInfo> weixinInfos = new ArrayList<WeixinInfo>();
    private ListView listView;
    private WeixinSelectorAdpter adapter;
    private boolean isSendCarte;//名片界面点击跳转标志
    /**
     * When true, filterVisible trims every loaded or searched list before it is shown, and the
     * search hint count subtracts the common contacts.
     */
    private boolean isAddGeneralContact;//是否增加普通人
    private EditText searchEditText;
    TimerTask timerTask;
    Timer timer;
    private LinearLayout layout;
    /**
     * Upper bound on people including initCount; onCreate replaces it from the cache, forces it to
     * 1 in isAlone mode, or takes Constant.personCount.
     */
    private int maxCount = 100;
    /**
     * Subtracted from maxCount to get how many more may be picked; every broadcast that Broad
     * receives overwrites it, with 0 when the extra is absent.
     */
    private int initCount = 0;//初始化有的人
    /**
     * Single-pick mode: caps maxCount at 1, hides the group entry, and keeps the current user in
     * lists and in the hint count.
     */
    public boolean isAlone = false;
    /**
     * Path of entered nodes; the top is the node whose children are shown.
     */
    Stack<WeixinInfo> infoStack = new Stack<WeixinInfo>();
    /**
     * Within this class only Broad writes it; the click handler compares it with maxCount -
     * initCount before allowing another tick.
     */
    public int selectedCount = 0;
    /**
     * Selected keys in the name#tel#id#avatar#email form; after most broadcasts Broad copies each
     * into adapter.checkedStates as "1".
     */
    public List<String> selectedNames = new ArrayList<String>();
    public List<String> pendingNames = new ArrayList<String>();
    private ACache aCache;
    private Broad bro;
    private IntentFilter intentFilter;
    /**
     * The handler is built on the main thread, so messages posted from the Timer thread run where
     * views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // What 1 is the debounced tick sent by MyTimetask 500 ms after the last keystroke.
            if (msg.what == 1)
            {
                // Empty text ends a search: the group entry comes back unless in single-pick mode,
                // and the list returns to the top node of infoStack.
                if (searchEditText.getText().length() == 0)
                {
                    if(isAlone){
                        layout.setVisibility(View.GONE);
                    }else{
                        layout.setVisibility(View.VISIBLE);
                    }
                    refreshCurrentList();
                }
                else
                {
                    search(searchEditText.getText().toString());
                    // A search result is followed by a type 5 broadcast with id "0" and isShow
                    // false.
                    Intent intent=new Intent("com.bramero.voipapp10");
                    intent.putExtra("type", 5);
                    intent.putExtra("id", "0");
                    intent.putExtra("isShow", false);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // The one-shot timer has fired; cancelling it ends its thread, and the next
                // keystroke makes a fresh Timer.
                if (timer != null)
                {
                    timer.cancel();
                }
                if (timerTask != null)
                {
                    timerTask.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer's own thread, so it only posts message 1 and leaves all view work to the
     * handler.
     */
    class MyTimetask extends java.util.TimerTask
    {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Set in initViews from the "type" extra, default 1, and passed on to the group selector.
     */
    private int type=0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 12345 from the group selector, which was started with request 12345, is
        // relayed as a type 6 broadcast carrying its sendNames and forwardContent.
        if(resultCode == 12345){
            if(requestCode == 12345){
                Intent intent=new Intent("com.bramero.voipapp10");
                intent.putExtra("type", 6);
                intent.putExtra("sendNames", data.getStringArrayListExtra("sendNames"));
                // String.valueOf turns a missing parcelable into the text "null" rather than a
                // null extra.
                intent.putExtra("forwardContent", String.valueOf(data.getParcelableExtra("forwardContent")));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WeixinSelectorAddressActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_list);
        aCache=ACache.get(this);
        // A null or empty cached value falls back to Constant.personCount below; for example a
        // cached "20" gives maxCount 20.
        String needCountStr = aCache.getAsString("needCountStr");
        isSendCarte = getIntent().getBooleanExtra("isSendCarte", false);
        isAddGeneralContact=getIntent().getBooleanExtra("isAddGeneralContact", false);
        isAlone=getIntent().getBooleanExtra("isAlone", false);
        // Single-pick ignores the cached limit and allows exactly one person.
        if(isAlone){
            needCountStr ="1";
        }

        initCount=getIntent().getIntExtra("initCount",0);
        if (needCountStr != null && !"".equals(needCountStr))
        {
            maxCount = new Integer(needCountStr);
        }
        else
        {
            maxCount = Constant.personCount;
        }

        bro=new Broad();
        intentFilter=new IntentFilter("com.bramero.weixin");
        // On API 33 and up the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bro,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bro,intentFilter);
        }
        // Order matters: initViews counts contacts through weixinService, initAdapter needs
        // listView from initViews, and setListeners needs layout, listView and searchEditText.
        weixinService = new WeixinService(this);
        initViews();
        initAdapter();
        setListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(bro);
    }

    @SuppressLint("ShowToast")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed: in card-sending mode it closes the screen; otherwise one press
        // clears a non-blank search and a later press moves up through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            if(isSendCarte){
                finish();
            }else{
                if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString().trim()))
                {
                    searchEditText.setText("");
                    return true;
                }
                goBack();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Clears a non-blank search first. Otherwise it pops the current node and shows the parent,
     * e.g. [company, dept] becomes [company] and the company reloads. When the pop leaves the
     * stack empty, or it was already empty, it clears the application's share message and
     * broadcasts type 4.
     */
    private void goBack()
    {
        if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString().trim()))
        {
            searchEditText.setText("");
            return;
        }
        if (!infoStack.isEmpty())
        {
            infoStack.pop();
            if (!infoStack.isEmpty())
            {
                refreshCurrentList();
                return;
            }
        }
        VWeChatApplication.getInstance().setmShareMsg(null);
        Intent intent=new Intent("com.bramero.voipapp10");
        intent.putExtra("type", 4);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * Starts with an empty list and enters the current corp's node only when its info has type 0;
     * otherwise nothing shows until the user searches.
     */
    private void initAdapter()
    {
        adapter = new WeixinSelectorAdpter(new ArrayList<WeixinInfo>(), this);
        listView.setAdapter(adapter);
        String currentUserId = LoginUtil.getCurrentCorpId(aCache);
        WeixinInfo info = weixinService.getCompanyInfo(currentUserId);

        if (info != null && info.getType() ==0)
        {
            enterCompany(info);
        }
    }

    private void setListeners()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                NBSActionInstrumentation.onItemClickEnter(arg1,arg2,this);
                // arg2 is the clicked position in weixinInfos, which matches the adapter's rows.
                WeixinInfo info = weixinInfos.get(arg2);
                if (info != null)
                {
                    // A node is entered rather than ticked.
                    if (info.getType() == 0)
                    {
                        enterCompany(info);
                    }
                    else
                    {
                        // The checkbox state comes from the clicked row's ViewHolder, not from
                        // weixinInfos.
                        WeixinSelectorAdpter.ViewHolder holder = (WeixinSelectorAdpter.ViewHolder) arg1.getTag();

                        if (!holder.checkBox.isChecked())
                        {
                            // How many more may be picked, e.g. maxCount 100 with initCount 3
                            // gives 97, so a click with selectedCount already 97 is refused.
                            int needCount = maxCount-initCount;
                            if (selectedCount >=needCount )//超过maxcount后点击事件
                            {
                                holder.checkBox.setChecked(false);
                                adapter.checkedStates.put(weixinInfos.get(arg2).getMemberName() + "#"
                                        + weixinInfos.get(arg2).getTelNum() + "#"
                                        + weixinInfos.get(arg2).getId()+ "#"
                                        + weixinInfos.get(arg2).getEmail(), "0");
                                // The warning text includes maxCount, not the remaining needCount.
                                Toast.makeText(WeixinSelectorAddressActivity.this, "\u60A8\u9009\u62E9\u7684\u4EBA\u6570\u4E0D\u80FD\u591A\u4E8E"
                                + maxCount+"\u4EBA", Toast.LENGTH_SHORT)
                                        .show();
                                NBSActionInstrumentation.onItemClickExit();
                                return;
                            }
                            // This handler never raises selectedCount itself; only Broad changes
                            // it.
                            holder.checkBox.setChecked(true);
                            holder.checkBox.setButtonDrawable(R.drawable.check_remember);
                            adapter.checkedStates.put(
                                    weixinInfos.get(arg2).getMemberName() + "#"
                                            + weixinInfos.get(arg2).getTelNum() + "#"
                                            + weixinInfos.get(arg2).getId()+ "#"
                                            + weixinInfos.get(arg2).getAvatar()+ "#"
                                            + weixinInfos.get(arg2).getEmail(), "1");
                            Intent intent = new Intent("com.bramero.voipapp10");
                            intent.putExtra("type", 0);
                            intent.putExtra("event", 1);
                            intent.putExtra("todo", 0);
                            intent.putExtra("name", weixinInfos.get(arg2).getMemberName()
                                    + "#"
                                    + weixinInfos.get(arg2).getTelNum() + "#"
                                    + weixinInfos.get(arg2).getId() + "#"
                                    + weixinInfos.get(arg2).getAvatar() + "#"
                                    + weixinInfos.get(arg2).getEmail());
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                        }
                        else
                        {
                            holder.checkBox.setChecked(false);
                            holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
                            adapter.checkedStates.put(weixinInfos.get(arg2).getMemberName() + "#"
                                    + weixinInfos.get(arg2).getTelNum() + "#"
                                    + weixinInfos.get(arg2).getId()+ "#"
                                    + weixinInfos.get(arg2).getAvatar()+ "#"
                                    + weixinInfos.get(arg2).getEmail(), "0");
                            Intent intent = new Intent("com.bramero.voipapp10");
                            intent.putExtra("type", 1);
                            intent.putExtra("event", 1);
                            intent.putExtra("todo", 1);
                            intent.putExtra("name", (weixinInfos.get(arg2)
                                    .getMemberName())
                                    + "#"
                                    + (weixinInfos.get(arg2).getTelNum()) + "#"
                                    + (weixinInfos.get(arg2).getId()) + "#"
                                    + (weixinInfos.get(arg2).getAvatar()) + "#"
                                    + (weixinInfos.get(arg2).getEmail()));

                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                        }
                    }

                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Each keystroke cancels the pending tick, so typing "abc" quickly runs one
                // search, 500 ms after the last letter.
                if (timer != null)
                {
                    timer.cancel();
                }
                if (timerTask != null)
                {
                    timerTask.cancel();
                }
                // A cancelled Timer cannot schedule again, so a new one is made every time.
                timer = new Timer();
                timerTask = new MyTimetask();
                timer.schedule(timerTask, 500);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Opens the group selector with request 12345, which onActivityResult matches when
        // relaying its result.
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                Intent intent = new Intent(WeixinSelectorAddressActivity.this, WeixinImGroupSelectorActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("isSendCarte", getIntent().getBooleanExtra("isSendCarte", false));
                intent.putExtra("listID",getIntent().getStringExtra("listID"));
                intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
                // forwardContent is read from the parent activity's intent, not this activity's.
                intent.putExtra("forwardContent", String.valueOf(getParent().getIntent().getParcelableExtra("forwardContent")));
                WeixinSelectorAddressActivity.this.startActivityForResult(intent, 12345);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initViews()
    {
        layout = (LinearLayout) findViewById(R.id.linear_group);
        type=getIntent().getIntExtra("type", 1);
        if(isAlone){
            layout.setVisibility(View.GONE);
        }else{
            layout.setVisibility(View.VISIBLE);
        }
        // This check overrides the one above: the group entry is hidden when isAlone or the
        // hideGroup extra is true.
        if(isAlone || getIntent().getBooleanExtra("hideGroup",false)){
            layout.setVisibility(View.GONE);
        }else{
            layout.setVisibility(View.VISIBLE);
        }
        // The search box belongs to the parent's layout, so this activity must run inside a
        // parent.
        searchEditText = (EditText) getParent().findViewById(R.id.search_text);
        listView = (ListView) findViewById(R.id.lv_list);
        SharePreferenceUtil spUtil=VWeChatApplication.getInstance().getSpUtil();

        // Builds the hint count. Outside single-pick one is subtracted, matching the lists that
        // leave out the current user. In add-general-contact mode the common contact ids are
        // subtracted too, but only when the string has a comma: "a,b,c" subtracts 3, a single "a"
        // subtracts 0. E.g. 51 active, not alone, "a,b,c" gives 51-1-3 = 47.
        int count=0;
        if(isAlone){
            if(!isAddGeneralContact){
                count=weixinService.getAllWeixinInfo(WeixinSelectorAddressActivity.this);
            }else{
                count=weixinService.getAllWeixinInfoRemoveUnActive(WeixinSelectorAddressActivity.this)-(spUtil.getCommonContactIds().contains(",")?spUtil.getCommonContactIds().split(",").length:0);
            }
        }else{
            if(!isAddGeneralContact){
                count=weixinService.getAllWeixinInfo(WeixinSelectorAddressActivity.this)-1;
            }else{
                count= weixinService.getAllWeixinInfoRemoveUnActive(WeixinSelectorAddressActivity.this)-1-(spUtil.getCommonContactIds().contains(",")?spUtil.getCommonContactIds().split(",").length:0);
            }

        }
        // The hint shows the computed count.
        searchEditText.setHint("\u641C\u7D22" + count + "\u4F4D\u4F01\u4E1A\u8054\u7CFB\u4EBA");

    }


    /**
     * Does nothing when no node has been entered.
     */
    protected void refreshCurrentList()
    {
        if (!infoStack.isEmpty())
        {
            loadAddressList(infoStack.peek().getId());
        }
    }

    /**
     * Pushes before loading so goBack can later pop back to the parent node.
     */
    private void enterCompany(WeixinInfo info)
    {
        infoStack.add(info);
        loadAddressList(info.getId());
    }

    private void search(String text)
    {
        // The group entry stays hidden until the search text is cleared.
        layout.setVisibility(View.GONE);
        weixinInfos.clear();
        // Single-pick and multi-pick use different search queries from the service.
        if(isAlone){
            weixinInfos = weixinService.getWeixinInfoBySearch(text, 0, 0,WeixinSelectorAddressActivity.this);
        }else{
            weixinInfos = weixinService.getWeixinInfoBySearch2(text, 0, 0,WeixinSelectorAddressActivity.this);
        }

        if(isAddGeneralContact){
            weixinInfos=filterVisible(weixinInfos);
        }

        adapter.setList(weixinInfos);
        adapter.notifyDataSetChanged();
    }

    private void loadAddressList(String entId)
    {
        weixinInfos.clear();
        // Single-pick lists include the current user; multi-pick lists leave them out.
        if(isAlone){
            weixinInfos = weixinService.getWeixinAdressByEnterId(entId,
                    WeixinSelectorAddressActivity.this);
        }else{
            weixinInfos = weixinService.getWeixinAdressByEnterIdNoCurrentUser(entId,
                    WeixinSelectorAddressActivity.this);
        }

        if(isAddGeneralContact)
        {
            weixinInfos=filterVisible(weixinInfos);

        }

        adapter.setList(weixinInfos);
        adapter.notifyDataSetChanged();
        // isShow is based on the node's unfiltered list, so it can be true even when filtering
        // left no visible rows.
        List<WeixinInfo> strings = weixinService.getWeixinAdressByEnterId(entId,
                WeixinSelectorAddressActivity.this);

        if (strings == null || strings.isEmpty())
        {
            Intent intent=new Intent("com.bramero.voipapp10");
            intent.putExtra("type", 5);
            intent.putExtra("id", entId);
            intent.putExtra("isShow", false);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }else{
            Intent intent=new Intent("com.bramero.voipapp10");
            intent.putExtra("type", 5);
            intent.putExtra("id", entId);
            intent.putExtra("isShow", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * Returns a new list. Nodes (type 0) are always kept. People are dropped when they are the
     * logged-in member, have an empty or "0" activation, or are already common contacts. Null or
     * empty input gives an empty list.
     */
    private List<WeixinInfo>filterVisible(List<WeixinInfo>list){
        List<WeixinInfo>resultList=new ArrayList<WeixinInfo>();
        if(list!=null&&list.size()>0){
            SharePreferenceUtil spUtil=VWeChatApplication.getInstance().getSpUtil();
            for(int i=0;i<list.size();i++){
                WeixinInfo t=list.get(i);
                if(t.getType()==1){
                    if(LoginUtil.getMemberID(WeixinSelectorAddressActivity.this).equals(t.getId())){
                        continue;
                    }
                    if(StringUtils.isEmpty(t.getActivation())||"0".equals(t.getActivation())||spUtil.isCommonContact(t.getId())){
                        continue;
                    }
                }
                resultList.add(t);
            }
        }
        return resultList;
    }
    /**
     * Returns the selected keys that are not people in list, e.g. selected [A,B,C] and list [A,D]
     * gives [B,C].
     */
    private List<String> excludeSelected(List<WeixinInfo> list,List<String>selectedList){
        List<String> resultList=new ArrayList<String>();
        resultList.addAll(selectedList);
        for(WeixinInfo info:list){
            // List.remove(Object) drops only the first matching key, so one duplicate would
            // remain.
            resultList.remove(info.getMemberName() + "#"
                    + info.getTelNum() + "#"
                    + info.getId()+ "#"
                    + info.getAvatar() + "#"
                    + info.getEmail());
        }
        return resultList;
    }
    /**
     * These lifecycle overrides only wrap the superclass calls with tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WeixinSelectorAddressActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WeixinSelectorAddressActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WeixinSelectorAddressActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WeixinSelectorAddressActivity.class.getName());
        super.onStop();
    }



    /**
     * Tracks selection changes announced on the com.bramero.weixin action and mirrors them into
     * the counters and the adapter's checked states.
     */
    public class Broad extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type=intent.getIntExtra("type",0);
            // Every broadcast resets initCount, whatever its type.
            initCount=intent.getIntExtra("initCount",0);
            String name = intent.getStringExtra("name");

            if(type==0){
                // Type 0 adds a key once; a repeated key leaves the count unchanged.
                if(!selectedNames.contains(name)){
                    selectedCount++;
                    selectedNames.add(name);
                }
            }else if(type==1){
                // Type 1 lowers the count and removes up to two occurrences of the key.
                selectedCount--;
                selectedNames.remove(name);
                selectedNames.remove(name);
            }else if(type==2){
                Toast.makeText(WeixinSelectorAddressActivity.this, "\u60A8\u9009\u62E9\u7684\u4EBA\u6570\u4E0D\u80FD\u591A\u4E8E"
                        + maxCount+"\u4EBA", Toast.LENGTH_SHORT)
                        .show();
            }else if(type==4){
                // Type 4 replaces the whole selection with the "sendName" list and recounts it.
                selectedNames=intent.getStringArrayListExtra("sendName");
                selectedCount=selectedNames.size();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
            if(type==8){
                // Type 8 appends the pending keys, but the count becomes the pending list's size
                // only.
                pendingNames=intent.getStringArrayListExtra("sendName");
                selectedNames.addAll(pendingNames);
                selectedCount=pendingNames.size();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
            if(type==10){
                // Type 10 navigates back and returns before the checked-state sync at the end.
                goBack();
                return;
            }
            // Type 11 selects every person under the node given by "id". Nodes are removed first,
            // and the limit is checked before anything changes.
            if(type==11){
                //全选
                String entId=intent.getStringExtra("id");
                List<WeixinInfo> infos=weixinService.getWeixinAdressByEnterId(entId,
                        WeixinSelectorAddressActivity.this);
                if(isAddGeneralContact){
                    infos=filterVisible(infos);
                }
                StringBuffer sb=new StringBuffer();
                if(infos!=null&&infos.size()>0){
                    List<WeixinInfo> deleteInfos=new ArrayList<WeixinInfo>();
                    for(WeixinInfo info:infos){
                        if(info.getType()==0){
                            deleteInfos.add(info);
                        }
                    }
                    infos.removeAll(deleteInfos);
                }

                // People in the node plus selections outside it, e.g. 5 people and selection
                // [A,B,X] with only A in the node gives 5 + 2 = 7; over maxCount - initCount the
                // request is refused.
                int resultCount=infos.size()+excludeSelected(infos,selectedNames).size();
                if(resultCount>maxCount-initCount){
                    Toast.makeText(WeixinSelectorAddressActivity.this, "\u60A8\u9009\u62E9\u7684\u4EBA\u6570\u4E0D\u80FD\u591A\u4E8E"
                            + maxCount+"\u4EBA", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                selectedCount=resultCount;
                // Joins selected keys with ';' for the containment check below.
                for(String str:selectedNames){
                    sb.append(str+";");
                }
                for(WeixinInfo info:infos){
                    String string =info.getMemberName() + "#"
                            + info.getTelNum() + "#"
                            + info.getId()+ "#"
                            + info.getAvatar() + "#"
                            + info.getEmail();
                    // Substring check against the joined selection: a key already present is
                    // neither added nor announced again.
                    if(!sb.toString().contains(string)){
                        selectedNames.add(string);
                        Intent in = new Intent("com.bramero.voipapp10");
                        in.putExtra("type", 1);
                        in.putExtra("event", 1);
                        in.putExtra("todo", 0);
                        in.putExtra("name",string);
                        in.setPackage(getPackageName());
                        sendBroadcast(in);

                    }
                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
            // All selected keys are marked "1"; keys removed from selectedNames are not reset to
            // "0" here.
            if(adapter!=null){
                for(String str:selectedNames){
                    adapter.checkedStates.put(str,"1");
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

}
