/*
 * Runs a contact picker screen that shows a list of members, a horizontal strip of the chosen ones
 * and an expandable list of the current company's top-level departments. Its input comes from a
 * static ContactsBuilder that start() stores before the activity launches; onCreate finishes at
 * once if it is missing, and onDestroy clears and drops it. The builder's flags pick single
 * choice, multi choice, group-member or pick-only behaviour. Selection changes flow between the
 * two adapters through listener fields, and local broadcasts from the contacts search screen
 * replace the selection. Confirm, cancel and entrance taps are handed to the presenter, while
 * single-choice picks run the builder's callback on a worker thread.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.presenter.ContactWithGeneralPresenter;
import com.bramero.vwechat.ui.contactwithgeneral.presenter.IContactWGpresenter;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberChangeListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IOneSelectListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class ContactWithGeneralActivity extends BaseActivity implements IContactWGeneralView, View.OnClickListener {

    private RecyclerView generalMembersView;
    private RecyclerView selectedMembersView;
    private GeneralSelectedAdapter selectedAdapter;
    private GeneralAdapter generalAdapter;
    /**
     * Static so that start() can hand the builder over before the activity exists; it is read in
     * onCreate and set back to null in onDestroy.
     */
    private static ContactsBuilder contactsBuilder;
    private Context ctx = this;
    /**
     * Bit flags copied from the builder, read only through the is...Mode helpers below.
     */
    private int mode;
    private IContactWGpresenter presenter;

    private TextView commitButton;
    private TextView chatEntrance;
    private TextView groupEntrance;
    private LinearLayout editButton;
    private RelativeLayout headLayout;
    private LoadingDialog loadingDialog;
    private TextView titleView;

    private LocalBroadcastManager broadcastManager;
    private LocalReceiver receiver;
    private IntentFilter receiverFilter;

    /**
     * Starts true to match the member list being visible when the layout is first shown.
     */
    private boolean headExpanded = true;

    private void bindClickListeners() {
        chatEntrance.setOnClickListener(this);
        groupEntrance.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * Listens for two local actions: one to close this screen, and one that carries the selection
     * made on the contacts search screen.
     */
    private void initReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.bramero.vwechat.ui.contact.ContactsActivity.back");
        receiverFilter.addAction("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
        receiver = new LocalReceiver();
        broadcastManager.registerReceiver(receiver, receiverFilter);
    }

    private void initView() {

        // onCreate has already finished the activity and returned when the builder is null, so in
        // practice this branch only copies the flags.
        if (contactsBuilder == null) {
            this.finish();
        } else {
            mode = contactsBuilder.flags;
        }

        editButton = findViewById(R.id.btn_edit);

        headLayout = findViewById(R.id.contact_head_layout);
        headLayout.setOnClickListener(this);
        generalMembersView = findViewById(R.id.general_members);

        selectedMembersView = findViewById(R.id.general_select_members);

        CommonSearchLayout searchLayout = findViewById(R.id.search_layout);

        // Both search entries open the builder's contact search with the ids picked so far; they
        // differ only in the show_voice extra.
        searchLayout.setInputListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                contactsBuilder.putExtra("ForceSeaech",true);
                contactsBuilder.putExtra("show_voice",false);
                contactsBuilder.launch(ctx,getAddedIds());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        searchLayout.setVoiceListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                contactsBuilder.putExtra("ForceSeaech",true);
                contactsBuilder.putExtra("show_voice",true);
                contactsBuilder.launch(ctx,getAddedIds());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        chatEntrance = findViewById(R.id.chat_entrance);
        groupEntrance = findViewById(R.id.group_entrance);

        // Extras are null-checked before the cast, so a missing needChat or needGroup flag leaves
        // the entrance hidden.
        if (contactsBuilder.getExtra("needChat") != null && (Boolean) contactsBuilder.getExtra("needChat")) {
            chatEntrance.setVisibility(View.VISIBLE);
        }

        if (contactsBuilder.getExtra("needGroup") != null && (Boolean) contactsBuilder.getExtra("needGroup")) {
            groupEntrance.setVisibility(View.VISIBLE);
            findViewById(R.id.startForpCompany).setVisibility(View.VISIBLE);
        }

        commitButton = findViewById(R.id.commit_Btn);

        generalAdapter = new GeneralAdapter();
        Object isEmailMode = contactsBuilder.getExtra("isEmail");
        if (isEmailMode != null) {
            generalAdapter.setEmailMode((Boolean) isEmailMode);
        }
        generalAdapter.setContactsBuilder(ContactWithGeneralActivity.contactsBuilder);
        selectedAdapter = new GeneralSelectedAdapter();

        generalMembersView.setLayoutManager(new LinearLayoutManager(this));
        generalMembersView.setNestedScrollingEnabled(false);
        selectedMembersView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        selectedMembersView.setNestedScrollingEnabled(false);

        selectedAdapter.setDeletedListener(memberDeletedListener);
        generalAdapter.setGeneralMemberChanged(memberChangeListener);

        generalMembersView.setAdapter(generalAdapter);
        generalMembersView.setFocusable(false);
        selectedMembersView.setAdapter(selectedAdapter);
        // Single choice is tested first, so a flags value with both bit 1 and bit 2 set, such as
        // 3, behaves as single choice.
        if (isSelectMode()) {
            if (isSingleChoice()) {
                //单选模式
                generalAdapter.setOneSelectListener(oneSelectListener);
                generalAdapter.setOneSelectMode(true);
                findViewById(R.id.opt).setVisibility(View.GONE);
            } else {
                // In group-member mode the builder's excluded ids are the existing members; they
                // are loaded and marked as preselected in both adapters.
                if (isGroupMemberMode()) {
                    //群成员模式
                    List<String> memberIds = new ArrayList<>();
                    memberIds.addAll(contactsBuilder.excludedIds);
                    List<WeixinInfo> members = new ArrayList<>();
                    members.addAll(new WeixinService().getGroupMemberByIds(memberIds));
                    generalAdapter.addPreselected(members);
                    selectedAdapter.setPreselected(members);
                } else {
                    //如果是多选模式
                    List<String> memberIds = new ArrayList<>();
                    memberIds.addAll(contactsBuilder.selectedIds);
                    List<WeixinInfo> members = new ArrayList<>();
                    members.addAll(new WeixinService().getGroupMemberByIds(memberIds));
                    generalAdapter.resetSelected(members);
                    selectedAdapter.replaceItems(members);
                }
            }
        } else if (isPickOnly()) {
            ContactWithGeneralActivity.contactsBuilder.launch(ctx, (List<String>) null);
            finish();
        }

        generalAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }
    @Override
    public ArrayList<String> getAddedIds() {
        ArrayList<String> addedIds = new ArrayList();
        addedIds.addAll(selectedAdapter.getSelectedIds());
        addedIds.remove(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        for (String excludedID : contactsBuilder.excludedIds) {
            addedIds.remove(excludedID);
        }
        int startSize = contactsBuilder.excludedIds.size();
        return addedIds;
    }
    ArrayList<EnterpriseInfo> enterpriseList=null;
    ArrayList<EnterpriseInfo> selectedCorps=new ArrayList<>();
    Map<EnterpriseInfo, List<BaseContactBean>> deptMap=null;
    /**
     * Builds deptMap for the enterprise whose corp id matches LoginUtil.getCorpID(). If no entry
     * matches, the map ends up empty.
     */
    public void loadEnterpriseInfo() {
        LoginUtil application = new LoginUtil();
        List<EnterpriseInfo> list=LoginUtil.parseEnterpriseInfo(null);
        enterpriseList=new ArrayList<>();
        enterpriseList.clear();
        selectedCorps.clear();
        enterpriseList.addAll(list);

        // Removes later entries whose corp id repeats an earlier one, keeping the first. Going
        // down from the end means removing at j never shifts the indices still to be visited.
        // Example: corps [a, b, a] become [a, b].
        for (int i = 0; i < enterpriseList.size() - 1; i++) {
            for (int j = enterpriseList.size() - 1; j > i; j--) {
                if (enterpriseList.get(j).getCorpId().equals(enterpriseList.get(i).getCorpId())) {
                    enterpriseList.remove(j);
                }
            }
        }

        //keep only the current company
        String currentCompanyId = LoginUtil.getCorpID();
        // Moves the matching corp into selectedCorps, then swaps it back in as the only entry of
        // enterpriseList.
        for (int i = 0; i < enterpriseList.size(); i++) {
            EnterpriseInfo corp = enterpriseList.get(i);
            if (corp.getCorpId().equals(currentCompanyId)) {
                selectedCorps.add(corp);
                enterpriseList.remove(corp);
                break;
            }
        }
        enterpriseList.clear();
        enterpriseList.addAll(selectedCorps);
        selectedCorps.clear();

        //Map each enterprise to the second entry of its members' super-department chains
        deptMap = new HashMap<>();
        for (int i = 0; i < enterpriseList.size(); i++) {
            List<BaseContactBean> addedDepts = new ArrayList<>();
            // Scans the undeduplicated list, so every membership in the same corp adds a
            // department, not just the first one kept above. From each member's super-department
            // chain it takes index 1 and skips chains shorter than two.
            for (int j = 0; j < list.size(); j++) {
                if (enterpriseList.get(i).getCorpId().equals(list.get(j).getCorpId())) {
                    List<BaseContactBean> deps = new WeixinService(ctx).getAllSuperDeptbyMemberID(list.get(j).getMemberID());
                    if (deps.size() > 1) {
                        addedDepts.add(deps.get(1));
                    }
                }
            }

            //顶层部门展示唯一
            List<BaseContactBean> uniqueDepts = new ArrayList<>();
            // Drops repeats by equals(), keeping first-seen order. Example: [d1, d2, d1] becomes
            // [d1, d2].
            for (int m = 0; m < addedDepts.size(); m++) {
                if (!uniqueDepts.contains(addedDepts.get(m))) {
                    uniqueDepts.add(addedDepts.get(m));
                }
            }
            deptMap.put(enterpriseList.get(i), uniqueDepts);
        }
    }
    /**
     * Bit 0x1 means single choice and bit 0x2 means multi choice; either one puts the screen into
     * select mode.
     */
    boolean isSelectMode() {
        return ((mode & 1) != 0) || ((mode & 2) != 0);
    }

    /**
     * Bit 0x400 makes the commit button show the number selected.
     */
    boolean isShowCount() {
        return ((mode & 0x400) != 0);
    }

    /**
     * Bit 0x10 means pick-only.
     */
    boolean isPickOnly() {
        return (mode & 0x10) != 0;
    }

    boolean isSingleChoice() {
        return ((mode & 1) != 0);
    }

    /**
     * Bit 0x40 means the single-choice callback receives initLatch instead of null.
     */
    boolean isPickCallbackMode() {
        return ((mode & 0x40) != 0);
    }

    /**
     * Bit 0x8000 means group-member mode.
     */
    boolean isGroupMemberMode() {
        return ((mode & 0x8000) != 0);
    }

    @Override
    public List<WeixinInfo> getSelectedMembers() {
        return selectedAdapter.getItems();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.chat_entrance:
                presenter.selectGroup();
                break;
            case R.id.group_entrance:
                presenter.selectChat();
                break;
            case R.id.commit_Btn:
                presenter.confirm();
                break;
            case R.id.btn_edit:{
                presenter.cancel();
            }
                break;
            // Tapping the header toggles the member list's visibility, the arrow drawable and
            // headExpanded together, so the three stay in step.
            case R.id.contact_head_layout:
                if (headExpanded) {
                    headExpanded = false;
                    findViewById(R.id.contact_arrow).setBackground(getResources().getDrawable(R.drawable.arrow_down));
                    findViewById(R.id.general_members).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contact_arrow).setBackground(getResources().getDrawable(R.drawable.arrow_up));
                    findViewById(R.id.general_members).setVisibility(View.VISIBLE);
                    headExpanded = true;
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    private ExpandableListView enterpriseListView;
    private EnterpriseListAdapter enterpriseAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ContactWithGeneralActivity.class.getName());
        setContentView(R.layout.activity_contactwithgeneral);
        // The layout is set before super.onCreate, so the base class already has the views
        // available during its own onCreate.
        super.onCreate(savedInstanceState);
        titleView=findViewById(R.id.detail_title);
        titleView.setText("选择联系人");
        // Without a builder, for example when the activity is recreated after the static field was
        // cleared, the screen closes before any view setup reads it.
        if (contactsBuilder == null) {
            this.finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        bindClickListeners();
         // The presenter is made after the adapters exist, because it reads the selection back
         // through this view.
         presenter = new ContactWithGeneralPresenter(this, this, contactsBuilder);
        initReceiver();

        loadEnterpriseInfo();
        enterpriseListView = findViewById(R.id.expandablelistview);
        // deptMap is filled by loadEnterpriseInfo just above and must be ready before this adapter
        // is created.
        enterpriseAdapter = new EnterpriseListAdapter(expandListener, deptMap, this,
                this, contactsBuilder);
        Log.e("mEnterAdapter", deptMap.toString());
        enterpriseListView.setAdapter(enterpriseAdapter);
        // Opens the first group, the current company, right away.
        enterpriseListView.expandGroup(0);

        // The list is sized to the full height of its rows; each expand and collapse below
        // measures it again because the number of visible rows changes.
        setListViewHeight(enterpriseListView);
        enterpriseListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes header taps, so the list never expands or collapses by
            // itself; only expandListener changes the groups.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        enterpriseListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int arg0) {
                setListViewHeight(enterpriseListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        enterpriseListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                setListViewHeight(enterpriseListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        LoginUtil.putIsSearchAll(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Clears every reference the builder holds and resets its flags before dropping the
        // static, so a later start() begins with a clean builder.
        super.onDestroy();
        if (contactsBuilder != null) {
        contactsBuilder.setSelectedContacts(null);
        contactsBuilder.setChatEntity(null);
        contactsBuilder.setCallback(null);
        contactsBuilder.setSelectedIds(null);
        contactsBuilder.setItemProvider(null);
        contactsBuilder.setExcludedIds(null);
        contactsBuilder.setSelectedContacts(null);
        contactsBuilder.flags = 0;
        contactsBuilder = null;
        }

        // After shutdown the executor is set to null, and oneSelectListener checks for null before
        // submitting work.
        executor.shutdown();
        executor = null;
        // The receiver was never registered when onCreate returned early, which leaves
        // broadcastManager null, so both the notify broadcast and the unregister are skipped.
        if (broadcastManager == null) {
            return;
        }
        // Tells the contacts screen that this one is closing, then stops listening.
        Intent intent = new Intent();
        intent.setAction("com.bramero.vwechat.ui.contact.ContactsActivity");
        broadcastManager.sendBroadcast(intent);
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first lets the presenter cancel, and the key is still passed to super, which runs
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMembers(List<WeixinInfo> members) {
        generalAdapter.replaceItems(members);
    }

    /**
     * Whenever a tick changes in the member list, its current selection is copied into a fresh
     * list and pushed to the strip and the count.
     */
    private IGeneralMemberChangeListener memberChangeListener = new IGeneralMemberChangeListener() {
        @Override
        public void onMemberChanged() {
            List<WeixinInfo> tem = generalAdapter.getSelectedItems();
            List<WeixinInfo> selected = new ArrayList<>();
            selected.addAll(tem);
            refreshSelected(selected);
        }
    };

    /**
     * Removing someone from the strip also unticks them in the member list, which keeps both views
     * in agreement.
     */
    private IGeneralMemberDeletedListener memberDeletedListener = new IGeneralMemberDeletedListener() {
        @Override
        public void onMemberDeleted(WeixinInfo deleted) {
            generalAdapter.removeSelected(deleted);
        }
    };

    @Override
    public ArrayList<String> getExcludedIds() {
        return selectedAdapter.getItemIds();
    }

    /**
     * With the count flag set, three selected members give the button text 确定(3).
     */
    public void refreshSelected(List<WeixinInfo> selected) {
        selectedAdapter.replaceItems(selected);
        if (isShowCount()) {
            commitButton.setText("确定("+selected.size()+")");
        }
    }

    @Override
    public void setBusy(final boolean busy) {
        // Runs on the UI thread, so worker threads can call it. The dialog is created once on
        // first use, shown only when hidden and dismissed only when showing; repeated calls with
        // the same value do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (busy && loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ContactWithGeneralActivity.this, R.style.dialogNeed, "正在加载，请稍候...");
                    }

                    if (busy && loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    } else if (!busy && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The builder must be stored before startActivity, because the new instance reads it in
     * onCreate.
     */
    public static void start(Context ctx, ContactsBuilder builder) {
        contactsBuilder = builder;
        ctx.startActivity(new Intent(ctx, ContactWithGeneralActivity.class));
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with the monitoring agent's begin and
        // end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(ContactWithGeneralActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContactWithGeneralActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContactWithGeneralActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContactWithGeneralActivity.class.getName());
        super.onStop();
    }

    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close": {
                    ContactWithGeneralActivity.this.finish();
                }
                break;
                // Receives the ids chosen on the search screen and replaces the whole current
                // selection with them. The general adapter gets its own copy of the loaded list,
                // separate from the list given to the strip.
                case "com.bramero.vwechat.ui.contact.ContactsActivity.back":
                    ArrayList<String> selected = intent.getStringArrayListExtra("selected");
                    List<WeixinInfo> members = new WeixinService(ctx).getGroupMemberByIds(selected);
                    List<WeixinInfo> toSelected = new ArrayList<>();
                    toSelected.addAll(members);
                    selectedAdapter.replaceItems(members);
                    generalAdapter.resetSelected(toSelected);
                    if (isShowCount()) {
                        commitButton.setText("确定("+members.size()+")");
                    }
                    break;
            }
        }
    }

    /**
     * Called by the enterprise adapter's own expand controls; it mirrors the state on the list and
     * then measures the height again.
     */
    private ItemExplandListener expandListener = new ItemExplandListener() {
        @Override
        public void onItemExpand(boolean explanded, int index) {
            if (explanded) {
                enterpriseListView.expandGroup(index);
                setListViewHeight(enterpriseListView);
                enterpriseAdapter.notifyDataSetChanged();
            } else {
                enterpriseListView.collapseGroup(index);
                setListViewHeight(enterpriseListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Gives the list a fixed height equal to the sum of its visible rows plus the dividers between
     * them. For an ExpandableListView, getAdapter() returns the flattened rows, so collapsed
     * children are not counted. measure(0, 0) uses unspecified width and height. Example: three
     * rows of 100px with a 2px divider give 300 + 2 * 2 = 304.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count - 1 dividers between rows; Math.max keeps the value at zero for an empty
        // list.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Worker threads for the single-choice callback, so a slow callback does not block the UI
     * thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);

    final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Starts true, so if the callback throws before returning a value, the finally block still
     * closes the screen.
     */
    private boolean pickFinished = true;

    private IOneSelectListener oneSelectListener = new IOneSelectListener() {
        @Override
        public void onOneSelected(final WeixinInfo selected) {
            final List<WeixinInfo> before = new ArrayList<>();
            before.add(selected);
            // Does nothing after onDestroy, once the executor is null, or when the builder has no
            // callback.
            if (executor != null && contactsBuilder.callback != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The latch is passed only when bit 0x40 is set; otherwise the
                            // callback gets null.
                            if (isPickCallbackMode()) {
                                pickFinished = contactsBuilder.callback.onPickResult2(before, initLatch, ContactWithGeneralActivity.this.ctx);
                            } else {
                                pickFinished = contactsBuilder.callback.onPickResult2(before, null, ContactWithGeneralActivity.this.ctx);
                            }
                        } catch (Exception e) {
                            Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                        } finally {
                            // The screen closes only when the callback reports that the pick is
                            // finished, or when it threw before its first result.
                            if (pickFinished) {
                                ((Activity) ctx).finish();
                            }
                        }
                    }
                });
            }
        }
    };

}
