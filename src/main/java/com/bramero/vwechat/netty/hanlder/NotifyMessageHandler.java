/*
 * Android Handler singleton that turns queued notify requests into system notifications and status
 * broadcasts. queueNotify and queueDelayedNotify record the member id and post a NotifyMessage as
 * 257 or 258. Those messages are re-posted as 513 or 514 after 100 ms, with any pending copy
 * removed, so a burst collapses into its last message. 513 and 514 call showNotification, which
 * checks the cached reminder settings and the quiet hours before building, ringing and posting.
 * Codes 16 and 17 run a separate retry-then-finish path that refreshes the unread count and
 * notifies listeners.
 */
package com.bramero.vwechat.netty.hanlder;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.screenpopup.receive.ScreenNotifyReceiver;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.GuideActivity;

import java.util.Calendar;

public class NotifyMessageHandler extends Handler {
    /**
     * Created when the class loads. The no-argument Handler constructor binds to the Looper of
     * that thread, so the class must first be loaded on a thread that has one.
     */
    private static NotifyMessageHandler instance = new NotifyMessageHandler();

    private NotifyMessageHandler() {
    }

    private ACache cache;

    private ACache getCache() {
        if (cache == null) {
            cache = ACache.create();
        }
        return cache;
    }

    private Context context;

    /**
     * Must run before any message is handled, because every notification and broadcast path uses
     * context or notificationManager.
     */
    public void initialize(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Starts at construction time, so a task message within 3 s of class load gets no ring or
     * vibration.
     */
    private long lastNotifyTime = System.currentTimeMillis();
    /**
     * Counts 16 messages. It is reset only when a 17 finds the recorded member matching the
     * current login.
     */
    private int retryCount = 0;
    private String currentMemberId = "";

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Debounce example: a 257 at t=0 schedules a 513 for t=100, and a second 257 at t=50
            // removes it and schedules one for t=150. The result is a single notification carrying
            // the second message.
            case 257:
                Message tmsg = new Message();
                tmsg.what = 513;
                tmsg.obj = msg.obj;
                removeMessages(513);
                sendMessageDelayed(tmsg, 100);
                break;
            case 258:
                Message tmsg1 = new Message();
                tmsg1.what = 514;
                tmsg1.obj = msg.obj;
                removeMessages(514);
                sendMessageDelayed(tmsg1, 100);
                break;
            case 513:
                //消息
                this.showNotification((NotifyMessage) msg.obj, 1);
                break;
            case 514:
                this.showNotification((NotifyMessage) msg.obj, 2);
                context.sendBroadcast(new Intent(context, ScreenNotifyReceiver.class)
                        .setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.screenpopup.receive.ScreenNotifyReceiver")));//发送锁屏广播
                break;
            // While the count is 25 or less, each 16 pushes the pending 17 back to 64 ms later.
            // The 26th sends a 17 at once, without removing a pending one.
            case 16:
                retryCount++;
                if (retryCount > 25) {
                    //最大尝试次数,超过后发送结束消息
                    sendEmptyMessage(17);
                } else {
                    removeMessages(17);
                    sendEmptyMessageDelayed(17, 64);
                }
                break;
            case 17:
                //通知结束
                String mid = LoginUtil.getMemberID(context);
                // Compares the member id recorded by the last queue call with the current login.
                // On a mismatch, retryCount is not reset, so later 16 messages go straight to an
                // immediate 17.
                boolean isBack = currentMemberId.equals(LoginUtil.getMemberID());
                if (isBack) {
                    retryCount = 0;
                    Intent intent2 = new Intent("com.bramero.vwechat.V3");
                    intent2.putExtra("type", 3);
                    // A 17 sent from case 16 is empty and carries a null obj, so no TASKID extra
                    // is added for it.
                    if (msg.obj instanceof NotifyMessage) {
                        intent2.putExtra("TASKID", ((NotifyMessage) msg.obj).getTaskId() + "");
                    }
                    context.sendBroadcast(intent2);
                    Intent intent25 = new Intent("com.bramero.vwechat.V2");
                    intent25.putExtra("type", 3);
                    context.sendBroadcast(intent25);

                    // The unread count is cached as a string under "allCount" plus the member id,
                    // and is sent in a local broadcast as "nums".
                    int messageCount = IMService.getUnreadCount(mid, context);
                    ACache.get(context).put("allCount" + mid, messageCount + "");
                    Intent intent = new Intent("com.bramero.vwechat.V1");
                    intent.putExtra("type", 1);
                    intent.putExtra("nums", messageCount);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    context.sendBroadcast(new Intent(context, ScreenNotifyReceiver.class)
                            .setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.screenpopup.receive.ScreenNotifyReceiver")));//发送锁屏广播
                }
                // This type-18 broadcast is sent whether or not the member matched.
                Intent intent3 = new Intent("com.bramero.vwechat.V2");
                intent3.putExtra("type", 18);
                context.sendBroadcast(intent3);
                break;
            default:
                break;
        }
    }

    public static NotifyMessageHandler getInstance() {
        return instance;
    }

    private NotificationManager notificationManager;

    /**
     * A missing or "true" setting turns ring or vibration on, and any other value turns it off. A
     * ring string that starts with SOUND_DEFAULT uses the default-sound flag; any other string is
     * parsed as a URI.
     */
    private void applyRingAndVibrate(Notification notification) {
        String isRing = getCache().getAsString(LoginUtil.getLN() + "_VOICE_REMIND");
        String isShake = getCache().getAsString(LoginUtil.getLN() + "_SHAKE_REMIND");
        if (TextUtils.isEmpty(isRing) || "true".equals(isRing)) {
            String ringSound = VWeChatApplication.getInstance().getNewsInRemindBean().getRing();
            if (ringSound.startsWith(Constant.SOUND_DEFAULT)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = Uri.parse(ringSound);
            }
        } else {
            notification.sound = null;
        }
        if (TextUtils.isEmpty(isShake) || "true".equals(isShake)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.vibrate = null;
        }
    }

    private void showNotification(NotifyMessage notityMsg, int way) {
        // Only the exact value "false" turns off every notification. An empty value or any other
        // value lets the method continue.
        String all = getCache().getAsString(LoginUtil.getLN() + "_REMIND_ALL");
        if (!TextUtils.isEmpty(all)) {
            if (all.equals("false")) {
                return;
            }
        }
        String relative_all = getCache().getAsString(LoginUtil.getLN() + "_ALLDAY_RELATIVE");
        String relative_night = getCache().getAsString(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE");
        String relative_close = getCache().getAsString(LoginUtil.getLN() + "_CLOSE_RELATIVE");
        if (isQuietTime(relative_all, relative_night, relative_close))
            return;
        Intent intent = new Intent(context, GuideActivity.class);
        // Only way 1 adds the notification extras; way 2 opens GuideActivity with none.
        if (way == 1) {
            Bundle notifiBundle = new Bundle();
            notifiBundle.putBoolean(Constant.COMING_WITH_NOTIFICATION, true);
            notifiBundle.putInt(Constant.COMING_WITH_NOTIFICATION_TYPE, Constant.COMING_WITH_NOTIFICATION_TYPE_MSG);
            intent.putExtras(notifiBundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifiBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this call runs on every
            // notification.
            NotificationChannel channel = new NotificationChannel("com.bramero.ochat", "提醒", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notifiBuilder = new NotificationCompat.Builder(context, "com.bramero.ochat");
        } else {
            notifiBuilder = new NotificationCompat.Builder(context);
        }

        notifiBuilder.setContentTitle(notityMsg.getTitle());
        notifiBuilder.setContentText(notityMsg.getContent());
        notifiBuilder.setTicker(notityMsg.getTitle());
        notifiBuilder.setSmallIcon(notityMsg.getIcon());
        notifiBuilder.setContentIntent(pendingIntent);
        Notification notification = notifiBuilder.build();
        // Assignment replaces any flags set by the builder with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (way == 1) {
            //任务消息
            String task_isSound = getCache().getAsString(Constant.TASK_IS_SOUND + notityMsg.getTaskId());
            // A cached value of "true" for this task id makes the notification silent.
            if ("true".equals(task_isSound)) {
                notification.sound = null;
                notification.vibrate = null;
            } else {
                long current = System.currentTimeMillis();
                // Rings at most once every 3 s. Example: with lastNotifyTime at 10000, a message
                // at 12000 stays silent and leaves the time unchanged; one at 13001 rings and sets
                // it to 13001.
                if (current - lastNotifyTime > 3000) {
                    lastNotifyTime = current;
                    applyRingAndVibrate(notification);
                }

            }
        } else if (way == 2) {
            applyRingAndVibrate(notification);
        }
        // From Android 8 on, only the channel rings or vibrates, and the one above is silent. A
        // notification given ring or vibrate goes out on a channel of its own that does both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (notification.sound != null || (notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) != 0)) {
            NotificationChannel sounding = new NotificationChannel("com.bramero.ochat.remind", "提醒", NotificationManager.IMPORTANCE_DEFAULT);
            sounding.enableVibration(true);
            notificationManager.createNotificationChannel(sounding);
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("com.bramero.ochat.remind").build();
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The notification is posted only while the keyguard restricts input or isGoBack is true;
        // otherwise nothing is shown. Id 0 makes each post replace the previous one.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            notificationManager.notify(0, notification);
        } else if (VWeChatApplication.getInstance().isGoBack()) {
            notificationManager.notify(0, notification);
        }
    }


    /**
     * When all three settings are empty, the quiet hours are 22:00 to 07:59. Otherwise a night
     * value of "true" gives the same hours, a close value of "true" makes every hour quiet, and
     * relative_all is used only in the emptiness check. Example: at hour 23 with only relative_all
     * set, the result is false.
     */
    private static boolean isQuietTime(String relative_all, String relative_night, String relative_close) {
        if (!TextUtils.isEmpty(relative_all) || !TextUtils.isEmpty(relative_night) || !TextUtils.isEmpty(relative_close)) {
            if (!TextUtils.isEmpty(relative_night)) {
                if (relative_night.equals("true")) {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (hour >= 22 || hour < 8) {
                        return true;
                    }
                }
            }
            if (!TextUtils.isEmpty(relative_close)) {
                if (relative_close.equals("true")) {
                    return true;
                }
            }
            return false;
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 22 || hour < 8) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Posts 258 with an empty message text, so the result is shown as way 2.
     */
    public void queueDelayedNotify(int taskNum, String taskName, String leaderName, String memberid) {
        currentMemberId = memberid;
        NotifyMessage nsg = new NotifyMessage(taskNum, taskName, leaderName, "");
        postMessage(258, nsg);
    }

    /**
     * Posts 257, so the result is shown as way 1 after the 100 ms debounce.
     */
    public void queueNotify(int taskNum, String taskName, String leaderName, String msg, String memberid) {
        currentMemberId = memberid;
        NotifyMessage nsg = new NotifyMessage(taskNum, taskName, leaderName, msg);
        postMessage(257, nsg);
    }

    /**
     * Enqueues on this handler's Looper, so handleMessage runs on that thread rather than the
     * caller's.
     */
    public void postMessage(int what, NotifyMessage obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        sendMessage(msg);
    }

}
