/*
 * Serves as a launcher screen that turns a "mode" extra into one of several flows: starting a
 * phone conference or an IP call, picking meeting participants, or picking contacts for a chat or
 * for a caller that wants the picked members back. onCreate reads the mode and dispatchMode routes
 * it. The two call modes may first ask the server for the user's VoIP status, then log in to
 * VoipUseUtil and open the next screen. The picker modes start ContactsBuilder with callbacks that
 * either return "name#tel#id##..." strings through setResult under "sendNames" or go on to
 * startChatWithMembers. Background threads, the AsyncTask and the picker callbacks report back
 * through mHandler, whose message codes trigger toasts, dialogs, navigation and finish(). The
 * shared memberEntries list collects the picked entries, and onActivityResult carries on the flows
 * that screens return to it.
 */
package com.bramero.vwechat.ui.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactEmailItem;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactItem2;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the class for the tracing library whose begin and end calls appear in onCreate, the click
 * listener and the lifecycle methods below.
 */
@NBSInstrumented
public class CallMemPickAndStartActivity extends BaseActivity {

    /**
     * Built and shown only when mHandler receives message 1111, with cancelling turned off.
     */
    private LoadingDialog startGroupDialog;
    /**
     * Set in startChatWithMembers and used later in the group-creation callback to save the new
     * chat list entry.
     */
    private MessageManager messageManager;
    /**
     * Chat content passed in by mode 500 and handed on to MsgDetailActivity. When it is null, or
     * its list id matches the target chat, the chat screen is opened with CLEAR_TOP and "isSame"
     * true.
     */
    private ChatEntity forwardChat = null;
    private RelativeLayout callLayout;
    /**
     * Ids of members already in the meeting, taken from the "PickedList" extra in mode 400.
     * pickMembersWithLimit counts them against the limit and hides them from the picker.
     */
    private ArrayList<String> pickedList = new ArrayList<String>();
    /**
     * Alias for this activity, used wherever a Context is needed, including inside the anonymous
     * callbacks.
     */
    private Context ctx = this;
    private LoadingDialog conferenceLoginDialog;
    private LoadingDialog ipCallLoginDialog;
    /**
     * Parsed from a string resource in onCreate. Callers use it unless
     * VWeChatApplication.oleFilter is true, in which case CommonReq's meeting limit takes its
     * place.
     */
    private int meetingLimit;
    /**
     * Shown while requestVoipStatus waits for the server. It is dismissed in onPostExecute, in
     * message 2, and in loginIpCall's UI runnable.
     */
    LoadingDialog waitingDialog;
    private int mode;
    private ACache mCache;
    /**
     * Created on the main thread when the activity is built, so every message runs on the UI
     * thread even when it is sent from the login polling threads. Each "what" code picks one
     * reaction, and several of them end with finish().
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                // Codes 1 and 7 are accepted and deliberately do nothing.
                case 1:
                case 7:
                    break;
                // Sent one second after a group chat is created. It tells two contact screens,
                // through local broadcasts, to close themselves.
                case 3333:
                    LocalBroadcastManager
                            .getInstance(ctx)
                            .sendBroadcast(
                                    new Intent(
                                            "com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
                    LocalBroadcastManager.getInstance(ctx)
                            .sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
                    break;

                // Sent one second after group creation fails. obj holds the message text chosen in
                // onError. The other screens are closed before the toast appears and this activity
                // finishes.
                case 2222:
                    String error = (String) message.obj;

                    LocalBroadcastManager.getInstance(ctx)
                            .sendBroadcast(
                                    new Intent(
                                            "com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
                    LocalBroadcastManager.getInstance(ctx)
                            .sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));

                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case 1111:
                    startGroupDialog = new LoadingDialog(ctx, R.style.dialogNeed,
                            "准备开始群聊...");
                    startGroupDialog.setCancelable(false);
                    // Showing a dialog on an activity that is finishing can throw. The check
                    // avoids most of those cases, and the catch handles the rest.
                    if (!isFinishing()) {
                        try {
                            startGroupDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 5:
                    Toast.makeText(ctx, "尚未选择参会人员", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Sent once VoipUseUtil reports a login, with the caller's Context in obj. The
                // meeting is started with that context, not with this activity.
                case 2:
                    Dialog dialog = waitingDialog;
                    if (dialog != null && dialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (VoipUseUtil.isLogin()) {
                        String str = "";
                        // Builds "name#tel," for each entry from the first two '#' fields. For
                        // example, "Li#1380#u1##" becomes "Li#1380,". Two entries give
                        // "Li#1380,Wang#1390,", with the trailing comma kept.
                        for (int i = 0; i < memberEntries.size(); i++) {
                            str += memberEntries.get(i).split("#")[0]
                                    + "#" +
                                    memberEntries.get(i).split("#")[1] + ",";
                        }
                        VoipUseUtil.startMeeting((Context) message.obj,
                                CallMemPickAndStartActivity.class,
                                LoginUtil.getLN(ctx),
                                str,
                                selectedMembers);
                    }
                    // Head images are updated and the dialog is closed after the meeting call.
                    // selectedMembers is cleared only after finish() has been requested.
                    CallMeetingUtil.getInstance().updateHeadImages(memberEntries);
                    if (conferenceLoginDialog != null && conferenceLoginDialog
                            .isShowing()) {
                        conferenceLoginDialog.dismiss();
                    }
                    finish();
                    selectedMembers.clear();
                    break;
                // arg1 carries the limit that appears in the toast text.
                case 3:
                    Toast.makeText(ctx, "参会人数不能超过" + message.arg1 + "人！", Toast.LENGTH_SHORT).show();
                    break;
                // Sent when the conference login polling gives up after about eight seconds. The
                // application context is used for the broadcasts because this activity is being
                // finished.
                case 4:
                    Toast.makeText(ctx, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(VWeChatApplication.getApplication())
                            .sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
                    LocalBroadcastManager.getInstance(VWeChatApplication.getApplication())
                            .sendBroadcast(new Intent(
                                    "com.bramero.vwechat.ui.contactwithgeneral" +
                                            ".view.impl.ContactWithGeneralActivity.close"));
                    finish();
                    break;
                // obj must be a Context. It is passed to joinConference and from there into
                // message 2.
                case 99:
                    Context context = (Context) message.obj;
                    joinConference(context);
                    break;

                case 6:
                    VoipUseUtil.startSelector(CallMemPickAndStartActivity.this,
                            AddressMainSelectorActivity.class, LoginUtil.getLN
                            (ctx));
                    break;
                // Sent by loginIpCall once logged in. Request code 22 has no branch of its own in
                // onActivityResult; only a RESULT_CANCELED return there finishes this activity.
                case 11:
                    Intent intent = new Intent(ctx, VoipMainActivity.class);
                    startActivityForResult(intent, 22);
                    break;
                // Codes 12 and 13 follow the server code "-1017" for the meeting and call modes.
                // They open CommitRegActivity with msgerror "notqiye" and close this screen.
                case 12:
                    Intent intentmeeting = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentmeeting.putExtra("msgerror", "notqiye");
                    intentmeeting.putExtra("voipfuns", "vwtIpMeeting");
                    CallMemPickAndStartActivity.this.startActivity(intentmeeting);
                    finish();
                    break;
                case 13:
                    Intent intentingcall = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentingcall.putExtra("msgerror", "notqiye");
                    intentingcall.putExtra("voipfuns", "vwtIpCall");
                    CallMemPickAndStartActivity.this.startActivity(intentingcall);
                    finish();
                    break;
                // Codes 14 and 15 follow any other server code. Unlike the others, this screen
                // stays open and waits for result 130 or 131, so that a RESULT_OK can continue to
                // the selector or to the IP call login.
                case 14:
                    Intent intentmeetingnot = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentmeetingnot.putExtra("voipfuns", "vwtIpMeeting");
                    CallMemPickAndStartActivity.this
                            .startActivityForResult(intentmeetingnot,
                                    130);
                    break;
                case 15:
                    Intent intentingcallnot = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentingcallnot.putExtra("voipfuns", "vwtIpCall");
                    CallMemPickAndStartActivity.this
                            .startActivityForResult(intentingcallnot,
                                    131);
                    break;
                // Codes 16 and 17 follow the server code "-1014". They send msgerror "wrongnum"
                // and then finish.
                case 16:
                    Intent intentreal = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentreal.putExtra("msgerror", "wrongnum");
                    intentreal.putExtra("voipfuns", "vwtIpMeeting");
                    CallMemPickAndStartActivity.this.startActivity(intentreal);
                    finish();
                    break;
                case 17:
                    Intent intentinrealcall = new Intent(CallMemPickAndStartActivity.this,
                            CommitRegActivity.class);
                    intentinrealcall.putExtra("msgerror", "wrongnum");
                    intentinrealcall.putExtra("voipfuns", "vwtIpCall");
                    CallMemPickAndStartActivity.this.startActivity(intentinrealcall);
                    finish();
                    break;
                // Sent when the IP call login polling times out.
                case 10:
                    Toast.makeText(ctx, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Holds the latest list delivered by a picker callback. It is overwritten on each result.
     */
    List<WeixinInfo> pickedContacts = new ArrayList<WeixinInfo>();
    /**
     * Passed to VoipUseUtil.startMeeting in message 2 and cleared afterwards.
     */
    ArrayList<String> selectedMembers = new ArrayList<String>();
    WeixinService weixinService = new WeixinService();
    /**
     * Entries in the form "name#tel#id##", with an email after "##" in the work and email pickers.
     * Picker callbacks append to it, and it is returned under "sendNames". Only the request-400
     * result clears it before refilling it.
     */
    ArrayList<String> memberEntries = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it at the end of
        // this method.
        NBSTraceEngine.startTracing(CallMemPickAndStartActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_picker);
        // 电话会议人数上限
        meetingLimit = Integer.parseInt((String) getResources().getText(R.string
                .telephone_meeting_members_limitnum));
        // A launch without a "mode" extra behaves like launchConference, because the default is
        // 4112.
        mode = getIntent().getIntExtra("mode", 4112);
        mCache = ACache.get(this);
        // Runs before the layout listener is set. It may start another activity, an AsyncTask or a
        // login right away.
        dispatchMode(mode);
        callLayout=(RelativeLayout) this.findViewById(R.id.callRl);
        // Tapping the callRl area simply closes this screen, whatever flow is in progress.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Starts VoipSelectActivity from ctx. Every call site first works out the limit from oleFilter
     * or meetingLimit.
     */
    private void openVoipSelector(int limit) {
        VoipSelectActivity.start(ctx);
    }

    private void requestVoipStatus(final int mode) {
        // The dialog is shown on the UI thread before the task starts. onPostExecute dismisses it
        // before looking at the response.
        waitingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        waitingDialog.show();
        // The request runs off the main thread. onPostExecute then runs on the UI thread, so it
        // can show toasts and send handler messages directly.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                // Sends an empty parameter map with request code "2301". A null or empty reply is
                // treated below as a connection failure.
                return HttpUtil.getInstance().requestNormal(maps, "2301");
            }

            @Override
            protected void onPostExecute(String s) {
                Dialog dialog = waitingDialog;
                if (dialog != null && dialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                try {
                    // With no reply, the user sees a network toast and the activity stays open for
                    // a tap on callRl.
                    if (s == null || "".equals(s)) {
                        if (waitingDialog.isShowing()) {
                            waitingDialog.show();
                        }
                        Toast.makeText(ctx, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException when "response_code" is missing, so a reply
                    // without it ends in the "submit failed" toast. On "0000" the VoIP login is
                    // started first and not awaited, and then the mode decides the next screen.
                    if (jsonObject.getString("response_code").equals("0000")) {
                        initVoipConfig();
                        if (mode == 4112) {
                            if (VWeChatApplication.getInstance().oleFilter(ctx)) {
                                openVoipSelector(CommonReq.getInstance(ctx).getMeetingLimit
                                        ());
                            } else {
                                openVoipSelector(meetingLimit);
                            }
                        } else if (mode == 4113) {
                            loginIpCall();
                        }
                    } else if (jsonObject.getString("response_code").equals
                            ("-1014")) {
                        if (mode == 4112) {
                            mHandler.sendEmptyMessage(16);
                        } else if (mode == 4113) {
                            mHandler.sendEmptyMessage(17);
                        }
                    } else if (jsonObject.getString("response_code").equals
                            ("-1017")) {
                        if (mode == 4112) {
                            mHandler.sendEmptyMessage(12);
                        } else if (mode == 4113) {
                            mHandler.sendEmptyMessage(13);
                        }
                    } else {
                        if (mode == 4112) {
                            mHandler.sendEmptyMessage(14);
                        } else if (mode == 4113) {
                            mHandler.sendEmptyMessage(15);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ctx, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void dispatchMode(int mode) {
        if (mode == 4112) { // 电话会议
            // Already registered users go straight on, logged in to the VoIP server as after the
            // check. Everyone else is first checked with the server in requestVoipStatus.
            if (CommonReq.getInstance(ctx).isRegistDHHY()) {
                initVoipConfig();
                if (VWeChatApplication.getInstance().oleFilter(ctx)) {
                    openVoipSelector(CommonReq.getInstance(ctx).getMeetingLimit
                            ());
                } else {
                    openVoipSelector(meetingLimit);
                }
            } else {
                requestVoipStatus(this.mode);
            }
        } else if (mode == 4113) {   // ip电话
            // Registered users log in to the IP call service directly. Everyone else goes through
            // the same server check as the conference mode.
            if (CommonReq.getInstance(ctx).isRegistDHHY()) {
                loginIpCall();
            } else {
                requestVoipStatus(this.mode);
            }
        } else if (mode == 400) { // 选择参会人员
            pickedList.clear();
            pickedList = getIntent()
                    .getStringArrayListExtra("PickedList");
            if (VWeChatApplication.getInstance().oleFilter(ctx)) {
                pickMembersWithLimit(CommonReq.getInstance(ctx).getMeetingLimit());
            } else {
                pickMembersWithLimit(meetingLimit);
            }
        } else if (mode == 500) {
            // 群聊
            forwardChat = (ChatEntity) getIntent().getParcelableExtra("forwardContent");
            // The members extra decides the picker variant: a single id opens a picker that keeps
            // that id selected, and a null or empty list opens the general chat picker.
            pickMembersFromList(getIntent().getStringArrayListExtra(
                    "members"
            ));
        } else if (mode == 600) {
            // Modes 600, 700, 800 and 4114 each open a picker that returns entries through
            // setResult. An unknown mode starts nothing, and the layout stays until it is tapped.
            pickSingleMember();
        } else if (mode == 700) {
            pickMembersWithEmail();
        } else if (mode == 800) {
            pickWorkMembers();
        } else if (mode == 4114) {
            pickEmailMembers();
        }
    }



    private void joinConference(Context context) {
        // When already logged in, message 2 is posted at once and no dialog is shown.
        if (VoipUseUtil.isLogin()) {
            Message message = new Message();
            message.obj = context;
            message.what = 2;
            mHandler.sendMessage(message);
        } else {
            // The dialog is created on the UI thread, using the given context, so that this method
            // can also be called from other threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conferenceLoginDialog = new LoadingDialog(context,
                            R.style.dialogNeed, "电话会议正在登录中...");
                    conferenceLoginDialog.setCancelable(false);
                    conferenceLoginDialog.show();

                }
            });
            // Sets the account suffix, a 6000 timeout and the server address before initAccount
            // and login. The same sequence is repeated in loginIpCall and initVoipConfig.
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.initAccount(this, LoginUtil.getLN());
            VoipUseUtil.login(this, LoginUtil.getLN());
            // login() is not waited on here. This thread polls isLogin every 500 ms for at most 8
            // seconds. For example, a login that completes at 1.2 s is first seen at the 1.5 s
            // check.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - currentTime) < 8 * 1000
                            && !VoipUseUtil.isLogin()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (conferenceLoginDialog != null && conferenceLoginDialog.isShowing()) {
                        conferenceLoginDialog.dismiss();
                    }
                    // The result is checked once more after the loop, so a login that lands just
                    // at the timeout still counts as success (message 2) and not as failure
                    // (message 4).
                    if (VoipUseUtil.isLogin()) {
                        Message message = new Message();
                        message.obj = context;
                        message.what = 2;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }

                }
            }).start();

        }
    }
    /**
     * 选择联系人后发起聊天
     */
    private void pickMembersFromList(final List<String> path) {
        if (!Nulls.isEmpty(path)) { //不为空
            if (path.size() == 1) { //1 跳入选择联系人
                // Opens the chat picker with the single given id excluded from normal picking. It
                // passes along forwardChat and uses the corporation id as the search keyword.
                new ContactsBuilder()
                        .addFlags(2)
                        .addFlags(16)
                        .addFlags(64)
                        .addFlags(4096)
                        .setPlaceholder("search_history_chat")
                        .addFlags(1024)
                        .addFlags(32768)
                        .setExcludedIds(path)
                        .setChatEntity(forwardChat)
                        .setSearchKeyword(LoginUtil.getCorpID())
                        .setCallback(new ContactCallback.ContactCallbackImpl() {

                            @Override
                            public boolean shouldSkip(WeixinInfo model) {
                                return false;
                            }

                            @Override
                            public boolean onPick(WeixinInfo model,
                                                  List<WeixinInfo> selectedContacts) {
                                return !model.getId().equals(LoginUtil.getMemberID(ctx));
                            }

                            @Override
                            public boolean onUnpick(WeixinInfo model,
                                                    List<WeixinInfo> selectedContacts) {
                                return !path.contains(model.getId());
                            }

                            @Override
                            public boolean onPickResult(
                                    List<WeixinInfo> models, CountDownLatch latch) {
                                pickedContacts = models;
                                if (models != null && !models.isEmpty()) {
                                    startChatWithMembers(models);
                                } else {
                                    finish();
                                }
                                return super.onPickResult(models, latch);
                            }

                            @Override
                            public boolean onGroupClick() {
                                return false;
                            }
                        })
                        .setItemProvider(new ContactsItemProviderImpl() {

                            @Override
                            public ContactItem provideContactItem(
                                    WeixinInfo model, PickMode mode) {
                                if (path.contains(model.getId()) || model.getId().equals(LoginUtil.getMemberID())) {
                                    return new ContactItem2(model, mode);
                                }
                                return super.provideContactItem(model, mode);
                            }
                        }).start(ctx);
            }
        } else {
            // Used when no member list was passed. The picker also offers chats and groups through
            // the needChat and needGroup extras.
            new ContactsBuilder()
                    .addFlags(2)
                    .addFlags(16)
                    .addFlags(4096)
                    .setPlaceholder("search_history_chat")
                    .putExtra("needChat", true)
                    .putExtra("needGroup", true)
                    .setSearchKeyword(LoginUtil.getCorpID())
                    .setChatEntity(forwardChat)
                    .setCallback(new ContactCallback.ContactCallbackImpl() {

                        @Override
                        public boolean shouldSkip(WeixinInfo model) {
                            return false;
                        }

                        @Override
                        public boolean onPick(WeixinInfo model,
                                              List<WeixinInfo> selectedContacts) {
                            return !model.getId().equals(LoginUtil.getMemberID(ctx));
                        }

                        @Override
                        public boolean onPickResult(List<WeixinInfo> models,
                                                    CountDownLatch latch) {
                            pickedContacts = models;
                            if (models != null && !models.isEmpty()) {
                                models.remove(LoginUtil.getMemberID(ctx));
                                startChatWithMembers(models);
                            } else {
                                finish();
                            }
                            if (latch != null) {
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    latch.countDown();
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onGroupClick() {
                            return false;
                        }
                    })
                    .setItemProvider(new ContactsItemProviderImpl() {
                        @Override
                        public ContactItem provideContactItem(
                                WeixinInfo model, PickMode mode) {
                            if (model.getId().equals(LoginUtil.getMemberID())) {
                                return new ContactItem2(model, mode);
                            }
                            return super.provideContactItem(model, mode);
                        }
                    }).start(ctx);
        }
    }

    private void pickSingleMember() {
        // Asks for single selection and returns only the first entry, as a plain string rather
        // than a list.
        new ContactsBuilder().addFlags(1)
                .addFlags(16)
                .addFlags(4096)
                .setPlaceholder("search_history_chat").setSearchKeyword(LoginUtil.getCorpID()).setCallback(new ContactCallback.ContactCallbackImpl() {

            // This picker returns true from onGroupClick, while the chat pickers above return
            // false.
            @Override
            public boolean onGroupClick() {
                return true;
            }

            @Override
            public boolean onPickResult(List<WeixinInfo> selectedContacts, CountDownLatch latch) {
                // Every selected contact is appended to memberEntries, but only entry 0 is
                // returned. For example, "Li", tel "1380", id "u1" gives "Li#1380#u1##".
                if (selectedContacts != null && !selectedContacts.isEmpty()) {
                    pickedContacts = selectedContacts;
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        memberEntries.add(selectedContacts.get(i).getMemberName() + "#"
                                + selectedContacts.get(i).getTelNum() + "#"
                                + selectedContacts.get(i).getId() + "##");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sendNames", memberEntries.get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                return super.onPickResult(selectedContacts, latch);
            }
        }).start(ctx);
    }

    private void pickWorkMembers() {
        // Works like the email pickers but does not filter on email. Each entry has the email
        // appended after "##", and a null email turns into the text "null" through string
        // concatenation.
        new ContactsBuilder().addFlags(2)
                .addFlags(16)
                .setPlaceholder("search_history_work").addFlags(32)
                .setSearchKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }

                    @Override
                    public boolean onPickResult(List<WeixinInfo> selectedContacts, CountDownLatch latch) {
                        // An empty or null selection returns RESULT_CANCELED, so the caller can
                        // tell the user backed out.
                        if (selectedContacts != null && !selectedContacts.isEmpty()) {
                            for (int i = 0; i < selectedContacts.size(); i++) {
                                memberEntries.add(selectedContacts.get(i).getMemberName() + "#"
                                        + selectedContacts.get(i).getTelNum() + "#"
                                        + selectedContacts.get(i).getId() + "##" + selectedContacts.get(i).getEmail());
                            }
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("sendNames", memberEntries);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        return super.onPickResult(selectedContacts, latch);
                    }
                }).start(ctx);
    }

    private void pickEmailMembers() { // 只能选择带有邮箱信息的联系人
        new ContactsBuilder().addFlags(4096)
                .putExtra("isEmail", true)
                .putExtra("needGroup", true)
                .addFlags(2)
                .addFlags(16)
                .setPlaceholder("search_history_work")
                .setCallback(new ContactCallback.ContactCallbackImpl() {

                    // A contact can only be picked when StringUtils.isEmpty reports a non-empty
                    // email.
                    @Override
                    public boolean onPick(WeixinInfo model, List<WeixinInfo> selectedContacts) {
                        return !StringUtils.isEmpty(model.getEmail());
                    }

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }

                    @Override
                    public boolean onPickResult(
                            List<WeixinInfo> selectedContacts, CountDownLatch latch) {
                        // Entries take the form "name#tel#id##email". Because onPick blocks empty
                        // emails, every returned entry carries one.
                        if (selectedContacts != null && !selectedContacts.isEmpty()) {

                            for (int i = 0; i < selectedContacts.size(); i++) {
                                memberEntries.add(selectedContacts.get(i).getMemberName() + "#"
                                        + selectedContacts.get(i).getTelNum() + "#"
                                        + selectedContacts.get(i).getId() + "##" + selectedContacts.get(i).getEmail());
                            }
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra(
                                    "sendNames",
                                    memberEntries);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        return super.onPickResult(selectedContacts, latch);
                    }
                })
                .setItemProvider(new ContactsItemProviderImpl() {

                    // Every row uses ContactEmailItem. The current user's row additionally gets
                    // setDisNeedSelf(false).
                    @Override
                    public ContactItem provideContactItem(WeixinInfo model, PickMode mode) {
                        ContactItem item = new ContactEmailItem(model, mode);
                        if (model.getId().equals(LoginUtil.getMemberID(ctx))) {
                            item.setDisNeedSelf(false);
                        }
                        return item;
                    }
                }).setSearchKeyword(LoginUtil.getCorpID()).start(ctx);
    }

    private void pickMembersWithEmail() {
        new ContactsBuilder().addFlags(2)
                .addFlags(16)
                .addFlags(4096)
                .setPlaceholder("search_history_chat").setSearchKeyword(LoginUtil.getCorpID()).setCallback(new ContactCallback.ContactCallbackImpl() {

            // The current user cannot be deselected once picked, because this returns false for
            // the own id.
            @Override
            public boolean onUnpick(WeixinInfo model, List<WeixinInfo> selectedContacts) {
                return !model.getId().equals(LoginUtil.getMemberID(ctx));
            }

            @Override
            public boolean shouldSkip(WeixinInfo model) {
                if (model.getEmail() == null || model.getEmail().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onPickResult(List<WeixinInfo> selectedContacts, CountDownLatch latch) {
                // These entries have no email after "##", even though only contacts with an email
                // can appear.
                if (selectedContacts != null && !selectedContacts.isEmpty()) {
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        memberEntries.add(selectedContacts.get(i).getMemberName() + "#"
                                + selectedContacts.get(i).getTelNum() + "#"
                                + selectedContacts.get(i).getId() + "##");
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("sendNames", memberEntries);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onPickResult(selectedContacts, latch);
            }

        }).start(ctx);
    }

    /**
     * 通过联系人发起聊天，单人进入单聊，多人创建群聊
     */

    public void startChatWithMembers(List<WeixinInfo> models) {
        // Stored in the field so that the group-creation callback can save the chat list entry
        // later.
        messageManager = MessageManager.getInstance(CallMemPickAndStartActivity.this);
        StringBuffer result = new StringBuffer();
        StringBuffer names = new StringBuffer();
        // Removes at most one entry for the current user; the loop stops at the first match, so a
        // duplicate of the own id would stay.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getId().equals(LoginUtil.getMemberID())) {
                models.remove(models.get(i));
                break;
            }
        }
        // Joins ids and names with commas and no trailing separator. For example, u1 and u2 give
        // "u1,u2".
        for (int z = 0; z < models.size(); z++) {
            if (z < models.size() - 1) {
                result.append(models.get(z).getId() + ",");
                names.append(models.get(z).getMemberName() + ",");
            } else {
                result.append(models.get(z).getId());
                names.append(models.get(z).getMemberName());
            }
        }
        String taskMem = result.toString();
        String taskName = names.toString();
        // A trailing comma is removed only if one is present at the end of the joined text.
        if (taskMem.endsWith(",")) {
            taskMem = taskMem.substring(0, taskMem.length() - 1);
        }
        if (taskName.endsWith(",")) {
            taskName = taskName.substring(0, taskName.length() - 1);
        }
        // Exactly one id opens a single chat. An empty list also lands here, because "".split(",")
        // returns one empty element.
        if (taskMem.split(",").length == 1) {
            Intent intent = new Intent(ctx, MsgDetailActivity.class);
            // The chat id comes from the member id. For a single name, names.toString() is the
            // same text as taskName.
            final String main_id = IMUtil.getChatId(taskMem);
            intent.putExtra("taskId", main_id);
            intent.putExtra("taskName", names.toString());
            intent.putExtra("taskPhone", taskMem);
            intent.putExtra("type", "1");
            intent.putExtra("isSendCarte", false);
            // Reusing the chat the user forwards from clears the screens above it, while a
            // different chat keeps the back stack.
            if (forwardChat == null || main_id.equals(forwardChat.getListId())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSame", true);
            } else {
                intent.putExtra("isSame", false);
            }
            intent.putExtra("forwardContent", forwardChat);
            startActivity(intent);
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            finish();
        } else {
            // More than one id creates a server-side group with the current user as creator.
            // Everything after that happens in the callback.
            final GroupOp groupOp = GroupOp.getInstance(ctx);
            groupOp.createGroup(LoginUtil.getMemberID(ctx), taskMem, new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String task, long timestamp) {
                    final String loginNum = LoginUtil.getMemberID(ctx);
                    final TaskGroup group = JSON.parseObject(task, TaskGroup.class);
                    final String main_id = IMUtil
                            .getGroupChatId("" + group.getTaskId(), LoginUtil
                                    .getMemberID(ctx));
                    ChatListInfo info = new ChatListInfo();
                    info.setListID(main_id);
                    info.setLoginNum(loginNum);
                    info.setSenderId(group.getTaskName());
                    info.setSenderName(group.getTaskName());
                    // The full member list and the creator's number are stored in the reserve
                    // fields, and the entry is marked as unread type "2".
                    info.setReserve1(group.getTaskMembers());
                    info.setReserve2(group.getCreateUserTel());
                    info.setIsDel("false");
                    info.setType("2");
                    info.setIsType("1");
                    info.setIsRead("0");
                    messageManager.saveListInfos(info);
                    // Takes the creator's number out of the member list and closes the gap.
                    // Example: "7,8,9" with creator "8" becomes "7,9". Only ids equal to the
                    // creator's number are removed.
                    final StringBuilder memberBuf = new StringBuilder();
                    for (String m : group.getTaskMembers().split(",")) {
                        if (!m.equals(group.getCreateUserTel())) {
                            if (memberBuf.length() > 0) {
                                memberBuf.append(",");
                            }
                            memberBuf.append(m);
                        }
                    }
                    final String members = memberBuf.toString();
                    // Sends group command 4 with the creator removed from the members and a
                    // timestamp one below the server's value. For example, 1000 becomes "999".
                    new ChatManager(ctx).sendGroupCommand(4, group
                            .getTaskId()
                            + "", LoginUtil.getMemberID(ctx), members
                            , (timestamp - 1) + "",
                            LoginUtil.getMemberID(ctx));

                    // 群聊建立成功，通知关闭界面
                    String iSqlGroup = getIntent().getStringExtra("closeId");
                    // Broadcasts app-wide rather than locally. Receivers identify the screen to
                    // close by the "closeId" from this activity's launch intent.
                    Intent closreIntent = new Intent("My_Close_AboutInfo");
                    closreIntent.putExtra("type", 1);
                    closreIntent.putExtra("closeId", iSqlGroup);
                    sendBroadcast(closreIntent);

                    // The group chat opens with empty name and phone; only the chat id and type
                    // "2" identify it.
                    Intent intent = new Intent(ctx, MsgDetailActivity.class);
                    intent.putExtra("taskId", main_id);
                    intent.putExtra("taskName", "");
                    intent.putExtra("taskPhone", "");
                    intent.putExtra("type", "2");
                    intent.putExtra("isSendCarte", false);
                    if (forwardChat == null || main_id.equals(forwardChat.getListId())) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isSame", true);
                    } else {
                        intent.putExtra("isSame", false);
                    }
                    intent.putExtra("forwardContent", forwardChat);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    // Posted with a one-second delay. Handler messages are still delivered after
                    // finish(), so the two contact screens are closed later.
                    Message mgmgm = new Message();
                    mgmgm.what = 3333;
                    mHandler.sendMessageDelayed(mgmgm, 1000);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    Message msgb = new Message();
                    msgb.what = 2222;
                    if(statusCode == 1){
                        msgb.obj = "网络连接错误！";
                    }else if(statusCode == 2){
                        msgb.obj = "请求超时！";
                    }else{
                        msgb.obj = "创建失败！";
                    }
                    mHandler.sendMessageDelayed(msgb, 1000);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks below are independent ifs, so more than one can run for a single result. For
        // example, a RESULT_CANCELED from request 130 only reaches the finish below.
        if (resultCode == 12345 && requestCode == 12345) {
            Intent intent = new Intent("com.bramero.voipapp10");
            intent.putExtra("type", 6);
            // The parcelable is turned into text with + "", so a missing one is sent as the string
            // "null".
            intent.putExtra("sendNames", data
                    .getStringArrayListExtra("sendNames"));
            intent.putExtra("forwardContent", data
                    .getParcelableExtra("forwardContent") + "");
            sendBroadcast(intent);
        }

        // Any cancelled return finishes this screen, whatever the request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }

        // The registration screen from message 14 returned OK, so the conference flow goes on to
        // the selector.
        if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
            if (VWeChatApplication.getInstance().oleFilter(ctx)) {
                openVoipSelector(CommonReq.getInstance(ctx).getMeetingLimit());
            } else {
                openVoipSelector(meetingLimit);
            }
        }

        // The registration screen from message 15 returned OK, so the IP call login starts.
        if (requestCode == 131 && resultCode == Activity.RESULT_OK) {
            loginIpCall();
        }

        // 选择联系人
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            // The returned ids are turned into entries through weixinService. memberEntries is
            // cleared first, so only this selection is returned.
            ArrayList<String> result = new ArrayList<>();
            result = data.getStringArrayListExtra("result");

            memberEntries.clear();
            List<WeixinInfo> list = new ArrayList<WeixinInfo>();
            list = weixinService.getGroupMemberByIds(result);
            for (int i = 0; i < list.size(); i++) {
                memberEntries.add(list.get(i).getMemberName() + "#"
                        + list.get(i).getTelNum() + "#"
                        + list.get(i).getId() + "##");
            }

            // The bundle is empty, so putExtras adds nothing to the result intent built by
            // VoipUseUtil.
            Bundle bundle = new Bundle();
            Intent intent = VoipUseUtil.createResultIntent(ctx);
            intent.putStringArrayListExtra("sendNames", memberEntries);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);

            CallMeetingUtil.getInstance().updateHeadImages(memberEntries);
            finish();
        }

        // 拨打电话
        if (requestCode == 4113 && resultCode == Activity.RESULT_OK) {
            // The returned member id is looked up for name, phone and id. Its department chain is
            // then turned into a path.
            String id = data.getStringExtra("result");

            WeixinInfo memberInfo = weixinService.getMemberInfoDetail(id,
                    ctx);
            String name = memberInfo.getMemberName();
            String number = memberInfo.getTelNum();
            String memberID = memberInfo.getId();

            List<BaseContactBean> listdepartments = new ArrayList<BaseContactBean>();
            String departstring = "";
            listdepartments = weixinService
                    .getAllSuperDeptbyMemberID(memberInfo
                            .getId());
            // Departments are appended from the last index down to 1, then index 0 without a
            // slash. Example: [Team, Dept, Corp] gives "Corp/Dept/Team". An empty list leaves
            // the path empty.
            for (int i = listdepartments.size() - 1; i > 0; i--) {
                departstring += listdepartments.get(i).getName() + "/";
            }
            if (!listdepartments.isEmpty()) {
                departstring += listdepartments.get(0).getName();
            }

            // When no department chain is found, the department is looked up by phone number
            // instead.
            if (StringUtils.isEmpty(departstring)) {
                departstring = weixinService
                        .getMemberDeptByNum(number);
            }
            // The call dialog is started before this screen finishes.
            showCallDialog(memberID, departstring, name, number);
            finish();

        }
    }

    private void loginIpCall() {
        // The same pattern as joinConference: when already logged in, message 11 opens the call
        // screen at once.
        if (VoipUseUtil.isLogin()) {
            mHandler.sendEmptyMessage(11);
        } else {
            // Creates the login dialog on the UI thread and also closes any waitingDialog still
            // left from requestVoipStatus.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ipCallLoginDialog = new LoadingDialog(CallMemPickAndStartActivity.this,
                            R.style.dialogNeed, "IP商务电话正在登录中...");
                    ipCallLoginDialog.setCancelable(false);
                    ipCallLoginDialog.show();
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            });

            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.initAccount(this, LoginUtil.getLN());
            VoipUseUtil.login(this, LoginUtil.getLN());

            // Polls every 500 ms for up to 8 seconds. After that it sends message 11 on success or
            // message 10, the network toast, on failure.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - currentTime) < 8 * 1000
                            && !VoipUseUtil.isLogin()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ipCallLoginDialog != null && ipCallLoginDialog.isShowing()) {
                        ipCallLoginDialog.dismiss();
                    }
                    if (VoipUseUtil.isLogin()) {
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(10);
                    }
                }
            }).start();
        }
    }

    /**
     * 选择参会人员，总人数不能达到 limit
     */
    private void pickMembersWithLimit(final int limit) {
        // Opens the meeting participant picker with no preselected contacts. Members already in
        // the meeting are hidden through shouldSkip.
        new ContactsBuilder()
                .addFlags(2)
                .addFlags(16)
                .putExtra("needGroup", true)
                .setPlaceholder("search_history_work").setSelectedContacts((List) null)
                .addFlags(4096)
                .addFlags(1024)
                .setSearchKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    // A pick is allowed while the existing participants plus the current selection
                    // stay below limit. For example, with limit 10 and 3 existing, 6 selected is
                    // allowed (9) and 7 is refused (10). A null selection is always refused.
                    @Override
                    public boolean onPick(WeixinInfo model, List<WeixinInfo> selectedContacts) {
                        int useNum = pickedList.size();
                        boolean beAllowed = false;
                        if (null != selectedContacts) {
                            beAllowed = useNum + selectedContacts.size() < limit;
                        }
                        if (!beAllowed) {
                            Toast.makeText(ctx, "已有" + useNum
                                    + "人正在参与会议，参会人数不能超过"
                                    + limit + "人！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // The toast can appear even for the current user, but the own id is always
                        // rejected.
                        return model.getId().equals(LoginUtil.getMemberID(ctx)) ? false : beAllowed;
                    }

                    @Override
                    public boolean onPickResult(List<WeixinInfo> models, CountDownLatch latch) {
                        pickedContacts = models;
                        if (models != null && !models.isEmpty()) {
                            for (int i = 0; i < models.size(); i++) {
                                memberEntries.add(models.get(i).getMemberName() + "#"
                                        + models.get(i).getTelNum() + "#"
                                        + models.get(i).getId() + "##");
                            }
                            Bundle bundle = new Bundle();
                            Intent intent = VoipUseUtil
                                    .createResultIntent(ctx);
                            intent.putStringArrayListExtra("sendNames", memberEntries);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);

                            CallMeetingUtil.getInstance().updateHeadImages(memberEntries);
                            pickedList.clear();
                            finish();
                        } else {
                            finish();
                        }
                        return super.onPickResult(models, latch);
                    }

                    @Override
                    public boolean shouldSkip(WeixinInfo model) {
                        boolean isSelected = false;
                        for (int i = 0; i < pickedList.size(); i++) {
                            if (model.getId().equals(pickedList.get(i).toString())) {
                                isSelected = true;
                            }
                        }
                        return isSelected;
                    }

                })
                .setItemProvider(new ContactsItemProviderImpl() {
                    // Every row is a plain ContactItem. The current user's row gets
                    // setDisNeedSelf(true), unlike the email picker, which passes false.
                    @Override
                    public ContactItem provideContactItem(WeixinInfo model, PickMode mode) {
                        ContactItem contentHolder = new ContactItem(model, mode);
                        if (model.getId().equals(LoginUtil.getMemberID(ctx))) {
                            contentHolder.setDisNeedSelf(true);
                        }

                        return contentHolder;
                    }
                }).start(ctx);
    }

    /**
     * ctx must be an Activity, because the cast throws ClassCastException otherwise.
     */
    public static void launchIpCall(Context ctx) {
        Intent intent = new Intent(ctx, CallMemPickAndStartActivity.class);
        intent.putExtra("mode", 4113);
        ((Activity) ctx).startActivity(intent);
    }

    /**
     * 以电话会议模式打开
     */
    public static void launchConference(final Context context) {
        // Opens this screen in mode 4112, which is also the default. The context must be an
        // Activity.
        Intent intent = new Intent(context, CallMemPickAndStartActivity.class);
        intent.putExtra("mode", 4112);
        ((Activity) context).startActivity(intent);
    }
    /**
     * 进行群聊
     */
    public static void launchGroupChat(final Context context, ArrayList<String> members) {
        // Opens this screen in mode 500 with the given member ids. One id gives the restricted
        // picker, and null or empty gives the general one.
        Intent intent = new Intent(context, CallMemPickAndStartActivity.class);
        intent.putExtra("mode", 500);
        intent.putStringArrayListExtra("members", members);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 显示拨打电话对话框
     */
    private void showCallDialog(String id, String departmentName, String name, String number) {
        // Passes name, phone, id and department path to CallVoipDiloag and starts the call with
        // this activity.
        CallVoipDiloag.newInstance().setDisplayName(name)
                .setPhone(number)
                .setMemberId(id).setDeptPath(departmentName)
                .startCall(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only passes the key event on to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The resume, restart, start and stop overrides only add tracing around the base class
        // calls.
        NBSAppInstrumentation.activityResumeBeginIns(CallMemPickAndStartActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CallMemPickAndStartActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor
                .getInstance().activityStarted(CallMemPickAndStartActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor
                .getInstance().activityStopped(CallMemPickAndStartActivity.class.getName());
        super.onStop();
    }

    private void initVoipConfig() {
        // Skips everything when already logged in. Otherwise it starts the login without waiting,
        // so the selector opened right after may appear before the login finishes.
        if (VoipUseUtil.isLogin()) {
            return;
        }
        VoipUseUtil.setAccountSuffix("_w");
        VoipUseUtil.setTimeout(6000);
        VoipUseUtil.setServerUrl("http://203.0.113.10:12020");

        VoipUseUtil.initAccount(this, LoginUtil.getLN());
        VoipUseUtil.login(this, LoginUtil.getLN());
    }


}
