/*
 * Shows an enterprise address book as a drill-down list inside a parent activity, and it uses that
 * parent's search box. contactList holds the rows on screen, and navStack holds the path of opened
 * nodes, starting from a synthetic root with id "1". loadCorps, loadEnterprise and searchMembers
 * each replace contactList, and refreshNavigation then syncs the breadcrumb and tells the host by
 * broadcast whether the view is at the root. Common contacts are kept as comma-separated ids in
 * shared preferences; loadMembers rebuilds them locally, and GeneralContactTask then replaces them
 * with the server's list. Broadcasts, back presses and a 500 ms debounced search timer drive the
 * refreshes, and background results reach the UI thread through handler.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.adpter.ContactsAdapter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微信通讯录
 */
@SuppressLint("HandlerLeak")
@NBSInstrumented
public class WeixinAddressActivity extends Activity {

    private EditText searchEdit;

    public ListView listView;

    private ContactsAdapter adapter;

    private IntentFilter filter;
    /**
     * Registered in onCreate and unregistered in onDestroy; other components send it intents whose
     * "type" extra picks the refresh to perform.
     */
    private Broad receiver;
    /**
     * Debounce state for the search box: each text change cancels both and replaces them, so only
     * the last change within 500 ms reaches handler.
     */
    Timer timer;
    TimerTask timerTask;

    private AddressNavigationView navigationView;
    RelativeLayout totalLayout;
    LoadingDialog loadingDialog;
    /**
     * Passed to the adapter as its top contacts; loadMembers, GeneralContactTask and confirmDelete
     * change it in place and then call refreshAdapter.
     */
    private List<WeixinInfo> selectedMembers = new ArrayList<WeixinInfo>(); //常用联系人

    public class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as 0, so it reloads the hint and the current list.
            int type = intent.getIntExtra("type", 0);
            // 更新hint
            if (type == 0) {
                reloadHint();
            } else if (type == 1001) {
                // Only repaints when no rows are loaded yet but the member count is positive, e.g.
                // contactList empty and memberTotal 40.
                if (contactList.size() <= 0 && memberTotal > 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (type == 1002) {// 刷新适配器
                refreshAdapter();
            }else if(type == 1003){//刷新联系人界面
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }else if(type == 1004){//刷新常用联系人列表
                loadMembers();
                if(adapter != null){
                    adapter.loadEnterpriseInfo();
                    adapter.notifyDataSetChanged();
                }
            }
            else if (type == 1005) { // 不做处理
            } else if (type == 1006) { // 重新加载组织结构
                // Discards the navigation path and shows the corporation list again.
                loadCorps();
            } else {
                // Every other value, unknown ones included, is handled as a back press.
                handleBackPress();
            }
        }
    }

    class MyTimetask extends TimerTask {

        @Override
        public void run() {
            // The Timer runs on its own thread, so it only posts message 1; handler does the
            // search or refresh on the thread that created it.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Source of corporations, nodes, members, counts and search results; it is called directly on
     * the UI thread everywhere except in loadCountAsync.
     */
    WeixinService service = new WeixinService();
    //联系人列表
    List<WeixinInfo> contactList = new ArrayList<WeixinInfo>();
    //导航栈
    Stack<WeixinInfo> navStack = new Stack<>();
    //成员总数
    int memberTotal = 0;

    private void initViews() {

        totalLayout = (RelativeLayout) findViewById(R.id.weixin_list_total);      //整个界面
        totalLayout.requestFocus();
        // The search box belongs to the parent activity's layout, so this activity needs a parent
        // to work.
        searchEdit = (EditText) getParent().findViewById(R.id.search_text);   //搜索框
        listView = (ListView) findViewById(R.id.lv_list);//列表
        navigationView = (AddressNavigationView) findViewById(R.id.navigation);
        navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (!navStack.isEmpty()) {
                    // Tapping crumb p keeps the first p+1 nodes. The loop pops down to size p, and
                    // the last pop is the node at p, which enterInfo pushes back and reloads.
                    // Example: with [root, A, B], a tap on 1 pops B then A, re-pushes A and shows
                    // A's children. Tapping the last crumb does nothing.
                    if ((position + 1) < navStack.size()) {
                        WeixinInfo note = null;
                        while (navStack.size() > position) {
                            note = navStack.pop();
                        }
                        enterInfo(note);
                    }
                }
            }
        });
        // Fills selectedMembers and creates the adapter before reloadAll loads the first real
        // rows.
        loadMembers();
    }

    /**
     * 加载常用联系人
     */
    private void loadMembers() {
        String members = VWeChatApplication.getInstance().getSpUtil().getGeneralContacts();
        selectedMembers.clear();
        //加载人员信息
        if (!StringUtils.isEmpty(members)) {
            // Each id is resolved locally, and ids with no local record are skipped.
            String array[] = members.split(",");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    WeixinInfo info = service.getMemberInfoDetail(array[i], this);
                    if (info != null) {
                        selectedMembers.add(info);
                    }
                }
            }
        }
        refreshAdapter();
        // The stored list is shown at once and is replaced by the server's list when the task
        // finishes.
        new GeneralContactTask().execute();
    }


    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        // The adapter is created once. Later calls hand it the current list objects, which matters
        // because the loaders reassign contactList rather than refill it.
        if (adapter == null) {
            adapter = new ContactsAdapter(contactList, selectedMembers, this);
            adapter.loadEnterpriseInfo();
            listView.setAdapter(adapter);
        } else {
            adapter.setContacts(contactList);
            adapter.setTopContacts(selectedMembers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WeixinAddressActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_list_total);

        // The order matters: initViews must find listView before loadMembers builds the adapter,
        // and setupListeners needs searchEdit.
        receiver = new Broad();
        filter = new IntentFilter("com.bramero.WeixinAddressActivity");
        registerReceiver(receiver, filter);
        initViews();
        setupListeners();
        reloadAll();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    private void setupListeners() {
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Assumes ListView positions index contactList directly. Type 0 rows are tree
                // nodes to open; every other type goes to the person detail screen by id.
                WeixinInfo note = contactList.get(position);
                if (note != null) {
                    if (note.getType() == 0) {
                        enterInfo(note);
                    } else {
                        openMemberDetail(note);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        listView.setOnItemClickListener(itemClickListener);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling the previous Timer stops its thread and its pending task, so typing
                // restarts the wait. Example: keys at 0, 200 and 400 ms give one search at about
                // 900 ms.
                if (timer != null) {
                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                timer = new Timer();
                timerTask = new MyTimetask();
                timer.schedule(timerTask, 500);
            }

        };
        searchEdit.addTextChangedListener(textWatcher);
    }


    /**
     * 加载总人数
     */
    void loadCountAsync() {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Runs off the UI thread, so the hint is set through message 0. The host receives
                // type 12 when there are no members and 13 otherwise.
                memberTotal = service.getAllWeixinInfo(WeixinAddressActivity.this);
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = memberTotal;
                handler.sendMessage(msg);
                if (memberTotal == 0) {
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("type", 12);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("type", 13);
                    sendBroadcast(intent);
                }
                return null;
            }
        }.execute();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    searchEdit.setHint("搜索" + msg.arg1 + "位企业联系人");
                    break;
                case 1:
                    if (searchEdit.getText().length() == 0) {
                        refreshCurrent();
                    } else {
                        searchMembers(searchEdit.getText().toString());
                    }
                    // The one-shot task has already fired; cancelling ends the timer's thread.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 刷新导航条
     */
    private void refreshNavigation(String corpId) {
        // The synthetic root (id "1") always sits at the bottom of the stack, and
        // loadEnterprise("1") appends the fixed entries for it.
        if (navStack.isEmpty()) {
            WeixinInfo root = new WeixinInfo();
            root.setParentId("0");
            root.setId("1");
            root.setMemberName("通讯录");
            navStack.add(root);
        }
        navigationView.setWeixinNotes(navStack);
        // At the root, the common contacts are reloaded, which also starts a new server fetch, and
        // the host gets type 16. Deeper levels show the breadcrumb and send type 17 with corpId,
        // which can be "".
        if (navStack.size() <= 1) {//只有根节点时
            loadMembers();
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 16);
            sendBroadcast(intent);
        } else {
            navigationView.setVisibility(View.VISIBLE);
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 17);
            intent.putExtra("corpId", corpId);
            sendBroadcast(intent);
        }
    }

    /**
     * 修改hint
     */
    private void reloadHint() {
        String searchKey = searchEdit.getText().toString();
        if (searchKey.length() == 0) {
            refreshCurrent();
        } else {
            searchMembers(searchKey.toString());
        }
        // Unlike loadCountAsync, the count here runs on the calling thread, which for the receiver
        // is the UI thread.
        memberTotal = service.getAllWeixinInfo(this);
        searchEdit.setHint("搜索" + memberTotal + "位企业联系人");
        if (memberTotal == 0) {
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 12);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 13);
            sendBroadcast(intent);
        }
    }

    /**
     * 生成固定的联系人
     */
    private WeixinInfo createTopContactsEntry() {

        // Synthetic row of type 2 with no id. It is appended after the yellow-page row (type 3) at
        // the end of the corporation list and of the root node's list.
        WeixinInfo info = new WeixinInfo();
        info.setType(2);
        info.setMemberName(getResources().getString(R.string.top_contacts));
        return info;
    }

    /**
     * 生成固定的电子黄页
     */
    private WeixinInfo createYellowPageEntry() {
        WeixinInfo info = new WeixinInfo();
        info.setType(3);
        info.setMemberName(getResources().getString(R.string.yellow_page));
        return info;
    }

    boolean searching = false;

    private void handleBackPress() {
        if (searching) {
            searching = false;
            reloadAll();
        } else if (searchEdit.getText() != null
                && !"".equals(searchEdit.getText().toString().trim())) {
            // Clearing the text fires the TextWatcher, so the current node reloads after the 500
            // ms debounce rather than here.
            searchEdit.setText("");
        } else {
            // Pops one level and reloads the new top node. At the root, the host gets type -1 to
            // leave the address book.
            if (navStack.size() > 1) {
                navStack.pop();
                refreshCurrent();
            } else {//发送退出联系人模块的广播
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("type", -1);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * 加载所有企业节点
     */
    private void reloadAll() {
        // The count loads in the background, while the corporation list loads synchronously and
        // resets the path to the root.
        loadCountAsync();
        loadCorps();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            // Back is always consumed here; leaving is signalled to the host by the type -1
            // broadcast in handleBackPress.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void enterInfo(WeixinInfo note) {
        // Pushes before loading so that refreshNavigation sees the new depth.
        navStack.add(note);
        loadEnterprise(note.getId());
    }

    /**
     * 打开人员信息界面
     */
    private void openMemberDetail(WeixinInfo note) {
        PersonalDetailActivity.launch(this, note.getId());

    }

    private void searchMembers(String key) {
        // The breadcrumb is hidden while results are shown. adapter must already exist.
        navigationView.setVisibility(View.GONE);
        contactList.clear();
        contactList = service.getWeixinInfoBySearch(key, 0, 0, this);
        adapter.setContacts(contactList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 查询企业信息
     *
     * @param parentId
     */
    private void loadEnterprise(String parentId) {
        // corpId comes from the first row, so it stays "" when the node has no rows. For node "1"
        // the fixed entries are appended first, so that list is never empty.
        contactList.clear();
        contactList = service.getWeixinAdressByEnterId(parentId, this);
        String corpId = "";
        //添加电子黄页
        if (("1").equals(parentId)) {
            contactList.add(createYellowPageEntry());
            contactList.add(createTopContactsEntry());
        }
        if (contactList.size() > 0) {
            corpId = contactList.get(0).getCorpId();
        }
        adapter.setContacts(contactList);
        adapter.notifyDataSetChanged();
        // Scrolls to the top so a new level does not keep the previous scroll offset.
        listView.setSelection(0);
        refreshNavigation(corpId);
    }

    /**
     * 企业列表
     */
    void loadCorps() {
        // Rebuilds the top level as the corporations plus the two fixed entries. navStack is then
        // cleared so refreshNavigation re-creates only the root.
        contactList = service.getCorps(this);
        contactList.add(createYellowPageEntry());
        contactList.add(createTopContactsEntry());
        refreshAdapter();
        navStack.clear();
        refreshNavigation("");
    }

    /**
     * 删除常用联系人
     */
    public void confirmDelete(final int position) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getParent());
        ((AlertDialog.Builder) builder).setTitle("温馨提示");
        ((AlertDialog.Builder) builder).setMessage("确定删除吗?").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // position indexes selectedMembers and is read only when the user
                        // confirms.
                        final String memberId = selectedMembers.get(position).getId();
                        new AsyncTask<Void, Integer, String>() {

                            @Override
                            protected String doInBackground(Void... params) {
                                HashMap<String, String> params1 = new HashMap<String, String>();
                                params1.put("toUserId", memberId);
                                // Sends request code "5008" with the member id and returns the
                                // response text.
                                return HttpUtil.getInstance().requestAES(params1,
                                        "5008");
                            }

                            protected void onPreExecute() {
                                loadingDialog = new LoadingDialog(getParent(),
                                        R.style.dialogNeed, "正在删除...");
                                // The loading dialog is shown only if the activity is not
                                // finishing, and onPostExecute dismisses it only if it is showing.
                                if (!isFinishing()) {
                                    loadingDialog.show();
                                }
                                super.onPreExecute();
                            }

                            protected void onPostExecute(String result) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                try {
                                    com.alibaba.fastjson.JSONObject obj = JSON
                                            .parseObject(result);
                                    // Only response_code "0000" counts as success. The id is then
                                    // removed from preferences, and the list is scanned from the
                                    // end so that the last entry with that id is removed.
                                    if ("0000".equals(obj
                                            .getString("response_code"))) {
                                        Toast.makeText(getParent(), "删除成功", Toast.LENGTH_SHORT).show();
                                        VWeChatApplication.getInstance().getSpUtil().removeGeneralContactIfExists(memberId);
                                        for (int i = selectedMembers.size() - 1; i >= 0; i--) {
                                            if (memberId.equals(selectedMembers.get(i).getId())) {
                                                selectedMembers.remove(i);
                                                break;
                                            }
                                        }
                                        refreshAdapter();
                                    } else {
                                        Toast.makeText(getParent(),
                                                "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the response, such as a result
                                    // that parses to null, shows the server-error toast.
                                    Toast.makeText(getParent(),
                                            "服务器响应异常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        if (!isFinishing()) {
            builder.show();
        }

    }

    /**
     * 刷新界面
     */
    protected void refreshCurrent() {
        // An empty stack means no root has been set, so the corporation list is rebuilt. Otherwise
        // the top node is reloaded without pushing.
        if (navStack.isEmpty()) {
            loadCorps();
        } else {
            WeixinInfo info = navStack.peek();
            loadEnterprise(info.getId());
        }
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the super calls with NBS timing and state reports.
        NBSAppInstrumentation.activityRestartBeginIns(WeixinAddressActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WeixinAddressActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WeixinAddressActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WeixinAddressActivity.class.getName());
        super.onStop();
    }

    class GeneralContactTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> params1 = new HashMap<String, String>();
            // Fetches the common-contact list under code "5006" with no parameters.
            return HttpUtil.getInstance().requestAES(params1,
                    "5006");
        }

        protected void onPostExecute(String result) {
            // Empty, unparseable or non-"0000" responses leave the current list and the stored ids
            // untouched.
            if (!StringUtils.isEmpty(result)) {
                try {
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                    if (obj != null && "0000".equals(obj.getString("response_code"))) {
                        String resp = obj.getString("response_body");
                        com.alibaba.fastjson.JSONObject response_body = JSON.parseObject(resp);
                        JSONArray contactsArray = response_body.getJSONArray("contactList");
                        // Any successful response empties both the on-screen list and the saved
                        // ids. An empty server list therefore leaves no stored ids.
                        selectedMembers.clear();
                        SharePreferenceUtil spUtil = VWeChatApplication.getInstance().getSpUtil();
                        spUtil.clearGeneralContacts();//先清空，再进行添加
                        if (contactsArray != null && contactsArray.size() > 0) {
                            for (int i = 0; i < contactsArray.size(); i++) {
                                com.alibaba.fastjson.JSONObject obj1 = contactsArray.getJSONObject(i);
                                String memId = obj1.getString("memId");
                                //添加到SpUitl中
                                if (!StringUtils.isEmpty(memId)) {
                                    WeixinInfo info = service.getMemberInfoDetail(memId, WeixinAddressActivity.this);
                                    if (info != null) {
                                        selectedMembers.add(info);
                                    } else {
                                        WeixinInfo memberInfo = new WeixinInfo();
                                        memberInfo.setId(memId);
                                        memberInfo.setPartName(obj1.getString("partName"));
                                        memberInfo.setTelNum(obj1.getString("telNum"));
                                        memberInfo.setMemberName(obj1.getString("memberName"));
                                        memberInfo.setCorpId(LoginUtil.getCorpID());
                                        selectedMembers.add(memberInfo);
                                    }
                                    spUtil.addGeneralContact(memId);
                                }
                            }
                        }
                        refreshAdapter();
                    }
                } catch (Exception e) {
                    // Errors are only logged; the list and preferences keep whatever state they
                    // had reached.
                    e.printStackTrace();
                }
            }
        }
    }

}
