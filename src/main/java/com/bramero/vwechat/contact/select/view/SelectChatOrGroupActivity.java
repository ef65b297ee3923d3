/*
 * Lets the user pick a group (model 1, the default) or a chat (any other model) and then either
 * opens it or drills into its members. The static contactsBuilder must be set by start() before
 * onCreate, which reads its flags, preselected ids and callback without a null check. When the
 * callback's onGroupClick is true, a tap opens SelectMembersActivity with request code 514, and
 * its returned id list is merged with the builder's preselected ids to fill the bottom bar's
 * members. Confirm passes those members to the callback on a worker thread, and back broadcasts
 * selectedIds locally.
 */
package com.bramero.vwechat.contact.select.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.select.presenter.ISelectCahtOrGroupPresenter;
import com.bramero.vwechat.contact.select.presenter.SelectChatOrGroupPresenter;
import com.bramero.vwechat.contact.speech.SpeechInputDialog;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the presenter's view, receiving showGroups and showChatList, and as its own click,
 * item-click and search-text listener.
 */
public class SelectChatOrGroupActivity extends BaseActivity implements ISelectChatOrGroupActivity, OnItemClick, View.OnClickListener, TextWatcher {
    private TextView leftButton;
    private RecyclerView groupsList;
    private LinearLayout bottomLayout;//添加成员
    private RecyclerView selectedMembersList;
    private TextView confirmButton; //添加成员确定
    private RelativeLayout searchBackground;
    private EditText searchInput;
    private TextView cancelSearch;
    private SelecteGroupAdapter groupAdapter;
    private SelecteChatAdapter chatAdapter;
    private BottomSelectedAdapter bottomAdapter;
    WeixinService weixinService;
    private SpeechInputDialog speechDialog = new SpeechInputDialog();
    /**
     * Ids picked in this screen; it starts from the "idList" extra and is replaced by the list
     * returned from SelectMembersActivity.
     */
    private List<String> selectedIds;
    /**
     * Ids preselected by the builder; they are listed first in the bottom bar and sent as "ids1".
     */
    private List<String> initialIds;
    private TextView titleView;
    /**
     * Resolved contacts shown in the bottom bar and handed to the callback on confirm; null until
     * refreshSelected runs with non-null selectedIds.
     */
    private List<WeixinInfo> members;
    private ISelectCahtOrGroupPresenter presenter;

    /**
     * 1 selects group mode and any other value chat mode; onCreate overwrites it from the "model"
     * extra.
     */
    private int model = 1;

    /**
     * Static so start() can hand the builder to an instance that does not exist yet.
     */
    private static ContactsBuilder contactsBuilder;

    private boolean isSingle = false;
    /**
     * Bit set copied from the builder: bit 1 single select, bit 2 multi-select, bit 0x40 latch.
     */
    private int flags;
    private boolean hyFlag, emailFlag;
    private int limit;
    /**
     * Mirror of the 0x40 flag bit, forwarded to SelectMembersActivity as "isLatch".
     */
    private Boolean latch;

    /**
     * The cast works because selectedIds comes from intent extras or the returned bundle as an
     * ArrayList; the broadcast goes out before finish().
     */
    private void sendSelectedResult() {
        Intent broadcast = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
        broadcast.putStringArrayListExtra("selected", (ArrayList) selectedIds);
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(broadcast);
        finish();
    }

    /**
     * An option is copied only when the builder holds it, so a missing key leaves hyFlag and
     * emailFlag false and limit 0.
     */
    private void loadBuilderOptions() {
        if (contactsBuilder == null)
            return;

        if (contactsBuilder.getExtra("isHY") != null) {
            hyFlag = (boolean) contactsBuilder.getExtra("isHY");
        }

        if (contactsBuilder.getExtra("mLimit") != null) {
            limit = (Integer) contactsBuilder.getExtra("mLimit");
        }

        if (contactsBuilder.getExtra("isEmail") != null) {
            emailFlag = (boolean) contactsBuilder.getExtra("isEmail");
        }
    }

    /**
     * The horizontal manager replaces the vertical one set in initView; bottomAdapter is created
     * only here, so it stays null when the bar is hidden.
     */
    private void setupBottomBar() {
        selectedMembersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomAdapter = new BottomSelectedAdapter();
        bottomAdapter.setDeletedListener(new GeneralMemberDeletedListener());
        selectedMembersList.setAdapter(bottomAdapter);
        refreshSelected();
    }

    /**
     * Chat mode hides the search box and attaches no text watcher, so searching applies only to
     * groups.
     */
    private void setupChatMode() {
        setTitle2("选择群聊");
        searchBackground.setVisibility(View.GONE);
        chatAdapter = new SelecteChatAdapter();
        groupsList.setAdapter(chatAdapter);
        chatAdapter.setOnItemClickListener(this);
        presenter.loadChatList();
    }

    /**
     * The watcher is attached before clearSearch, so the empty text set there already triggers a
     * search for "" before loadGroups runs.
     */
    private void setupGroupMode() {
        setTitle2("选择群组");
        groupAdapter = new SelecteGroupAdapter();
        groupsList.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(this);
        cancelSearch.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnClickListener(this);
        clearSearch();
        presenter.loadGroups();
    }

    /**
     * Shows the cancel-search button, as a tap on the search box does, before the speech dialog
     * starts listening.
     */
    private void startVoiceInput() {
        cancelSearch.setVisibility(View.VISIBLE);
        speechDialog.startListening(this, false);
    }

    /**
     * The presenter must exist before setupGroupMode or setupChatMode, since both call it, and
     * every view they touch is found first.
     */
    private void initView() {
        weixinService = new WeixinService(this);
        presenter = new SelectChatOrGroupPresenter(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_selected_bottom);
        groupsList = (RecyclerView) findViewById(R.id.groups);
        groupsList.setLayoutManager(new LinearLayoutManager(this));
        selectedMembersList = (RecyclerView) findViewById(R.id.selected_members);
        selectedMembersList.setLayoutManager(new LinearLayoutManager(this));
        titleView = (TextView) findViewById(R.id.tv_at_select_toolbar_title);
        leftButton = (TextView) findViewById(R.id.tv_at_toolbar_left);
        leftButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        searchBackground = (RelativeLayout) findViewById(R.id.search_background);
        searchInput = (EditText) findViewById(R.id.search);
        cancelSearch = (TextView) findViewById(R.id.cancel_search);
        if (model == 1) {
            setupGroupMode();
        } else {
            setupChatMode();
        }
        confirmButton.setOnClickListener(this);
        findViewById(R.id.search_voice).setOnClickListener(this);
        // The bottom bar appears only when the callback wants group clicks and the multi-select
        // bit is set; otherwise refreshSelected is never called from here.
        if (contactsBuilder.callback.onGroupClick() && isMultiSelect()) {
            bottomLayout.setVisibility(View.VISIBLE);
            setupBottomBar();
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Setting empty text fires the watcher, so the group list is searched again with an empty
     * query; the cancel button is then hidden.
     */
    public void clearSearch() {
        searchInput.setText("");
        searchInput.setEnabled(false);
        searchInput.setEnabled(true);
        cancelSearch.setVisibility(View.GONE);
    }

    /**
     * Example: flags 3 makes both isSingleSelect and isMultiSelect true; flags 0x40 makes only
     * isLatchEnabled true.
     */
    boolean isMultiSelect() {
        return 0 != (flags & 2);
    }

    boolean isSingleSelect() {
        return 0 != (flags & 1);
    }

    boolean isLatchEnabled() {
        return 0 != (flags & 0x40);
    }

    /**
     * Shows initial ids first, then the newly picked ids, in the bottom bar. Initial ids are
     * removed from selectedIds first so a member picked again is not listed twice. If selectedIds
     * is null, nothing changes and members keeps its previous value, which may be null.
     */
    public void refreshSelected() {
        if (null != selectedIds) {
            if (null != initialIds) {
                // remove initial selected ids
                selectedIds.removeAll(initialIds);
            }
            // Example: initialIds [a] and selectedIds [a, b] leave selectedIds as [b], members
            // lists a then b, and bottomAdapter receives [a] as the initial ids.
            members = weixinService.getGroupMemberByIds(initialIds);
            members.addAll(weixinService.getGroupMemberByIds(selectedIds));
            bottomAdapter.setSelectedIds(initialIds);
            bottomAdapter.setItems(members);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit sends the whole current query to the presenter, not just the changed part.
        presenter.searchGroups(s.toString());
    }

    @Override
    public void showGroups(List<GroupBean> datas) {
        // A null result is ignored and the current list stays shown.
        if (datas == null) return;
        groupAdapter.setData(datas);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 514 is the request code onItemClick uses for SelectMembersActivity; only in multi-select
        // is the returned "idList" from the "data" bundle taken, and any exception is caught and
        // printed.
        if (requestCode == 514) {
            try {
                if (isMultiSelect()) {
                    Bundle b = data.getBundleExtra("data");
                    selectedIds.clear();
                    selectedIds = b.getStringArrayList("idList");
                    refreshSelected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The selection is broadcast and the activity finished before the normal back handling
        // runs.
        sendSelectedResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_at_toolbar_left:
                sendSelectedResult();
                break;
            case R.id.cancel_search:
                clearSearch();
                break;
            case R.id.search:
                cancelSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.search_voice:
                startVoiceInput();
                break;
            case R.id.btn_confirm:
                // The local copy pins the list the runnable hands over, even if refreshSelected
                // later reassigns the field.
                final List<WeixinInfo> members = this.members;
                // The one-count latch goes to the callback with the members and context; this
                // method never waits on it.
                final CountDownLatch latch = new CountDownLatch(1);
                // A new pool is made per confirm, and shutdown after the single submit lets that
                // task finish and the threads end.
                ExecutorService exec = Executors.newFixedThreadPool(5);
                if ((exec != null) && contactsBuilder.callback != null) {
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A false result or an exception from the callback stops the task,
                                // so no close broadcasts are sent and this screen stays open.
                                if (!contactsBuilder.callback.onPickResult2(members, latch, SelectChatOrGroupActivity.this.ctx)) {
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                                return;
                            }
                            try {
                                // On success, local broadcasts ask the general contact screen and
                                // the contacts screen to close, then this activity finishes
                                // through ctx.
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
                                Intent closeIntent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                                localBroadcastManager.sendBroadcast(closeIntent);
                                Intent contactsActivityCloseIntent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity");
                                localBroadcastManager.sendBroadcast(contactsActivityCloseIntent);
                                ((Activity) ctx).finish();
                            } catch (Exception e) {
                            }
                        }
                    });
                    exec.shutdown();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_chat);
        Intent intent = getIntent();
        // Without the extra, model is 1 and the screen shows groups.
        model = intent.getIntExtra("model", 1);
        selectedIds = intent.getStringArrayListExtra("idList");
        // Flags and preselected ids are read here because initView, called last, relies on
        // isMultiSelect and refreshSelected.
        flags = contactsBuilder.flags;
        initialIds = contactsBuilder.selectedIds;
        isSingle = isSingleSelect();
        latch = isLatchEnabled();
        loadBuilderOptions();
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action finishes the screen; it is registered with the context,
        // not the local broadcast manager.
        filter.addAction("com.bramero.vwechat.contact.select.view.selectChatOrGroupActivity");
        broadcastReceiver = new SelectGroupBroadCast();
        registerReceiver(broadcastReceiver, filter);
        initView();
    }

    private SelectGroupBroadCast broadcastReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(Object o) {
        // With a group-click callback, the tapped group or chat opens SelectMembersActivity with
        // the preselected ids, the ids already in the bar, the builder options and the member
        // list; otherwise the chat opens directly and this screen closes.
        if (contactsBuilder.callback != null && contactsBuilder.callback.onGroupClick()) {
            SelectMembersActivity.setContactsBuilder(contactsBuilder);
            Intent intent = new Intent(this, SelectMembersActivity.class);
            ArrayList<String> ids2 = new ArrayList<String>();
            if (members != null) {
                for (WeixinInfo wi : members) {
                    ids2.add(wi.getId());
                }
            }
            intent.putExtra("ids1", (ArrayList<String>) initialIds);
            intent.putExtra("ids2", ids2);
            intent.putExtra("isSingle", isSingle);

            intent.putExtra("mModel", model);
            String title;
            if (model == 1) {
                GroupBean groupBean = (GroupBean) o;
                // Removes the font color tags around highlighted text so the title is plain.
                title = groupBean.getGroupName().replaceAll("<font color='#39adff'>", "").replaceAll("</font>", "");
                intent.putExtra("members", groupBean.getGroupMembers());
            } else {
                ChatListInfo info = (ChatListInfo) o;
                title = info.getSenderName();
                // In chat mode the member list passed on is the chat's getReserve1 value.
                intent.putExtra("members", info.getReserve1());
            }
            intent.putExtra("title", title);
            intent.putExtra("HY", hyFlag);
            intent.putExtra("mLimit", limit);
            intent.putExtra("email", emailFlag);
            intent.putExtra("isLatch", latch);
            startActivityForResult(intent, 514);
        } else {
            if (model == 1) {
                GroupBean groupBean = (GroupBean) o;
                presenter.openGroupChat(groupBean, contactsBuilder.chatEntity);
            } else {
                ChatListInfo info = (ChatListInfo) o;
                presenter.openChat(info, contactsBuilder.chatEntity);
            }
            // After the presenter opens the chat, this screen finishes and a local broadcast asks
            // the general contact screen to close.
            finish();
            Intent closeIntent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(VWeChatApplication.getApplication());
            localBroadcastManager.sendBroadcast(closeIntent);
        }

    }

    /**
     * Removes the member from both the shown list and selectedIds, so a later confirm, back press
     * or refresh leaves it out; initialIds is not changed.
     */
    private class GeneralMemberDeletedListener implements IGeneralMemberDeletedListener {
        @Override
        public void onMemberDeleted(WeixinInfo item) {
            members.remove(item);
            selectedIds.remove(item.getId());
            bottomAdapter.setItems(members);
        }
    }

    public class SelectGroupBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent matching the registered action closes the screen, whatever its extras.
            finish();
        }
    }


    @Override
    public void showChatList(List<ChatListInfo> datas) {
        // chatAdapter is null in group mode, so chat results arriving then are dropped.
        if (datas == null || chatAdapter == null) return;
        chatAdapter.setData(datas);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * The builder is stored in the static field before the activity starts so the new instance can
     * read it in onCreate; 513 is the code the caller's onActivityResult receives.
     */
    public static void start(Activity activity, int model, ArrayList<String> ids, ContactsBuilder builder) {
        Intent intent = new Intent(activity, SelectChatOrGroupActivity.class);
        intent.putExtra("idList", ids);
        intent.putExtra("model", model);
        contactsBuilder = builder;
        activity.startActivityForResult(intent, 513);
    }

    /**
     * Works only after initView has found titleView, which is why the setup methods call it from
     * there.
     */
    public void setTitle2(String s) {
        titleView.setText(s);
    }

    /**
     * Left empty; searching is driven only by afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    /**
     * Adds no key handling; every key goes to the default behavior.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; afterTextChanged sends the full text instead.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }
}
