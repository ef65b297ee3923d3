/*
 * Hosts the mail screen: a drawer list whose first row shows the configured user name and whose
 * rows switch one container between inbox, outbox and draft-box fragments, open settings or leave.
 * Broadcasts from the mail layer are turned into handler message codes delivered one second later,
 * and each code shows one prompt: a generic error dialog, the account verification dialog, or an
 * attachment-size toast. A connect-finish broadcast closes the screen instead. currentFragmentTag
 * records which fragment fills the container; it is saved with that fragment and read back on
 * re-creation. onStart and onStop tell MailReceiverService whether the screen is in the
 * background.
 */
package com.bramero.vwechat.mail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.mail.adapter.MailDrawerListAdapter;
import com.bramero.vwechat.mail.app.MyApplication;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.utils.DownloadNotification;
import com.bramero.vwechat.mail.view.MailWarmDialogActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

@NBSInstrumented
public class MailActivity extends FragmentActivity {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MailDrawerListAdapter drawerAdapter;
    private MailInboxFragment inboxFragment;
    private MailDraftboxFragment draftboxFragment;
    private MailOutboxFragment outboxFragment;
    /**
     * Tag of the fragment in R.id.container, one of fragInBox, fragDraftBox or fragOutBox; the
     * show methods compare against it so re-selecting the current box does nothing.
     */
    private String currentFragmentTag;
    private Context context = this;
    private BroadcastReceiver actionReceiver;
    /**
     * Built lazily by the first code 33 or 37 and then reused, so its message stays the one chosen
     * by whichever code built it first.
     */
    private AlertDialog verifyDialog;
    /**
     * Runs on the main thread; messages come from registerActionReceiver and onCreate with a 1000
     * ms delay, and onDestroy drops any still queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 32 comes from a CONNECT_ERROR broadcast with its text in msg.obj; the
                // current message is already dequeued, so removing queued 32s means a burst of
                // errors inside the one-second delay opens one warning, not one per broadcast.
                case 32: {
                    removeMessages(32);//去除多余的同种消息，保证在弹出dialog
                    String tip = (String) msg.obj;
                    if (tip == null || tip.isEmpty()) {
                        tip = "其他错误";
                    }
                    MailWarmDialogActivity.startWarmDialog(context, tip);

                }
                break;
                // Code 33 comes from an authentication-failure broadcast, or from onCreate when
                // the stored login flag reads false.
                case 33:
                    removeMessages(33);//去除多余的同种消息，保证在弹出dialog
                    try {
                        if (verifyDialog == null) {
                            showVerifyDialog("%s验证失败。请检查账号密码是否正确。");
                        }
                        // Showing only when not already visible and while the activity is not
                        // finishing avoids stacking the dialog or attaching it to a window being
                        // torn down; any failure while showing is caught and printed.
                        if ((verifyDialog != null) && (!verifyDialog.isShowing()) && (!isFinishing())) {
                            verifyDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 34:
                    removeMessages(34);//去除多余的同种消息，保证在弹出toast
                    // 50 is formatted into the tip as the per-attachment limit in megabytes.
                    Toast.makeText(MailActivity.this, String.format("单个附件不能大于%dM", 50), Toast.LENGTH_SHORT).show();
                    break;
                // Code 37 comes from the IP-restriction broadcast and shares the same verify
                // dialog and guards as code 33.
                case 37: {
                    removeMessages(37);//去除多余的同种消息，保证在弹出dialog
                    try {
                        if (verifyDialog == null) {
                            showVerifyDialog("%s验证失败。当前IP地址受限，请切换网络重试。");
                        }
                        if ((verifyDialog != null) && (!verifyDialog.isShowing()) && (!isFinishing())) {
                            verifyDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Only builds the dialog into verifyDialog; the caller shows it. tip must hold one %s, filled
     * with MailConfigModel.getUserName(); setCancelable(false) leaves the two buttons as the only
     * ways to close it, and the positive one opens MailSetupActivity.
     */
    private void showVerifyDialog(String tip) {
        verifyDialog = new MyAlertDialog.Builder(this)
                .setTitle("账号安全验证")
                .setCancelable(false)
                .setMessage(String.format(tip, MailConfigModel.getUserName()))
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(MailActivity.this, MailSetupActivity.class));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Positions follow the adapter rows: row 0 holds the user name from initData, rows 0 and 1
     * match no case, 2 to 4 swap the fragment, 5 opens MailSettingActivity with delMailUser set to
     * true, and 6 clears the cached mail store and finishes. Every tap, handled or not, ends by
     * closing the drawer.
     */
    private void setupDrawerItemClick() {
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The NBS enter and exit calls bracket the whole handler so each tap is recorded
                // as one action.
                NBSActionInstrumentation.onItemClickEnter(view, pos, this);
                switch (pos) {
                    case 2:
                        drawerList.setSelection(pos);
                        //收件箱
                        showInboxFragment();
                        break;
                    case 3:
                        drawerList.setSelection(pos);//发件箱
                        showOutboxFragment();
                        break;
                    case 4:
                        drawerList.setSelection(pos);
                        showDraftboxFragment();
                        break;
                    case 5:
                        //设置
                        Intent intent=new Intent(context, MailSettingActivity.class);
                        intent.putExtra("delMailUser",true);
                        startActivity(intent);
                        break;
                    case 6:
                        //退出
                        EmailStoreModel.instance = null;
                        finish();
                    default:
                        break;
                }
                drawerLayout.closeDrawer(drawerList);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Turns each of the five filtered actions into an order value and then into a delayed handler
     * message, except CONNECT_FINISH, which finishes the activity at once. Registered once in
     * onCreate and unregistered in onDestroy.
     */
    private void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // -1 marks an action outside the five below; it reaches the default case and is
                // ignored.
                int order = -1;
                switch (intent.getAction()) {
                    case "com.bramero.vwechat.mail.constant.action_authentication_failed_exception"://用户名密码错误
                        order = 1;
                        break;
                    case "com.bramero.vwechat.mail.constant.CONNECT_ERROR":
                        order = 2;
                        break;
                    case "com.bramero.vwechat.mail.constant.CONNECT_FINISH":
                        order = 3;
                        break;
                    case "com.bramero.vwechat.mail.constant.ACTION_OUT_OF_LIMIT":
                        order = 4;
                        break;
                    case "com.bramero.vwechat.mail.constant.action_authentication_failed_ip"://ip受限
                        order = 0;
                        break;
                    default:
                        break;
                }
                switch (order) {
                    case 1:
                        mHandler.sendEmptyMessageDelayed(33, 1000);
                        break;
                    case 2:
                        // A missing or empty message extra is replaced with the generic tip here,
                        // before the text is posted in msg.obj.
                        String tip = intent.getStringExtra("message");
                        if (tip == null || tip.isEmpty()) {
                            tip = "其他错误";
                        }
                        Message msg = new Message();
                        msg.what = 32;
                        msg.obj = tip;
                        mHandler.sendMessageDelayed(msg, 1000);
                        break;
                    case 3:
                        finish();
                        break;
                    case 4:
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(34, 1000);
                        }
                        break;
                    case 0://ip限制
                        mHandler.sendEmptyMessageDelayed(37, 1000);
                        break;
                    default:
                        break;
                }
            }
        };
        // The filter lists exactly the actions the switch handles, so getAction() here is always
        // one of these five strings.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bramero.vwechat.mail.constant.action_authentication_failed_exception");
        intentFilter.addAction("com.bramero.vwechat.mail.constant.CONNECT_ERROR");
        intentFilter.addAction("com.bramero.vwechat.mail.constant.CONNECT_FINISH");
        intentFilter.addAction("com.bramero.vwechat.mail.constant.ACTION_OUT_OF_LIMIT");
        intentFilter.addAction("com.bramero.vwechat.mail.constant.action_authentication_failed_ip");
        registerReceiver(actionReceiver, intentFilter);
    }


    /**
     * Row 0 of the mailList array is overwritten with the configured user name before the adapter
     * is built; an empty array is passed on unchanged. drawerList must already be set by initView.
     */
    private void initData() {
        String[] _menu_array = getResources().getStringArray(R.array.mailList);
        if (_menu_array != null && _menu_array.length > 0) {
            _menu_array[0] = MailConfigModel.getUserName();
        }
        drawerAdapter = new MailDrawerListAdapter(context, _menu_array);//listadapter
        drawerList.setAdapter(drawerAdapter);//设置数据
    }

    private void initView() {
        //侧边栏
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.lv_drawer);

    }

    /**
     * Each switch builds a new MailInboxFragment and replaces the container contents, so a box's
     * earlier fragment state is not reused; the tag changes at once, although commit runs the
     * transaction later.
     */
    public void showInboxFragment() {
        if (!"fragInBox".equals(currentFragmentTag)) {
            inboxFragment = new MailInboxFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, inboxFragment).commit();
            currentFragmentTag = "fragInBox";
        }
    }

    /**
     * Same tag check and replace as showInboxFragment, building a new MailDraftboxFragment each
     * time.
     */
    public void showDraftboxFragment() {
        if (!"fragDraftBox".equals(currentFragmentTag)) {
            draftboxFragment = new MailDraftboxFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, draftboxFragment).commit();
            currentFragmentTag = "fragDraftBox";
        }
    }

    /**
     * Same pattern for the out box, with a new MailOutboxFragment each time.
     */
    public void showOutboxFragment() {
        if (!"fragOutBox".equals(currentFragmentTag)) {
            outboxFragment = new MailOutboxFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, outboxFragment).commit();
            currentFragmentTag = "fragOutBox";
        }
    }

    /**
     * Order matters: the layout is set before any findViewById, initView runs before initData and
     * setupDrawerItemClick because both use drawerList, and the receiver is registered before the
     * stored login flag can queue code 33.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailActivity.class.getName());
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.mail_activity);
        context = this;//获取上下文
        // CommonUtils.reset also runs in onDestroy, and MyApplication init here pairs with its
        // clear there.
        CommonUtils.reset();
        MyApplication.getInstance().init();


        /**
         * 如果savedInstanceState不为空 则恢复当前fraggment的实例对象
         * 第一次启动 则创建新的fragment
         * 同时将fragment的管理工作交给FragmentManager 来管理
         */
        if (savedInstanceState != null) {
            // onSaveInstanceState stores whichever fragment filled the container under the key
            // fragInBox, so every branch reads that same key and casts by the saved tag.
            currentFragmentTag = savedInstanceState.getString("currentFragmentTag");

            if ("fragInBox".equals(currentFragmentTag)) {
                inboxFragment = (MailInboxFragment) getSupportFragmentManager().
                        getFragment(savedInstanceState, "fragInBox");
                currentFragmentTag = "fragInBox";
            } else if ("fragDraftBox".equals(currentFragmentTag)) {
                draftboxFragment = (MailDraftboxFragment) getSupportFragmentManager().
                        getFragment(savedInstanceState, "fragInBox");
                currentFragmentTag = "fragDraftBox";
            } else if ("fragOutBox".equals(currentFragmentTag)) {
                outboxFragment = (MailOutboxFragment) getSupportFragmentManager().
                        getFragment(savedInstanceState, "fragInBox");
                currentFragmentTag = "fragOutBox";
            }
        } else {
            // With no saved state the tag starts as fragInBox, so tapping the inbox row right away
            // does not rebuild it.
            currentFragmentTag = "fragInBox";
        }
        // When the restored tag names the draft or out box, inboxFragment is still null here and a
        // fresh inbox is created; the check below then finds the container filled and does not add
        // it.
        if (inboxFragment == null) {
            inboxFragment = new MailInboxFragment();
        }
        // The inbox is added to the container here unless a restored fragment already fills it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, inboxFragment).commit();
        }
        registerActionReceiver();
        initView();
        initData();
        //监听侧滑栏点击事件
        setupDrawerItemClick();
        //打点
        CommonReq.getInstance(this).reqLogIntf("34");

        //监测到登录未成功进行提示设置
        if ("false".equals(ACache.get().getAsString("is_email_login_success"))) {
            // Only the exact string false triggers this; a missing value leaves the screen quiet.
            // It takes the same code 33 path as an authentication-failure broadcast.
            mHandler.sendEmptyMessageDelayed(33, 1000);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Undoes onCreate: the receiver is removed, queued handler messages are dropped so no dialog
     * or toast fires on a destroyed activity, a visible verify dialog is dismissed, and the
     * download notification and MyApplication state are cleared before finalization and garbage
     * collection are requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        mHandler.removeCallbacksAndMessages(null);
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        CommonUtils.reset();

        new DownloadNotification(this).cancel();
        MyApplication.getInstance().clear();
        System.runFinalization();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按后退键时，清空缓存的邮件数据
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the shared mail store and finishes here, then still passes the key on to
            // the superclass.
            EmailStoreModel.instance = null;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_settings is consumed with no action; the exit call on both return paths keeps
        // every NBS enter matched by an exit.
        if (id == R.id.action_settings) {
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean onOptionsItemSelectedResult = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelectedResult;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment goes under the key fragInBox whatever box it is; onCreate reads it back
        // under that same key.
        outState.putString("currentFragmentTag", currentFragmentTag);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null) {
            getSupportFragmentManager().putFragment(outState, "fragInBox", current);
        }
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailActivity.class.getName());//应用状态监控埋点
        super.onStart();
        // The service is told the screen is visible; onStop sets it back to background.
        MailReceiverService.getInstance().setInBackground(false);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailActivity.class.getName());//应用状态监控埋点
        super.onStop();
        MailReceiverService.getInstance().setInBackground(true);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailActivity.class.getName());//应用重新启动 的性能监控
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailActivity.class.getName());//页面恢复的性能监控
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
