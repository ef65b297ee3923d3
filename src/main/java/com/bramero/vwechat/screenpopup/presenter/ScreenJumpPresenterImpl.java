/*
 * Opens the screen that matches a tapped chat list id. Control passes through a series of gates in
 * order. A user who is not a worked user is sent to login and every activity is closed. An empty
 * id does nothing. The email-notify list id goes straight to its screen. Otherwise the list is
 * looked up in MessageManager for the current member, and its isType value selects a target. Most
 * targets also mark the related messages as read.
 */
package com.bramero.vwechat.screenpopup.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.view.EmailNotifysActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.setting.MeCustomerManagerActivity;
import com.rennodor.utils.StringUtils;

public class ScreenJumpPresenterImpl implements ScreenJumpPresenter {
    /**
     * Holds the activity passed to the constructor, so startActivity works without a new-task
     * flag.
     */
    private Context context;

    public ScreenJumpPresenterImpl(Activity activity) {
        context = activity;
    }

    @Override
    public void jumpToListId(String chatId) {
        // The login check comes before the id check, so even an empty id sends a user who is not a
        // worked user back to login.
        if (!LoginUtil.isWorkedUser(this.context)) {
            LoginUtil.removeLoginInfo();
            context.startActivity(new Intent(context, LoginActivity.class));
            ActivityManager.finishAll();
            return;
        }
        if (StringUtils.isEmpty(chatId)) {
            return;
        }
        // This compares against the notify id, so that id reaches the email screen before any
        // database lookup.
        if (EmailNotifyUtilModel.getInstance().getNotifyListId().equals(chatId)) {
            EmailNotifysActivity.start(context);
            return;
        }
        // A list id with no row for the current member does nothing.
        ChatListInfo chatListInfo = MessageManager.getInstance(context).getListInfoByListId(chatId, LoginUtil.getMemberID());
        if (chatListInfo == null) {
            return;
        }
        int messageType = 0;
        // A non-numeric isType stops here without any navigation. If isType is null,
        // Integer.valueOf throws NumberFormatException too, so that case also stops here.
        try {
            messageType = Integer.valueOf(chatListInfo.getIsType());
        } catch (NumberFormatException ignored) {
            return;
        }
        // Values 3, 0 and anything above 9 fall to the empty default and do nothing. The cases
        // that call updateIsRead pass their own type as a string, for example "4" for value 4.
        switch (messageType) {
            case 1:
                openMessageDetail(chatListInfo);
                break;
            // The task screen opens with no extras, and then every type-"2" entry is marked read.
            case 2:
                context.startActivity(new Intent(context, TaskMainActivity.class));
                MessageManager.getInstance(context).updateIsRead("2", "1", LoginUtil.getMemberID());
                break;
            case 4:
                context.startActivity(
                        new Intent(context, MeCustomerManagerActivity.class)
                                .putExtra("flag", 1)
                );
                MessageManager.getInstance(context)
                        .updateIsRead("4", "1", LoginUtil.getMemberID(context));
                break;
            case 5:
                context.startActivity(
                        new Intent(context, AnnouncementListActivity.class)
                );
                MessageManager.getInstance(context)
                        .updateIsRead("5", "1", LoginUtil.getMemberID(context));
                break;
            case 6:
                openServiceNo(chatListInfo);
                break;
            // Each of the cases 6 to 8 leaves its navigation and read-marking to its helper
            // method.
            case 7:
                openServiceBrowser(chatListInfo);
                break;
            case 8:
                openDepartmentNotice(chatListInfo);
                break;
            // Value 9 leads to the same screen as the notify-id shortcut above.
            case 9:
                EmailNotifysActivity.start(context);
                break;
            default:
        }
    }

    /**
     * Passes the list's id, name, reserve fields and type to the detail screen.
     */
    private void openMessageDetail(ChatListInfo chat) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        // loadChatInfo is called with the list id before the detail screen starts.
        IMService.loadChatInfo(chat.getListID(), context);
        intent.putExtra("taskId", chat.getListID());
        intent.putExtra("taskName", chat.getSenderName());
        intent.putExtra("taskPhone", chat.getReserve1());
        intent.putExtra("senderId", chat.getReserve2());
        intent.putExtra("type", chat.getType());
        context.startActivity(intent);
    }

    /**
     * The app id comes from senderId and the page url from reserve2. The app name is a fixed
     * string, not a field of the list.
     */
    private void openServiceBrowser(ChatListInfo chat) {
        Intent intent = new Intent(context, ServiceBrowserActivity.class);
        intent.putExtra("app_id", chat.getSenderId());
        intent.putExtra("app_name", "139邮箱");
        intent.putExtra("url", chat.getReserve2());
        intent.putExtra("req_type", "corp");
        context.startActivity(intent);
        // Entries are marked read only after the browser has been started.
        MessageManager.getInstance(context)
                .updateIsRead("7", "1", LoginUtil.getMemberID());
    }

    /**
     * Starts no activity itself. It marks type "8" read, sends a global broadcast with action V2
     * and type 20, then sends a local V1 broadcast with type 1005 and the department id from
     * lastSenderId.
     */
    private void openDepartmentNotice(ChatListInfo chat) {
        MessageManager.getInstance(context)
                .updateIsRead("8", "1", LoginUtil.getMemberID());
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 20);
        context.sendBroadcast(intent);
        Intent broadDepart = new Intent("com.bramero.vwechat.V1");
        broadDepart.putExtra("type", 1005);
        broadDepart.putExtra("departId", chat.getLastSenderId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadDepart);
    }

    /**
     * Takes one of two paths. If the cached "OPENLIST" string contains the list id, the service
     * opens as an HTML5 app. Otherwise it opens in the service-number chat screen with its
     * settings as extras. Both paths post a local V1 broadcast with type 3 and nums 0.
     */
    private void openServiceNo(ChatListInfo chat) {
        // Copied into a final local because the anonymous Runnable below captures it.
        final String listId = chat.getListID();
        String openList = ACache.get().getAsString("OPENLIST");
        // contains is a substring test on the cached string, not a lookup in a parsed list.
        if (StringUtils.isNotEmpty(openList) && openList.contains(chat.getListID())) {
            CollectionAppDTO colectionApp = SNManage.getInstance().getSNInfo(chat.getListID());
            if (colectionApp == null) {
                // A missing app only shows a toast. The broadcast and the unread update below
                // still run.
                Toast.makeText(context, "应用未找到，请稍候再试", Toast.LENGTH_SHORT).show();
            } else {
                SNManage.getInstance().openHTML5(context, colectionApp);
            }
            Intent intentBroad = new Intent("com.bramero.vwechat.V1");
            intentBroad.putExtra("type", 3);
            intentBroad.putExtra("nums", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroad);
            // The unread update runs on a new thread, and any exception is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageManager.getInstance(context)
                                .updateDetailInfoUnRead(context, listId, LoginUtil.getMemberID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            Intent intentSN = new Intent(context, ServiceNoIMActivity.class);
            IMService.loadChatInfo(chat.getListID(), this.context);
            intentSN.putExtra("app_id", chat.getListID());
            intentSN.putExtra("app_name", chat.getSenderName());
            intentSN.putExtra("app_url", chat.getReserve1());
            intentSN.putExtra("req_type", chat.getSenderId());
            intentSN.putExtra("SN_TYPE", chat.getReserve3());
            intentSN.putExtra("SN_MENU", chat.getReserve2());
            intentSN.putExtra("SERVICE_TYPE", chat.getBkField());
            context.startActivity(intentSN);
            // Only the in-memory count is set to zero here, and the broadcast then tells listeners
            // the count is zero.
            chat.setNum("0");
            Intent intentSNBroadCast = new Intent("com.bramero.vwechat.V1");
            intentSNBroadCast.putExtra("type", 3);
            intentSNBroadCast.putExtra("nums", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentSNBroadCast);
        }
    }
}
