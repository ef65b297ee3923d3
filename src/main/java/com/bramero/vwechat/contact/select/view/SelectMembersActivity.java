/*
 * Runs a member picker screen: it reads its options from the launching Intent, builds a vertical
 * member list with a horizontal strip of chosen members, and asks the presenter to load members.
 * The presenter answers through showMembers and showRefreshedMembers. Row taps are handled by
 * SelectMembersAdapter, which edits the shared selected list and reports back through OnItemClick;
 * in single mode a tap confirms at once. Confirming passes the choice to the static
 * contactsBuilder callback on a worker thread, then broadcasts close intents and finishes, while
 * backing out returns the chosen ids as result code 9. The code relies on setContactsBuilder
 * having been called before the screen opens, since confirmPick and needsRuleCheck read its
 * callback and flags.
 */
package com.bramero.vwechat.contact.select.view;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.select.presenter.ChatOrGroupMembersPresenter;
import com.bramero.vwechat.contact.select.presenter.IChatOrGroupMembersPresenter;
import com.bramero.vwechat.contact.speech.SpeechInputDialog;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选人页面
 */

@NBSInstrumented
public class SelectMembersActivity extends BaseActivity implements ISelectMembersActivity, View.OnClickListener, TextWatcher {

    private TextView titleView;
    private TextView leftView;
    private TextView rightView;

    private RecyclerView membersList;
    private RecyclerView selectedMembersList;
    private TextView confirmButton;

    /**
     * The same list object is shared with both adapters: setMembers and setItems receive this
     * reference, and OnItemClick reads it back from the adapter. It stays null until the presenter
     * delivers one or a tap creates one.
     */
    private List<WeixinInfo> selectedMembers;
    private List<WeixinInfo> allMembers;
    private List<String> presetIds;
    /**
     * Static, so it is shared by every instance and must be set through setContactsBuilder before
     * launch; its callback receives picks and its flags gate the rule checks.
     */
    private static ContactsBuilder contactsBuilder;

    private boolean singleMode;
    /**
     * 为true时移除没有邮箱的人员
     */
    private boolean emailRequired;
    private String title;

    /**
     * 最多可选择的数量
     */
    private int limit; // 最大选择人数
    /**
     * Only forwarded to the adapter's hyFlag.
     */
    private boolean hyMode;
    /**
     * When true, confirmPick hands its CountDownLatch to the callback; otherwise the callback gets
     * null.
     */
    private boolean latchMode; // 是否启用闭锁功能
    private IChatOrGroupMembersPresenter presenter;
    private SelectMembersAdapter membersAdapter;
    private BottomSelectedAdapter bottomAdapter;

    /**
     * 页面模式, 为1时显示搜索栏
     */
    private int mode;

    /**
     * Ids from the "ids2" extra; when non-empty they make loadPresetMembers ask the presenter for
     * the initial selection.
     */
    private ArrayList<String> secondIds;
    /**
     * Passed as one string to presenter.loadMembersByIds; empty or null skips loading.
     */
    private String membersText;

    /**
     * Runs the pick callback off the UI thread; onDestroy shuts it down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SelectMembersActivity.class.getName());
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_select_member);

        Intent intent = getIntent();
        presetIds = intent.getStringArrayListExtra("ids1");
        secondIds = intent.getStringArrayListExtra("ids2");
        singleMode = intent.getBooleanExtra("isSingle", false);
        // Defaults to 1, so the search bar shows unless the caller passes another value.
        mode = intent.getIntExtra("mModel", 1);
        membersText = intent.getStringExtra("members");
        title = intent.getStringExtra("title");
        hyMode = intent.getBooleanExtra("HY", false);
        // Only values above 0 are enforced, here in select-all and in the adapter's click check.
        limit = intent.getIntExtra("mLimit", -1);// -1表示不限制选择数目
        emailRequired = intent.getBooleanExtra("email", false);
        latchMode = intent.getBooleanExtra("isLatch", false);

        // Must run after all extras are read, because the view setup branches on mode, singleMode
        // and title.
        initView();
          NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_at_member_toolbar_title);
        leftView = (TextView) findViewById(R.id.tv_at_member_toolbar_left);
        rightView = (TextView) findViewById(R.id.tv_at_member_toolbar_right);

        membersList = (RecyclerView) findViewById(R.id.members);
        selectedMembersList = (RecyclerView) findViewById(R.id.selected_members);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The presenter gets this activity as its view and calls back showMembers and
        // showRefreshedMembers.
        presenter = new ChatOrGroupMembersPresenter(this, getApplicationContext());

        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersAdapter = new SelectMembersAdapter();
        membersAdapter.setSingleMode(singleMode);
        membersList.setAdapter(membersAdapter);
        membersAdapter.setItemClickListener(new OnItemClick());

        selectedMembersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomAdapter = new BottomSelectedAdapter();
        selectedMembersList.setAdapter(bottomAdapter);

        // A zero change duration makes the rebinding after every notifyDataSetChanged redraw
        // checkboxes without a fade.
        membersList.getItemAnimator().setChangeDuration(0);
        selectedMembersList.getItemAnimator().setChangeDuration(0);

        bottomAdapter.setDeletedListener(new GeneralMemberDeletedListener());// 删除监听

        searchBackground = (RelativeLayout) findViewById(R.id.search_background);
        searchInput = (EditText) findViewById(R.id.search);
        cancelSearchView = (TextView) findViewById(R.id.cancel_search);
        // 点击语音识别搜索
        findViewById(R.id.search_voice).setOnClickListener(this);

        if (mode == 1) {
            searchBackground.setVisibility(View.VISIBLE);
            cancelSearchView.setOnClickListener(this);
            searchInput.addTextChangedListener(this);
            searchInput.setOnClickListener(this);
            if (speechDialog == null) {
                speechDialog = new SpeechInputDialog();
            }
            // The text watcher is already attached, so the empty setText inside clearSearch also
            // sends an empty filter to the presenter.
            clearSearch();
        } else {
            searchBackground.setVisibility(View.INVISIBLE);
        }

        // In single mode a tap confirms immediately, so the chosen-members strip and the
        // select-all button are hidden.
        if (singleMode) {
            findViewById(R.id.ll_selected_bottom).setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }

        showTitle(title);

        // Both loads return early when their input ids or text are empty.
        loadPresetMembers();
        loadMembers();
    }

    /**
     * Called when a chip is removed from the bottom strip; removal is by equals, and the same list
     * is pushed back to both adapters so the main list's checkbox clears too.
     */
    private class GeneralMemberDeletedListener implements IGeneralMemberDeletedListener {
        @Override
        public void onMemberDeleted(WeixinInfo member) {
            selectedMembers.remove(member);
            bottomAdapter.setItems(selectedMembers);
            membersAdapter.setMembers(allMembers, selectedMembers);
        }
    }

    /**
     * Replaces the selected list instead of merging into it; the member list adapter sees the new
     * list only on its next setMembers call.
     */
    @Override
    public void showRefreshedMembers(List<WeixinInfo> members) {
        selectedMembers = members;
        bottomAdapter.setSelectedIds(presetIds);
        bottomAdapter.setItems(selectedMembers);
    }

    @Override
    public void onBackPressed() {
        // returnSelectedIds sets the result and calls finish before the default back handling
        // runs.
        returnSelectedIds();
        super.onBackPressed();
    }

    /**
     * 选人完成
     *
     * @param results 选中的结果
     */
    private void confirmPick(final List<WeixinInfo> results) {
        if (results == null || results.size() < 1) {
            Toast.makeText(ctx, "请至少选择一人", Toast.LENGTH_LONG).show();
            return;
        }

        // The latch has a count of 1 and this method never waits on it; only the callback can use
        // it, and only in latch mode.
        final CountDownLatch latch = new CountDownLatch(1);

        // With no registered callback, confirming does nothing.
        if (executor == null || contactsBuilder.callback == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // ok stays true if the callback throws, because the catch leaves it unchanged, so
                // the screen still closes when members are selected.
                boolean ok = true;
                try {
                    //选中的结果回到到了外面
                    ok = contactsBuilder.callback.onPickResult2(results, latchMode ? latch : null, ctx);
                } catch (Exception e) {
                    Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                } finally {
                    if (ok && hasSelected()) {
                        try {
                            Intent intent = new Intent();
                            // The global broadcast is sent first, then the result is set, then the
                            // two local broadcasts close the contact screens; any exception here
                            // is swallowed so the finish below still runs.
                            intent.setAction("com.bramero.vwechat.contact.select.view.selectChatOrGroupActivity");
                            sendBroadcast(intent);

                            returnSelectedIds();
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
                            localBroadcastManager.sendBroadcast(new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
                            Intent closeActivityintent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"); // 关闭联系人界面
                            localBroadcastManager.sendBroadcast(closeActivityintent);
                        } catch (Exception ignored) {
                        }
                        ((Activity) ctx).finish();
                    }
                }
            }
        });
    }

    /**
     * Collects ids in selection order, or an empty list when nothing is selected, and returns them
     * under "data" → "idList" with result code 9 before finishing.
     */
    private void returnSelectedIds() {
        //返回已选人员id
        ArrayList<String> ids = new ArrayList<>();
        if (selectedMembers != null) {
            for (WeixinInfo wxInfo : selectedMembers) {
                ids.add(wxInfo.getId());
            }
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("idList", ids);
        resultIntent.putExtra("data", bundle);
        setResult(9, resultIntent);

        finish();
    }

    private void loadMembers() {
        // StringUtils.isEmpty is checked before the null test, so this relies on isEmpty accepting
        // null.
        if (StringUtils.isEmpty(membersText) || this.membersText == null) {
            return;
        }
        presenter.loadMembersByIds(membersText);
    }

    private void loadPresetMembers() {
        if (secondIds == null || secondIds.isEmpty()) {
            return;
        }
        presenter.refreshMembers(secondIds, presetIds);
    }

    private void showTitle(String title) {
        // Falls back to the default "选择人员" heading when no title extra was given.
        titleView.setText(StringUtils.isEmpty(title) ? "选择人员" : title);
    }

    /**
     * The signed-in member is always selectable. Any other member is allowed only when
     * LoginUtil.getRuleInfo returns 0; otherwise this also blanks the member's phone number on the
     * shared object and returns false.
     */
    private boolean canSelect(WeixinInfo member) {
        if (LoginUtil.getMemberID().equals(member.getId())) {
            return true;
        }

        int rule = LoginUtil.getRuleInfo(member.getCorpId(), member.getRoleAuth(), member.getVisitAuth(), member);

        if (rule == 0) {
            return true;
        } else {
            member.setTelNum("");
            return false;
        }
    }

    @Override
    public void showMembers(List<WeixinInfo> members) {
        // A null list is ignored. All adapter options are set before setMembers, because its
        // notifyDataSetChanged triggers rebinding with them.
        if (membersAdapter != null && members != null) {
            allMembers = members;
            membersAdapter.setSingleMode(singleMode);
            membersAdapter.setEmailMode(emailRequired);
            membersAdapter.setHyFlag(hyMode);
            membersAdapter.setMaxSelect(limit);
            membersAdapter.setPresetIds(presetIds);
            membersAdapter.setContactsBuilder(contactsBuilder);
            membersAdapter.setMembers(members, selectedMembers);
        }
    }

    private SpeechInputDialog speechDialog;
    private RelativeLayout searchBackground;
    private EditText searchInput;
    private TextView cancelSearchView;

    /**
     * Shows the cancel button first; errors from starting speech input are printed and otherwise
     * ignored.
     */
    private void startVoiceInput() {
        cancelSearchView.setVisibility(View.VISIBLE);
        if (speechDialog == null) {
            speechDialog = new SpeechInputDialog();
        }
        try {
            speechDialog.startListening(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearSearch() {
        searchInput.setText("");
        searchInput.setEnabled(false);
        searchInput.setEnabled(true);
        cancelSearchView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit, including the clearing done by clearSearch, sends the full current text to
        // the presenter's filter.
        presenter.filterMembers(s.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In single mode the object is the adapter's selected list, which is confirmed at once; in
     * multi mode the list is re-read from the adapter and the bottom strip is refreshed.
     */
    private class OnItemClick implements IOnItemClick {
        @Override
        public void onItemClick(Object object) {
            if (singleMode) {
                List<WeixinInfo> weixinInfoList = (List<WeixinInfo>) object;
                confirmPick(weixinInfoList);
            } else {
                selectedMembers = membersAdapter.getSelectedMembers();
                bottomAdapter.setItems(selectedMembers);
            }
        }
    }

    boolean needsRuleCheck() {
        // True when any bit of 0x16000 is set in contactsBuilder.flags; this gates the canSelect
        // filtering during select-all.
        return (contactsBuilder.flags & 0x16000) != 0;
    }

    public static void setContactsBuilder(ContactsBuilder contactsBuilder) {
        SelectMembersActivity.contactsBuilder = contactsBuilder;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.cancel_search:
                clearSearch();
                break;
            case R.id.search:// 输入框
                cancelSearchView.setVisibility(View.VISIBLE);
                break;
            case R.id.search_voice:
                startVoiceInput();
                break;
            case R.id.tv_at_member_toolbar_right:
                // 全选
                if ("全选".equals(rightView.getText())) {
                    // Works on a copy so that removing candidates never changes the displayed
                    // allMembers list.
                    ArrayList<WeixinInfo> currentWeixinInfo = new ArrayList<>();
                    currentWeixinInfo.addAll(allMembers);
                    if (selectedMembers == null) {
                        selectedMembers = new ArrayList<>();
                    }

                    // Walks backward because each check removes the current item. A member hit by
                    // several checks is removed once, and later removes of the same object do
                    // nothing.
                    for (int i = currentWeixinInfo.size() - 1; i >= 0; i--) {
                        WeixinInfo weixinInfo = currentWeixinInfo.get(i);
                        // 全选的时候，删掉没邮箱的人
                        if (emailRequired && (weixinInfo.getEmail() == null ||
                                StringUtils.isEmpty(weixinInfo.getEmail()))) {

                            currentWeixinInfo.remove(weixinInfo);

                        }
                        if (selectedMembers.contains(weixinInfo)) {
                            currentWeixinInfo.remove(weixinInfo);

                        }
                        // canSelect also blanks the phone number of any member it rejects.
                        if (needsRuleCheck() && !canSelect(weixinInfo)) {
                            currentWeixinInfo.remove(weixinInfo);
                        }
                        // 不选择自己
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID())) {
                            currentWeixinInfo.remove(weixinInfo);
                        }
                    }

                    // Adds first, then checks the limit. For example, with limit 10, 4 already
                    // selected and 8 new candidates, the size becomes 12 > 10, so the toast shows
                    // and removeAll rolls back the 8, leaving the label as "全选".
                    selectedMembers.addAll(currentWeixinInfo);
                    if (limit > 0 && selectedMembers.size() > limit) {
                        Toast.makeText(SelectMembersActivity.this, "所选人员最多支持选择" + limit + "人", Toast.LENGTH_SHORT).show();
                        selectedMembers.removeAll(currentWeixinInfo);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    rightView.setText("取消");
                    membersAdapter.setMembers(allMembers, selectedMembers);
                    bottomAdapter.setItems(selectedMembers);
                } else {
                    rightView.setText("全选");

                    // Only members in the current list are removed, and preset ids are kept. With
                    // no preset ids every shown member is dropped, while selected members outside
                    // allMembers remain.
                    for (int i = selectedMembers.size() - 1; i >= 0; i--) {
                        // 取消全选时，移除当前列表中不属于预选人员的已选人员
                        WeixinInfo weixinInfo = selectedMembers.get(i);

                        if (allMembers.contains(weixinInfo)) {
                            if (presetIds != null && presetIds.size() >= 1) {
                                if (!presetIds.contains(weixinInfo.getId())) {
                                    selectedMembers.remove(weixinInfo);
                                }
                            } else {
                                selectedMembers.remove(weixinInfo);
                            }
                        }
                    }
                    membersAdapter.setMembers(allMembers, selectedMembers);
                    bottomAdapter.setItems(selectedMembers);
                }
                break;
            case R.id.tv_at_member_toolbar_left:
            case R.id.btn_confirm:
                // The left button returns ids without calling the pick callback; the confirm
                // button goes through confirmPick.
                if (v.getId() == R.id.tv_at_member_toolbar_left) {
                    returnSelectedIds();
                } else {
                    confirmPick(selectedMembers);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 是否有选中人员
     */
    public boolean hasSelected() {
        return selectedMembers != null && selectedMembers.size() > 0;
    }

    /**
     * Each lifecycle override only wraps the super call with NBS tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelectMembersActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectMembersActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectMembersActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectMembersActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already submitted pick task finish but accepts no new tasks.
        executor.shutdown();
    }
}
