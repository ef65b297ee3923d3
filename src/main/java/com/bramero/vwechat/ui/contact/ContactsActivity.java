/*
 * Runs a contacts screen that both browses and picks people; it takes its state and decisions from
 * a static ContactsPresenter that must be set through setPresenter before the activity starts.
 * onCreate attaches itself to that presenter and builds the top bar, views and adapters, in that
 * order, then asks the presenter to load contacts. The presenter calls back through the
 * IContactsView methods, most of which post their work to the UI thread. Two lists take turns on
 * screen: contactList, which search history can briefly take over, and memberList, with a
 * breadcrumb above them. The breadcrumb's second node sets topCorpId, which decides whether the
 * activation reminder banner appears. A local broadcast finishes the screen, a String EventBus
 * event re-checks the banner, and onDestroy clears the static presenter.
 */
package com.bramero.vwechat.ui.contact;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.WeixinImGroupSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.Tuple2;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class ContactsActivity extends BaseActivity implements IContactsView, SearchHistoryView, OnItemClick {
    /**
     * Shows the presenter's contact items; showSearchHistory swaps its adapter to
     * searchHistoryAdapter and onSearchTextChanged puts contactAdapter back.
     */
    private RecyclerView contactList;
    private FastItemAdapter<GenericContactItem> contactAdapter;
    /**
     * Package-private so MemberListTopRunnable can scroll it; showMemberList shows it and hides
     * contactList, while showContacts does the reverse.
     */
    RecyclerView memberList;
    private FastItemAdapter<GenericContactItem> memberAdapter;
    /**
     * Horizontal strip of the people picked so far; tapping a head removes that person from the
     * selection.
     */
    private RecyclerView selectedMembersList;
    private FastItemAdapter<SelectedHeadItem> selectedAdapter;
    private CommonSearchLayout searchLayout;
    private LinearLayout navLayout;
    private TextView confirmButton;
    private LinearLayout activateRemindLayout;
    private TextView activateInfoText;
    private ImageView cancelActivateButton;
    private TextView gotoActivateButton;
    private LoadingDialog loadingDialog;
    private SearchWithHistoryPresenter searchPresenter;
    /**
     * One divider instance shared by contactList and memberList, created in initView.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Non-null only while the divider is taken off contactList for search history;
     * onSearchTextChanged adds it back and clears this field, so the divider is never added twice.
     */
    private RecyclerView.ItemDecoration savedItemDecoration;
    private LinearLayout queryLayout;
    /**
     * Built with this activity as its item-click target, so a tapped history entry reaches
     * onItemClick and fills the search box.
     */
    private SearchHistoryRecyclerAdpter searchHistoryAdapter = new SearchHistoryRecyclerAdpter(this);
    /**
     * Registered in onCreate for a local broadcast whose action is this class's full name, and
     * unregistered in onDestroy; any such broadcast closes the screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsActivity.this.finish();
        }
    };
    /**
     * Shared by the text box and the voice button; either tap starts the search presenter.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            ContactsActivity.this.searchPresenter.start();
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Id of the second breadcrumb node, set by showNavigation, or "" when there are fewer than two
     * nodes; it is compared with GetMemberGoActivateUtil's top corp id to decide the activation
     * banner.
     */
    private String topCorpId = "";
    /**
     * Static because the framework creates the activity, so the caller hands the presenter over
     * through setPresenter first; onCreate finishes at once if it is null, and onDestroy sets it
     * back to null.
     */
    private static ContactsPresenter presenter;

    private void hideActivateRemind() {
        this.activateRemindLayout.setVisibility(View.GONE);
    }

    /**
     * Called last in onCreate, because initView must first find the banner's cancel and
     * go-to-activate views.
     */
    private void bindClickListeners() {
        /* 关闭激活提醒 */
        this.cancelActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showCloseRemindDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /* 去激活，跳到邀请界面 */
        this.gotoActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                UserInviteActivity.startInviteByType2(ctx);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Each adapter is created and attached only when its field is null, so a second call keeps the
     * existing adapters; initView must run first because the lists are looked up there. The item
     * click handlers return true so the click counts as consumed.
     */
    private void setupAdapters() {
        if (this.contactAdapter == null) {
            this.contactAdapter = new FastItemAdapter<>();
            this.contactAdapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                @Override
                public boolean onClick(View view, IAdapter<GenericContactItem> iAdapter,
                                       GenericContactItem genericContactItem, int i) {
                    onContactItemClick(genericContactItem, i);
                    return true;
                }
            });
            this.contactList.setAdapter(this.contactAdapter);
        }

        if (this.memberAdapter == null) {
            this.memberAdapter = new FastItemAdapter<>();
            this.memberAdapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                @Override
                public boolean onClick(View view, IAdapter<GenericContactItem> iAdapter,
                                       GenericContactItem genericContactItem, int i) {
                    onMemberItemClick(genericContactItem, i);
                    return true;
                }
            });
            this.memberList.setAdapter(this.memberAdapter);
        }

        if (this.selectedAdapter == null) {
            this.selectedAdapter = new FastItemAdapter<>();
            this.selectedAdapter.withOnClickListener(new FastAdapter.OnClickListener<SelectedHeadItem>() {
                @Override
                public boolean onClick(View view, IAdapter<SelectedHeadItem> iAdapter, SelectedHeadItem selectedHeadItem,
                                       int i) {
                    // Removes the tapped head from the presenter's selection, then refreshes the
                    // count shown on the confirm button.
                    presenter.removeSelected(selectedHeadItem);
                    updateConfirmButton();
                    return true;
                }
            });
            this.selectedMembersList.setAdapter(this.selectedAdapter);
        }
    }

    /**
     * Hides the shared top-bar controls this screen does not use, then shows only the query,
     * manage and title parts that apply. It runs before initView and reads the static presenter,
     * which onCreate has already checked for null.
     */
    private void setupTopBar() {
        findRawView(R.id.qiyebutton).setVisibility(View.GONE);
        findRawView(R.id.private1button).setVisibility(View.GONE);
        findRawView(R.id.ll_topsearch).setVisibility(View.GONE);
        findRawView(R.id.ll_topimback).setVisibility(View.GONE);
        findRawView(R.id.top_bar_head_iv).setVisibility(View.GONE);
        findRawView(R.id.unread_tv).setVisibility(View.GONE);
        findRawView(R.id.ll_upadte).setVisibility(View.GONE);
        findRawView(R.id.ll_manager).setVisibility(View.GONE);

        this.queryLayout = (LinearLayout) findViewById(R.id.ll_query);
        String isShowQueryKey = "is_show_query_btn";
        // The query entry appears only when the launching intent carries this extra set to true;
        // tapping it only shows a toast.
        if (getIntent().hasExtra(isShowQueryKey) && getIntent().getBooleanExtra(
                isShowQueryKey, false)) {
            queryLayout.setVisibility(View.VISIBLE);
            queryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Toaster.show(ctx, "进入查询");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // The manage entry is offered only when not picking, and only when the root department's
        // corp id matches the logged-in enterprise's. Internet managers get "管理", which calls
        // handleCorpManage(true); other internet enterprises get "更多", which calls
        // handleCorpManage(false). Otherwise the entry stays hidden.
        if (!ContactsActivity.presenter.isPickMode()) {
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            ContactsPresenter contactsPresenter = ContactsActivity.presenter;
            final WeixinInfo root = contactsPresenter.weixinService.getDeptById(contactsPresenter.rootId, false);
            if (enterpriseInfo != null && enterpriseInfo.getInternetManager()) {
                if (root != null && enterpriseInfo.getCorpId().equals(root.getCorpId())) {
                    findRawView(R.id.ll_manager).setVisibility(View.VISIBLE);
                    TextView manageText = (TextView) findRawView(R.id.ll_manager_tv);
                    manageText.setText("管理");
                    findRawView(R.id.ll_manager).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view, this);
                            ContactsActivity.presenter.handleCorpManage(true);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (root != null && enterpriseInfo != null && enterpriseInfo.getCorpId() != null && root.getCorpId
                    () != null && enterpriseInfo.getCorpId().equals(root.getCorpId()) && enterpriseInfo.isInternet()) {
                findRawView(R.id.ll_manager).setVisibility(View.VISIBLE);
                TextView manageText = (TextView) findRawView(R.id.ll_manager_tv);
                manageText.setText("更多");
                findRawView(R.id.ll_manager).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        ContactsActivity.presenter.handleCorpManage(false);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
        findRawView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);
        TextView title = (TextView) findView(R.id.detail_title);
        title.setVisibility(View.VISIBLE);
        // With no current id the title reads "选择联系人" in pick mode or "通讯录" otherwise; with a
        // current id, that id itself becomes the title.
        if (Nulls.isEmptyOrNull(ContactsActivity.presenter.getCurrentId())) {
            if (ContactsActivity.presenter.isPickMode()) {
                title.setText("选择联系人");
            } else {
                title.setText("通讯录");
            }
        } else {
            title.setText(ContactsActivity.presenter.getCurrentId());
        }
        // The back button goes through onBackPressed, so a search in progress or a deeper tree
        // level is unwound before the screen closes.
        findRawView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadContacts() {
        ContactsActivity.presenter.loadContacts();
    }

    /**
     * The member list is fetched for topCorpId only when getActivateTime() is true; otherwise it
     * stays empty and the method returns without changing the banner. One invitee gives "A" plus
     * the message, and two or more give "A，B" plus the message, so names after the second are left
     * out.
     */
    private void showActivateRemind() {
        List<WeixinInfo> memberList = new ArrayList<>();
        GetMemberGoActivateUtil.getInstant().getActivateTime();
        if (GetMemberGoActivateUtil.getInstant().getActivateTime()) {
            memberList = GetMemberGoActivateUtil.getInstant().getInviteMemberList(this.topCorpId);
        }

        String activateRemindMsg = "还未激活" + VWeChatApplication.getApplication().getString(R.string.app_name) +
                "，" + "邀请一起来使用吧！还有好礼赠送哦！";
        String memberNameRemindMsg;
        if (memberList != null && memberList.size() == 1) {
            memberNameRemindMsg = memberList.get(0).getMemberName() + activateRemindMsg;
        } else if (memberList != null && memberList.size() == 2) {
            memberNameRemindMsg = memberList.get(0).getMemberName() + "，" + memberList.get(1).getMemberName() +
                    activateRemindMsg;
        } else if (memberList != null && memberList.size() > 2) {
            memberNameRemindMsg = memberList.get(0).getMemberName() + "，" + memberList.get(1).getMemberName() +
                    activateRemindMsg;
        } else {
            return;
        }
        this.activateRemindLayout.setVisibility(View.VISIBLE);
        this.activateInfoText.setText(memberNameRemindMsg);
    }

    /**
     * Confirming hides the banner, saves the activation time and resets the util, which per the
     * dialog text stops the reminder for today. The dialog can't be dismissed by tapping outside,
     * and it is not shown while the activity is finishing, since a dialog on a finishing
     * activity's window can fail.
     */
    private void showCloseRemindDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("关闭后，通讯录今天将不再提示未激活信息，确认关闭？").setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ContactsActivity.this.activateRemindLayout.setVisibility(View.GONE);
                        GetMemberGoActivateUtil.getInstant().saveActivateTime();
                        GetMemberGoActivateUtil.getInstant().reset();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        if (!this.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Does nothing unless the presenter allows picking departments. The label is the style's text,
     * or "确定" when there is no style or the text is empty, followed by the selected count; three
     * picks give "确定(3)".
     */
    private void updateConfirmButton() {
        if (!presenter.isAllowDeptPick()) {
            return;
        }
        ContactConfirmButtonStyle style = presenter.getButtonStyle();
        String name = "确定";
        if (style != null) {
            if (!Nulls.isEmptyOrNull(style.getText())) {
                name = style.getText();
            }
        }
        confirmButton.setText(String.format("%s(%d)", name, presenter.getSelectedCount()));
    }

    /**
     * Must run after setupTopBar and before setupAdapters. It finds the views, sets up multi-pick,
     * search and the group entry, and may schedule delayed keyboard and search work.
     */
    private void initView() {
        contactList = findView(R.id.contact_list);
        // With no item animator, the in-place set() calls in updateContactItem and
        // updateMemberItem redraw the row directly instead of cross-fading it.
        contactList.setItemAnimator(null);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        itemDecoration = ContactsBuilder.createDivider(this);
        contactList.addItemDecoration(itemDecoration);

        memberList = findView(R.id.member_list);
        memberList.setItemAnimator(null);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.addItemDecoration(itemDecoration);

        selectedMembersList = findView(R.id.selected_members);
        selectedMembersList.setItemAnimator(null);
        selectedMembersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));

        searchLayout = findView(R.id.search_layout);
        navLayout = findView(R.id.contact_nav_layout);
        confirmButton = findView(R.id.btn_confirm);
        activateRemindLayout = findView(R.id.ll_activate_remind);
        activateInfoText = findView(R.id.tv_activate_info);
        cancelActivateButton = findView(R.id.iv_cancel_activate);
        gotoActivateButton = findView(R.id.tv_goto_activate);

        // Single-pick mode hides the whole selection area, and the confirm button gets no click
        // listener.
        if (!presenter.isMultiPick()) {
            findRawView(R.id.selected_layout).setVisibility(View.GONE);
        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (presenter != null) {
                        presenter.confirmSelection();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A style field is applied only when it is non-zero or non-empty, so any field left
            // unset keeps the layout's default.
            ContactConfirmButtonStyle style = presenter.getButtonStyle();
            if (style != null) {
                if (style.getStyleRes() != 0) {
                    confirmButton.setTextAppearance(this, style.getStyleRes());
                }
                if (style.getBackgroundRes() != 0) {
                    confirmButton.setBackgroundResource(style.getBackgroundRes());
                }
                if (!Nulls.isEmptyOrNull(style.getText())) {
                    confirmButton.setText(style.getText());
                }
            }
        }

        searchLayout.resetBox();
        // The search presenter is keyed by the presenter's search key and reports back through
        // SearchHistoryView on this activity.
        searchPresenter = new SearchWithHistoryPresenterImpl(this, presenter.getSearchKey());
        searchLayout.setSearchListener(searchPresenter);
        searchLayout.setInputListener(searchClickListener);
        searchLayout.setVoiceListener(searchClickListener);

        // When the pick is already done, multi-select calls searchLayout.focusAndShowKeyboard(). Otherwise, after 400
        // ms, the keyboard is shown and search starts. Timer runs on a background thread, so the
        // view work is sent back to the UI thread.
        if (presenter.isPickDone()) {
            if (presenter.isMultiSelectEnabled()) {
                searchLayout.focusAndShowKeyboard();
            } else {
                // 延迟弹出软键盘并开始搜索
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ContactsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(searchLayout.findFocus(), 0);
                                ContactsActivity.this.searchPresenter.start();
                            }
                        });
                    }
                }, 400L);
            }
        }

        // Shown only in lazy-load mode. The presenter handles the tap first, and the group
        // selector opens only when handleGroupClick returns false.
        TextView groupButton = findView(R.id.group_entrance);
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (!presenter.handleGroupClick()) {
                    Intent intent = new Intent(ContactsActivity.this, WeixinImGroupSelectorActivity.class);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupButton.setVisibility(presenter.isLazyLoad() ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the UI thread and skipped if the adapter does not exist yet; a null or empty list
     * clears the strip.
     */
    @Override
    public void setSelectedHeads(final List<SelectedHeadItem> list) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (selectedAdapter == null) {
                    return;
                }
                if (Nulls.isEmptyOrNull(list)) {
                    selectedAdapter.clear();
                } else {
                    selectedAdapter.setNewList(list);
                }
            }
        });
    }

    @Override
    public void clearSearchText() {
        searchLayout.clearQuietly();
    }

    @Override
    public String getSearchText() {
        return searchLayout.getText().toString();
    }

    /**
     * Empties the search box, then has the presenter refresh the current view.
     */
    @Override
    public void clear() {
        searchLayout.clearQuietly();
        presenter.updateView();
    }

    @Override
    public void complete() {
        finish();
    }

    @Override
    public boolean hasSearchText() {
        return searchLayout.getText().length() != 0;
    }

    /**
     * Back is handled in layers. An active search ends first and takes the press. Next, goBack
     * returning true means the presenter moved up a level, so the press is taken again. Only when
     * goBack returns false does the pick finish and super close the screen. With no presenter,
     * back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (presenter == null) {
            return;
        }

        if (searchPresenter.end()) {
            return;
        }
        if (!presenter.goBack()) {
            presenter.finishPick();
        } else {
            return;
        }
        super.onBackPressed();
    }

    /**
     * When no presenter was handed over, super.onCreate still runs so the activity stays valid,
     * and then it finishes without building the UI. The presenter is attached before anything else
     * so that callbacks made while loading reach this view. loadContacts comes after setupAdapters
     * because showContacts returns early while the adapters are null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ContactsActivity.class.getName());
        ContactsPresenter presenter = ContactsActivity.presenter;
        if (presenter == null) {
            super.onCreate(savedInstanceState);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        setupTopBar();
        initView();
        setupAdapters();
        loadContacts();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter
                ("com.bramero.vwechat.ui.contact.ContactsActivity"));
        EventBus.getDefault().register(this);
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Hides the soft keyboard and drops the receivers, adapters and EventBus registration. It also
     * clears the static presenter, so a later launch without setPresenter closes straight away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        if (contactAdapter != null) {
            contactAdapter.clear();
            contactAdapter = null;
        }
        if (memberAdapter != null) {
            memberAdapter.clear();
            memberAdapter = null;
        }
        ContactsActivity.presenter = null;
        EventBus.getDefault().unregister(this);
        GetMemberGoActivateUtil.getInstant().reset();
    }

    /**
     * Any String posted on the event bus triggers this, and its value is ignored. The banner is
     * shown only outside pick mode and when topCorpId equals mineTopCrop.data1.
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(String param) {
        if (!presenter.isPickMode() && topCorpId.equals(GetMemberGoActivateUtil.mineTopCrop.data1)) {
            showActivateRemind();
        }
    }

    /**
     * Called by searchHistoryAdapter with the tapped entry, which is cast to CharSequence and
     * placed in the search box.
     */
    @Override
    public void onItemClick(Object object) {
        this.searchLayout.setText((CharSequence)object);
    }

    /**
     * Unlike the show methods, this runs on the caller's thread, so callers must already be on the
     * UI thread.
     */
    @Override
    public void refreshContacts() {
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Always hides memberList first. An empty or null list hides contactList and clears its
     * adapter; otherwise contactList shows the new items.
     */
    @Override
    public void showContacts(final List<GenericContactItem> items) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (contactList == null || contactAdapter == null) {
                    return;
                }
                if (memberList.getVisibility() == View.VISIBLE) {
                    memberList.setVisibility(View.GONE);
                }
                if (Nulls.isEmptyOrNull(items)) {
                    contactList.setVisibility(View.GONE);
                    contactAdapter.clear();
                } else {
                    contactList.setVisibility(View.VISIBLE);
                    contactAdapter.setNewList(items);
                }
            }
        });
    }

    /**
     * Rebuilds the breadcrumb from scratch. For nodes [(r,"通讯录"),(c1,"X"),(d2,"Y")], topCorpId
     * becomes c1 and three labels appear with two arrows between them. "Y" is highlighted and not
     * clickable, while "通讯录" and "X" call locateNode with r or c1.
     */
    @Override
    public void showNavigation(final List<Tuple2<String, String>> nodes) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (nodes != null && !nodes.isEmpty()) {
                    navLayout.setVisibility(View.VISIBLE);
                    navLayout.removeAllViews();
                    int nodeNum = nodes.size();
                    if (nodeNum >= 2) {
                        ContactsActivity.this.topCorpId = nodes.get(1).data1;
                    } else {
                        ContactsActivity.this.topCorpId = "";
                    }
                    // topCorpId is already updated at this point, but the breadcrumb is not built
                    // once the presenter has been cleared.
                    if (ContactsActivity.presenter == null) {
                        return;
                    }
                    // 企业激活提醒
                    if (presenter.isPickMode() || nodeNum < 2 || GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()) == null || !nodes.get(1).data1.equals(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()))) {
                        hideActivateRemind();
                    } else {
                        showActivateRemind();
                    }
                    for (int i = 0; i < nodeNum; i++) {
                        final Tuple2<String, String> node = nodes.get(i);
                        if (i != 0) {
                            ImageView next = new ImageView(ContactsActivity.this);
                            next.setBackgroundResource(R.drawable.arrow_right);
                            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both the width and the
                            // height of the arrow.
                            navLayout.addView(next, new ViewGroup.LayoutParams(-2, -2));
                        }
                        final TextView navigation = new TextView(ContactsActivity.this);
                        // The node id is kept in the view's tag so the click handler can read it
                        // back for locateNode.
                        navigation.setTag(node.data1);
                        navigation.setText(node.data2);
                        navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        // Padding is given in raw pixels, while the text size above is in sp.
                        navigation.setPadding(20, 10, 20, 10);
                        // 最后一项为当前节点，高亮且不可点击
                        if (i == nodeNum - 1) {
                            navigation.setTextColor(getColorById(R.color.color_5da8de));
                        } else {
                            navigation.setTextColor(getColorById(R.color.color_696b6f));
                            navigation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    String tag = (String) navigation.getTag();
                                    presenter.locateNode(tag);
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        }
                        navLayout.addView(navigation);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Scrolls the breadcrumb fully to the right so the last node, the
                            // current one, is in view.
                            HorizontalScrollView hsv = findView(R.id.contact_nav);
                            hsv.fullScroll(View.FOCUS_RIGHT);
                        }
                    });

                } else {
                    // A null or empty node list hides the breadcrumb and leaves topCorpId and the
                    // banner as they were.
                    navLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, like refreshContacts.
     */
    @Override
    public void refreshMembers() {
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to; a mismatch throws
     * ClassCastException at that assignment.
     */
    private <T> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    private View findRawView(@IdRes int id) {
        return findViewById(id);
    }

    private int getColorById(@ColorRes int id) {
        return ContextCompat.getColor(this, id);
    }

    /**
     * First undoes showSearchHistory by restoring the divider and contactAdapter. Empty text asks
     * the presenter to refresh the current node; otherwise memberList, the breadcrumb and the
     * banner are hidden and the text is searched in lower case, so "Zhang" is searched as "zhang".
     */
    @Override
    public void onSearchTextChanged(String text) {
        if (this.savedItemDecoration != null) {
            this.contactList.addItemDecoration(this.savedItemDecoration);
            this.savedItemDecoration = null;
        }
        this.contactList.setAdapter(this.contactAdapter);
        if (Nulls.isEmptyOrNull(text)) {
            this.presenter.updateView();
        } else {
            this.showSearchResults(false);
            this.presenter.search(text.toLowerCase());
        }
    }

    @Override
    public void setConfirmEnabled(final boolean enabled) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ContactsActivity.this.confirmButton.setEnabled(enabled);
            }
        });
    }

    /**
     * true shows memberList and the breadcrumb, and shows the banner only outside pick mode when
     * topCorpId matches the util's top corp for the current member. false hides all three.
     */
    @Override
    public void showSearchResults(final boolean show) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ContactsActivity.this.memberList.setVisibility(show ? View.VISIBLE : View.GONE);
                ContactsActivity.this.navLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    if (!ContactsActivity.this.presenter.isPickMode()
                            && GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()) != null
                            && ContactsActivity.this.topCorpId.equals(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()))) {
                        ContactsActivity.this.showActivateRemind();
                    }
                } else {
                    ContactsActivity.this.hideActivateRemind();
                }
            }
        });
    }

    @Override
    public void setSearchLayoutVisible(final boolean visible) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ContactsActivity.this.searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs on the caller's thread. It swaps contactList to the history adapter and removes the
     * divider, keeping it in savedItemDecoration so onSearchTextChanged can restore it.
     */
    @Override
    public void showSearchHistory(List<String> strings) {
        this.searchHistoryAdapter.showItems(strings);
        this.showSearchResults(false);
        this.savedItemDecoration = this.itemDecoration;
        this.contactList.removeItemDecoration(this.savedItemDecoration);
        this.contactList.setVisibility(View.VISIBLE);
        this.contactList.setAdapter(this.searchHistoryAdapter);
    }

    /**
     * Always hides contactList first. A non-empty list is shown with the item at position scrolled
     * to the top, with an offset of 0.
     */
    @Override
    public void showMemberList(final List<GenericContactItem> items, final int position) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (memberList == null || memberAdapter == null) {
                    return;
                }
                if (contactList.getVisibility() == View.VISIBLE) {
                    contactList.setVisibility(View.GONE);
                }
                if (Nulls.isEmptyOrNull(items)) {
                    memberList.setVisibility(View.GONE);
                    memberAdapter.clear();
                } else {
                    memberList.setVisibility(View.VISIBLE);
                    memberAdapter.setNewList(items);
                    ((LinearLayoutManager) memberList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    /**
     * Records the current search first. A ContactItem is a person: in pick mode it is toggled and
     * the count refreshed, otherwise their detail page opens. Any other item is entered with
     * locateNode, after the keyboard is hidden, the search cleared and the searching flag turned
     * off.
     */
    private void onContactItemClick(GenericContactItem item, int position) {
        if (this.presenter == null) {
            return;
        }
        this.searchPresenter.record();
        if (item instanceof ContactItem) {
            if (this.presenter.isPickMode()) {
                this.presenter.toggleItem((ContactItem)item, position);
                this.updateConfirmButton();
            } else {
                PersonalDetailActivity.launch(this, item.data.getId());
            }
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            this.searchLayout.clearQuietly();
            if (this.memberList != null) {
                // memberList's first visible row is passed to the presenter only when it is not 0,
                // to be handed back later through showMemberList's position.
                int top = ((LinearLayoutManager) this.memberList.getLayoutManager()).findFirstVisibleItemPosition();
                if (top != 0) {
                    this.presenter.setPosition(top);
                }
            }
            String id = item.data.getId();
            this.presenter.locateNode(id);
            this.searchPresenter.setSearching(false);
        }
    }

    /**
     * Must be called before the activity is launched, because onCreate finishes immediately when
     * the static field is null.
     */
    static void setPresenter(ContactsPresenter presenter) {
        ContactsActivity.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The dialog is created once, with the message from the first call; later calls reuse it, so
     * their message is not applied. Any exception while showing or dismissing it is printed and
     * ignored.
     */
    @Override
    public void showLoading(final boolean showLoading, final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ContactsActivity.this, R.style.dialogNeed, message);
                    }
                    if (showLoading && !loadingDialog.isShowing() && loadingDialog != null) {
                        loadingDialog.show();
                    } else if (!showLoading && loadingDialog.isShowing() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The bounds check uses the adapter's count on the calling thread. A position past the end, a
     * negative position or a null item is dropped, and a valid replacement is posted to the UI
     * thread.
     */
    @Override
    public void updateContactItem(final int position, final ContactItem item) {

        if (position >= contactAdapter.getAdapterItemCount()) {
            return;
        }

        if (item != null && position >= 0) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    contactAdapter.set(position, item);
                }
            });
        }
    }

    /**
     * Same checks as updateContactItem, applied to memberAdapter.
     */
    @Override
    public void updateMemberItem(final int position, final GenericContactItem item) {
        if (position >= memberAdapter.getAdapterItemCount()) {
            return;
        }
        if (item != null && position >= 0) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    memberAdapter.set(position, item);
                }
            });
        }
    }

    /**
     * Same as onContactItemClick, except that entering a non-person node leaves the keyboard, the
     * search text and the searching flag as they are.
     */
    private void onMemberItemClick(GenericContactItem item, int position) {
        if (presenter == null) {
            return;
        }
        searchPresenter.record();
        if (item instanceof ContactItem) {
            if (presenter.isPickMode()) {
                presenter.toggleItem((ContactItem) item, position);
                updateConfirmButton();
            } else {
                PersonalDetailActivity.launch(ContactsActivity.this, item.data.getId());
            }
        } else {
            if (memberList != null) {
                int top = ((LinearLayoutManager) memberList.getLayoutManager()).findFirstVisibleItemPosition();
                if (top != 0) {
                    presenter.setPosition(top);
                }
            }
            String id = item.data.getId();
            presenter.locateNode(id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below wrap each super call in performance-instrumentation hooks and
     * add no screen logic.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContactsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContactsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContactsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContactsActivity.class.getName());
        super.onStop();
    }
}
