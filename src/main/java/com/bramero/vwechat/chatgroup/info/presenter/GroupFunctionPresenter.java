/*
 * Presenter behind a chat group's function buttons: opening the group chat, sending a group email,
 * confirming a group SMS and starting a voice conference with picked members. A voice conference
 * starts in the pick flow: MeetingPickCallback fills memberInfos and memberIds on the main thread
 * and calls startVoipMeeting. That method logs in to the VoIP service if needed and then posts a
 * message to the handler, which builds selectedMemberIds and starts the meeting. The picker state
 * is shared between the callback and the handler, so the callback's presenter field must be set
 * before any pick result arrives.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.view.GroupEmailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GroupFunctionPresenter implements IGroupFunctionPresenter {
    private GroupBean group;
    Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Picked members as "name#tel#id##" strings, rebuilt on every pick result.
     */
    ArrayList<String> memberInfos = new ArrayList<>();
    /**
     * Member ids parallel to memberInfos; they are passed to VoipUseUtil.startMeeting.
     */
    ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Reset to "" by each pick result, then filled by the handler with "name#tel," per member.
     */
    String selectedMemberIds;

    public GroupFunctionPresenter(Activity activity, GroupBean group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void openGroupChat() {
        // Creates the chat-list row for this group and the current member if none exists,
        // otherwise refreshes it, so the conversation screen has a row to show.
        if (MessageManager.getInstance().getListInfoByListId(group.getGroupId(), LoginUtil.getMemberID()) == null) {
            MessageManager.getInstance().insertGroupChatList(group);
        } else {
            MessageManager.getInstance().updateGroupChatList(group);
        }
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        // The group id is passed in encoded form, and the department id is passed as the task
        // name.
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(group.getGroupId()));
        intent.putExtra("taskName", group.getDeptId());
        intent.putExtra("type", String.valueOf(3));
        activity.startActivityForResult(intent, 33);
    }

    @Override
    public void sendGroupEmail() {
        if (this.group == null) {
            return;
        }
        // Without mail login the user is offered the mail login screen instead of the group email
        // screen.
        if (MailConfigModel.isLoggedIn()) {
            GroupEmailActivity.start(activity, group.getGroupId());
        } else {
            new MyAlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage("您尚未进行设置邮箱设置，是否现在设置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MailLoginActivity.start(activity);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void sendGroupSms() {
        if (this.group == null) {
            return;
        }
        // Both buttons only close the dialog.
        new MyAlertDialog.Builder(activity)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("群发短信会产生费用由运营商收取，请确认是否发送？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Takes one of two paths. If already logged in, it posts what=1 at once. Otherwise it shows a
     * loading dialog on the UI thread, configures and starts the VoIP login, and polls it on a
     * worker thread. The poll ends by posting what=1 on success or what=2 on failure.
     */
    final void startVoipMeeting(final Context context) {
        if (VoipUseUtil.isLoggedIn()) {
            Message message = new Message();
            message.what = 1;
            message.obj = context;
            handler.sendMessage(message);
        } else {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "电话会议正在登录中...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            });
            VoipUseUtil.setSuffix("_w");
            VoipUseUtil.setPort(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.17:12020");
            VoipUseUtil.init(context, LoginUtil.getLN());
            VoipUseUtil.login(context, LoginUtil.getLN());
            // Wait up to 8 seconds for the login to complete
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    while (true) {
                        long now = System.currentTimeMillis();
                        // Polls every 500 ms, so at most about 16 sleeps run before the 8000 ms
                        // limit ends the loop even if login never completes.
                        if (now - time < 4000 * 2 && !VoipUseUtil.isLoggedIn()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }

                    // Checks for null because the UI-thread runnable that creates the dialog may
                    // not have run yet.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Login state is checked again after the loop, because the loop also exits on
                    // timeout.
                    if (VoipUseUtil.isLoggedIn()) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = context;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = context;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Created with the looper of the thread that constructs the presenter. Messages sent from the
     * polling thread are therefore handled there rather than on the worker. msg.obj always carries
     * the Context to use.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Checked again because the login state can change between sending the message
                    // and handling it.
                    if (VoipUseUtil.isLoggedIn()) {
                        for (int i = 0; i < memberInfos.size(); i++) {
                            // Keeps the first two '#' fields of each entry. For example,
                            // "A#100#7##" appends "A#100,".
                            selectedMemberIds += memberInfos.get(i).split("#")[0] +
                                    "#" + memberInfos.get(i).split("#")[1] +
                                    ",";
                        }

                        VoipUseUtil.startMeeting((Context) msg.obj,
                                CallMemPickAndStartActivity.class, LoginUtil.getLN((Context) msg.obj),
                                selectedMemberIds, memberIds);
                        CallMeetingUtil.getInstance().updateHeadImages(memberInfos);
                    }
                    break;
                case 2:
                    // Sent when the login poll finished without a login.
                    Toast.makeText(((Context) msg.obj), "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picker callback for the meeting: it limits the selection, and it hands the result back to
     * the presenter field.
     */
    static class MeetingPickCallback extends ContactCallback.ContactCallbackImpl {
        @Override
        public boolean onPick(WeixinInfo item, List<WeixinInfo> pickItems) {
            // A pick passes only when the list is non-null and holds at most 7 items.
            boolean flag = pickItems != null && pickItems.size() <= 7;
            if (!flag) {
                com.bramero.vwechat.util.Toast.makeText(presenter.activity, "参会人数不能超过8人！", com.bramero.vwechat.util.Toast.LENGTH_SHORT).show();
            }
            // Picking the current member always returns false, whatever the count.
            return item.getId().equals(LoginUtil.getMemberID(null)) ? false : flag;
        }

        @Override
        public boolean onPickResult2(final List<WeixinInfo> infos, CountDownLatch latch, final Context context) {
            // The presenter's lists are changed on the main looper, so they are not touched from
            // the picker's calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    presenter.memberIds.clear();
                    presenter.memberInfos.clear();
                    presenter.selectedMemberIds = "";
                    if (infos != null && !infos.isEmpty()) {
                        for (int i = 0; i < infos.size(); i++) {
                            // Builds the "name#tel#id##" format that the handler splits on '#'.
                            presenter.memberInfos.add(infos.get(i).getMemberName() + "#" + infos.get(i).getTelNum() + "#" + infos.get(i).getId() + "##");
                            presenter.memberIds.add(infos.get(i).getId());
                        }
                        if (presenter.memberInfos.size() == 0) {
                            presenter.memberIds.clear();
                        }
                        // More than 8 entries clears memberIds but keeps memberInfos, and the
                        // meeting is still started.
                        if (presenter.memberInfos.size() > 8) {
                            presenter.memberIds.clear();
                        }
                        presenter.startVoipMeeting(context);
                    } else {
                        presenter.memberIds.clear();
                    }
                }
            });
            // The latch is released as soon as the runnable is posted, without waiting for it to
            // run, so a waiter can continue before the lists are filled.
            if (latch != null) {
                latch.countDown();
            }
            return false;
        }

        @Override
        public boolean onGroupClick() {
            return true;
        }

        /**
         * Must be assigned before the picker calls back; each callback method reads it without a
         * null check.
         */
        GroupFunctionPresenter presenter;
    }

    /**
     * Item provider that flags the current member's entry with setDisNeedSelf(true); every other
     * entry is left as built.
     */
    static class SelfMarkingItemProvider extends ContactsItemProviderImpl {
        @Override
        public ContactItem provideContactItem(WeixinInfo info, PickMode pickMode) {
            ContactItem item = new ContactItem(info, pickMode);
            if (info.getId().equals(LoginUtil.getMemberID())) {
                item.setDisNeedSelf(true);
            }
            return item;
        }
    }
}
