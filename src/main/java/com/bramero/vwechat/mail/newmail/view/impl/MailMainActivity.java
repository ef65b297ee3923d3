/*
 * Hosts the mail screen: one of three mailbox fragments (inbox, outbox, draft box) fills a
 * container, and a side drawer switches boxes, removes the mail account or closes the screen.
 * onCreate wires views and listeners, creates the presenter, shows the inbox and registers a
 * receiver that finishes the activity on a connect-finish broadcast. The view callbacks (loading,
 * login result, accounts, edit mode) post their UI work with runOnUiThread. currentFragmentTag is
 * the shared state: it stops the visible box from being rebuilt and routes cancel and delete
 * clicks to the visible fragment. The title text also picks which search controller the search box
 * uses.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.mail.EmailSearchActivity;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.MailSetupActivity;
import com.bramero.vwechat.mail.adapter.MailDrawerListAdapter;
import com.bramero.vwechat.mail.control.SearchControlerDraftboxImpl;
import com.bramero.vwechat.mail.control.SearchControlerInboxImpl;
import com.bramero.vwechat.mail.control.SearchControlerOutBoxImpl;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.fragment.OnRefreshEvent;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.impl.MailMainPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailMainView;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

@NBSInstrumented
public class MailMainActivity extends BaseActivity implements View.OnClickListener, IMailMainView, OnRefreshEvent {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private TextView titleText;
    private MailDraftboxFragment draftboxFragment;
    private MailInboxFragment inboxFragment;
    private MailOutboxFragment outboxFragment;
    /**
     * The activity itself, kept as a Context for the drawer adapter.
     */
    private Context context=this;
    private MailDrawerListAdapter drawerAdapter;
    /**
     * Null until the first switch, then one of "fragInBox", "fragOutBox" or "fragDraftBox"; the
     * show methods compare against it, and the cancel and delete clicks dispatch on it.
     */
    private String currentFragmentTag;
    private ImageView loadingImage;
    /**
     * Taken from loadingImage's background in initView, so the layout must give that image an
     * AnimationDrawable background or the cast there fails.
     */
    private AnimationDrawable loadingAnimation;
    private MailMainPresenter presenter;
    /**
     * Left package-private because ShowTitleAndSearchTask and HideTitleAndSearchTask show and
     * hide these two layouts directly.
     */
    RelativeLayout titleLayout;
    CommonSearchLayout searchLayout;
    private TextView cancelText,deleteText;
    private BroadcastReceiver finishReceiver;
    /**
     * Holds the most recently built account-verification dialog.
     */
    private AlertDialog dialog;
    /**
     * Shared by the text-input and voice entry points of the search box; the tapped view's id is
     * the only difference between the two.
     */
    private View.OnClickListener searchClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            SearchControler controler=null;
            // The title is one of the three box names by the time the user can tap, because
            // onCreate calls switchFragment(1) and each show method sets the title alongside the
            // tag.
            if (MailMainActivity.this.titleText.getText().toString().equals("收件箱")) controler=new SearchControlerInboxImpl();
            else if (MailMainActivity.this.titleText.getText().toString().equals("发件箱")) controler=new SearchControlerOutBoxImpl();
            else if (MailMainActivity.this.titleText.getText().toString().equals("草稿箱")) controler=new SearchControlerDraftboxImpl();
            // Voice search is on only when the tapped view is the voice button.
            controler.setVoiceSearch(v.getId()== R.id.common_search_voice);
            EmailSearchActivity.start(MailMainActivity.this,controler);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void initDrawerItemClick() {
        this.drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Drawer positions map to boxes with an offset of one: position 2 gives box 1
                // (inbox), 3 gives box 2 (outbox), 4 gives box 3 (draft box); 5 asks the presenter
                // to remove the account, 6 closes the screen, and positions 0 and 1 do nothing but
                // close the drawer.
                switch (position) {
                    default:
                        break;
                    case 6:
                        MailMainActivity.this.finish();
                        break;
                    case 5:
                        MailMainActivity.this.presenter.openDeleteMailUser();
                        break;
                    case 4:
                        MailMainActivity.this.drawerList.setSelection(position);
                        MailMainActivity.this.switchFragment(3);
                        break;
                    case 3:
                        MailMainActivity.this.drawerList.setSelection(position);
                        MailMainActivity.this.switchFragment(2);
                        break;
                    case 2:
                        MailMainActivity.this.drawerList.setSelection(position);
                        MailMainActivity.this.switchFragment(1);
                }
                // Runs for every position, including the default case and after finish() on
                // position 6.
                MailMainActivity.this.drawerLayout.closeDrawer(MailMainActivity.this.drawerList);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void registerFinishReceiver() {
        this.finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the connect-finish action falls through to finish(); any other action
                // returns without effect.
                switch (intent.getAction()) {
                    default:
                        return;
                    case "com.bramero.vwechat.mail.constant.CONNECT_FINISH":
                }
                MailMainActivity.this.finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bramero.vwechat.mail.constant.CONNECT_FINISH");
        // Registered once in onCreate and unregistered in onDestroy; the two calls must stay
        // paired or the receiver leaks or unregistering throws.
        registerReceiver(this.finishReceiver, filter);
    }

    private void openDrawer() {
        this.drawerLayout.openDrawer(this.drawerList);
    }

    private void initClick() {
        // Both header buttons, plus the cancel and delete texts, share this activity's onClick.
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        this.cancelText.setOnClickListener(this);
        this.deleteText.setOnClickListener(this);
    }

    private void initData() {
        // Must run after initView, which assigns drawerList.
        this.drawerAdapter = new MailDrawerListAdapter(this.context);
        this.drawerList.setAdapter(this.drawerAdapter);
    }

    private void initView() {
        this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        this.drawerList = ((ListView) findViewById(R.id.lv_drawer));
        this.loadingImage = ((ImageView) findViewById(R.id.welcomeLoading));
        this.loadingAnimation = ((AnimationDrawable) this.loadingImage.getBackground());
        this.titleText = ((TextView) findViewById(R.id.btn_title));
        this.titleLayout= (RelativeLayout) findViewById(R.id.rlTitle);
        this.searchLayout=(CommonSearchLayout) findViewById(R.id.search_layout);
        this.cancelText = ((TextView) findViewById(R.id.cancel_textview));
        this.deleteText = ((TextView) findViewById(R.id.delete_textview));
        // Input and voice taps both go to searchClickListener, which tells them apart by view id.
        this.searchLayout.setInputListener(searchClickListener);
        this.searchLayout.setVoiceListener(searchClickListener);
    }

    public void showDraftbox() {
        // Selecting the box already shown is a no-op; otherwise a fresh fragment is built each
        // time with the presenter's mail configuration bundle as arguments.
        if (!"fragDraftBox".equals(this.currentFragmentTag)) {
            this.draftboxFragment = new MailDraftboxFragment();
            this.draftboxFragment.setArguments(this.presenter.getMailConfigBundle());
            // commitAllowingStateLoss lets the switch happen even after the activity has saved its
            // state, at the cost that the change can be lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, this.draftboxFragment).commitAllowingStateLoss();
            // The tag is set after the fragment field, so the field for the current tag is never
            // null when onClick uses it.
            this.currentFragmentTag = "fragDraftBox";
            this.titleText.setText("草稿箱");
        }
    }

    public void showInbox() {
        if (!"fragInBox".equals(this.currentFragmentTag)) {
            this.inboxFragment = new MailInboxFragment();
            this.inboxFragment.setArguments(this.presenter.getMailConfigBundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, this.inboxFragment).commitAllowingStateLoss();
            this.currentFragmentTag = "fragInBox";
            this.titleText.setText("收件箱");
        }
    }

    public void showOutbox() {
        if (!"fragOutBox".equals(this.currentFragmentTag)) {
            this.outboxFragment = new MailOutboxFragment();
            this.outboxFragment.setArguments(this.presenter.getMailConfigBundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, this.outboxFragment).commitAllowingStateLoss();
            this.currentFragmentTag = "fragOutBox";
            this.titleText.setText("发件箱");
        }
    }

    /**
     * Posts to the UI thread and skips the dialog if the activity is finishing, so no window is
     * shown for a closing activity. The dialog is not cancelable and its message includes the user
     * name from MailConfigModel; the positive button opens MailSetupActivity and finishes this
     * screen, the negative button only dismisses.
     */
    public void showAccountVerifyDialog() {
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) MailMainActivity.this.ctx).isFinishing()) {
                    MailMainActivity.this.dialog = new MyAlertDialog.Builder(MailMainActivity.this.ctx).setTitle("账号安全验证").setCancelable(false).setMessage(String.format(String.format("%s验证失败。请检查账号密码是否正确。", new Object[]{MailConfigModel.getUserName()}), new Object[]{MailConfigModel.getUserName()})).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            MailMainActivity.this.ctx.startActivity(new Intent(MailMainActivity.this.ctx, MailSetupActivity.class));
                            ((Activity) MailMainActivity.this.ctx).finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).create();
                    MailMainActivity.this.dialog.show();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so the presenter can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation runs only while the image is visible; onLoginResult stops it and
                // hides the image again.
                MailMainActivity.this.loadingAnimation.start();
                MailMainActivity.this.loadingImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Cancel toggles check mode and delete removes the checked mails, in whichever fragment
        // currentFragmentTag names; if the tag is still null neither does anything.
        switch (view.getId()) {
            case R.id.btn_edit:
                MailEditActivity.launch(this.ctx);
                break;
            case R.id.btn_menu:
                openDrawer();
                break;
            case R.id.cancel_textview:
                if ("fragInBox".equals(this.currentFragmentTag)) {
                    this.inboxFragment.toggleCheckMode();
                    break;
                }
                if ("fragOutBox".equals(this.currentFragmentTag)) {
                    this.outboxFragment.toggleCheckMode();
                    break;
                }
                if ("fragDraftBox".equals(this.currentFragmentTag))
                    this.draftboxFragment.toggleCheckMode();
                break;
            case R.id.delete_textview:
                if ("fragInBox".equals(this.currentFragmentTag)) {
                    this.inboxFragment.deleteSelected();
                    break;
                }
                if ("fragOutBox".equals(this.currentFragmentTag)) {
                    this.outboxFragment.deleteSelected();
                    break;
                }
                if ("fragDraftBox".equals(this.currentFragmentTag))
                    this.draftboxFragment.deleteSelected();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(MailMainActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity);
        // CommonUtils is initialized before any view setup.
        CommonUtils.init();
        // Order matters: initView assigns the fields that initClick, initData and
        // initDrawerItemClick use.
        initView();
        initClick();
        initData();
        initDrawerItemClick();
        CommonReq.getInstance(this).reqLogIntf("34");
        // the login state is read, but the result is not used
        "false".equals(ACache.get().getAsString("is_email_login_success"));
        // The presenter must exist before switchFragment(1), because showInbox reads its mail
        // configuration bundle for the fragment arguments.
        this.presenter = new MailMainPresenter(this, this);
        switchFragment(1);
        // The receiver is registered last, so finish() from a broadcast can only arrive once the
        // screen is fully set up.
        registerFinishReceiver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(this.finishReceiver);
    }

    /**
     * Edit mode swaps the menu and compose buttons for the cancel and delete texts, and leaving it
     * swaps them back.
     */
    public void setEditMode(final boolean editMode) {
        // Both branches set all four views, so the header is never left half in edit mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editMode) {
                    MailMainActivity.this.cancelText.setVisibility(View.VISIBLE);
                    MailMainActivity.this.deleteText.setVisibility(View.VISIBLE);
                    MailMainActivity.this.findViewById(R.id.btn_menu).setVisibility(View.GONE);
                    MailMainActivity.this.findViewById(R.id.btn_edit).setVisibility(View.GONE);
                    return;
                }
                MailMainActivity.this.cancelText.setVisibility(View.GONE);
                MailMainActivity.this.deleteText.setVisibility(View.GONE);
                MailMainActivity.this.findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
                MailMainActivity.this.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Box numbers are 1 inbox, 2 outbox, 3 draft box; any other value is ignored.
     */
    private void switchFragment(int box) {
        switch (box) {
            default:
                return;

            case 1:
                showInbox();
                return;

            case 2:
                showOutbox();
                return;

            case 3:
                showDraftbox();
                return;
        }
    }

    @Override
    public void showAccounts(final String[] accounts) {
        // Posted to the UI thread because the adapter belongs to the drawer ListView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MailMainActivity.this.drawerAdapter.setAccounts(accounts);
            }
        });
    }


    @Override
    public void onLoginResult(final int result) {

        // Loading is hidden for every result code, before the code is examined.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MailMainActivity.this.loadingAnimation.stop();
                // INVISIBLE keeps the image's space in the layout, unlike the GONE used by the
                // title tasks.
                MailMainActivity.this.loadingImage.setVisibility(View.INVISIBLE);
            }
        });
        // Result 1 means verification failed and shows the dialog, 2 shows a connection-failed
        // toast, 3 shows a timeout toast; any other value shows nothing beyond hiding the loading
        // image.
        if (result == 1) {
            // showAccountVerifyDialog posts itself to the UI thread, so this branch works from any
            // calling thread.
            showAccountVerifyDialog();
            return;
        }
        if (result == 2) {
            Toast.makeText(this.ctx, "连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result == 3) {
            Toast.makeText(this.ctx, "连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; back and other keys keep the base behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The instrumentation calls wrap super.onRestart so the restart is timed.
        NBSAppInstrumentation.activityRestartBeginIns(MailMainActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The same wrapping times onResume.
        NBSAppInstrumentation.activityResumeBeginIns(MailMainActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The monitor is told the activity started before super.onStart runs, and stopped before
        // super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(MailMainActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailMainActivity.class.getName());
        super.onStop();
    }

    /**
     * Shows the title bar and search box again. activity must be set before run() is called.
     */
    static class ShowTitleAndSearchTask
      implements Runnable
    {
      /**
       * Set by the caller before posting the task; the task reads both layouts from it.
       */
      MailMainActivity activity;
  
      @Override
      public void run()
      {
        // Both views return together, so title and search box are never shown apart.
        this.activity.titleLayout.setVisibility(View.VISIBLE);
        this.activity.searchLayout.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Hides the title bar and search box. activity must be set before run() is called.
     */
    static class HideTitleAndSearchTask
      implements Runnable
    {
      /**
       * Set by the caller before posting the task, as in ShowTitleAndSearchTask.
       */
      MailMainActivity activity;
  
      @Override
      public void run()
      {
        // GONE removes both views from layout, so the content below moves up into their space.
        this.activity.titleLayout.setVisibility(View.GONE);
        this.activity.searchLayout.setVisibility(View.GONE);
      }
    }
}
