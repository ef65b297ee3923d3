package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends chat messages over the IM connection (showing each as its chat's last message) and waits
 * for their answers: a message not answered within SEND_TIMEOUT_MS is stored as failed. Also
 * deletes burn-after-reading messages FIRE_DELAY_MS after they were sent or opened, at most
 * MAX_FIRE at a time.
 */
public class ChatOp {
    static long SEND_TIMEOUT_MS = 30 * 1000;
    static long FIRE_DELAY_MS = 30 * 1000;
    static final int MAX_FIRE = 10;

    private static ChatOp instance;
    private final Context context;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> sending = new HashMap<>();
    private final Map<String, ChatEntity> sendingEntities = new HashMap<>();
    private final Map<String, ScheduledFuture<?>> fires = new HashMap<>();

    private ChatOp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatOp getInstance(Context context) {
        if (instance == null) {
            instance = new ChatOp(context);
        }
        return instance;
    }

    /**
     * Sends the stored message entity in the chat of the given type ("1" one-to-one, "2" old
     * group, "3" new group). taskPhone is the other member of a one-to-one chat; when empty the
     * chat's list id names them.
     */
    public void sendMsgTask(String type, String taskPhone, final ChatEntity entity) {
        int kind = IMTypeMach.mach(type);
        VWTProtocol.ImMessage.Builder msg = VWTProtocol.ImMessage.newBuilder();
        msg.setRequestId(entity.getUuid());
        msg.setMsgId(entity.getUuid());
        msg.setFrom(nonNull(entity.getNameId()));
        msg.setFromName(nonNull(LoginUtil.getLNName()));
        msg.setDestinationType(kind);
        if (kind == 1) {
            msg.setTo(IMUtil.getSingleChatId(taskPhone == null || taskPhone.length() == 0 ? entity.getListId() : taskPhone));
        } else {
            try {
                msg.setTaskId(kind == 3 ? IMGroupUtil.decodeGroupId(entity.getListId()) : Long.parseLong(entity.getListId()));
            } catch (NumberFormatException e) {
                // a group chat without a group id cannot be sent to
                new ChatManager(context).onSendResult(entity, false);
                return;
            }
        }
        try {
            msg.setType(Integer.parseInt(entity.getReserve3()));
        } catch (NumberFormatException e) {
            msg.setType(1);
        }
        msg.setContent(nonNull(entity.getContent()));
        msg.setShowImage(nonNull(entity.getShowImage()));
        // a file's audioInfo is the sender's own copy (the path its row opens), not the receiver's
        msg.setAudioInfo("6".equals(entity.getReserve3()) ? "" : nonNull(entity.getAudioInfo()));
        msg.setTvInfoDes(nonNull(entity.getTvInfoDes()));
        msg.setMode(entity.getProtrait());
        msg.setServerTime(System.currentTimeMillis());

        ChatListInfo info = MessageManager.getInstance(context).getListInfoByListId(entity.getListId(), entity.getLoginNum());
        if (info != null) {
            info.setLastSenderId(msg.getFrom());
            info.setLastSenderName(msg.getFromName());
            info.setLastContent(ChatManager.summary(entity.getReserve3(), entity.getContent(), entity.getProtrait()));
            info.setLastTime(String.valueOf(msg.getServerTime()));
            info.setIsDel("false");
            MessageManager.getInstance(context).updateLastListInfos(info);
        }

        final String uuid = entity.getUuid();
        synchronized (this) {
            sendingEntities.put(uuid, entity);
            sending.put(uuid, timer.schedule(new Runnable() {
                @Override
                public void run() {
                    ChatEntity pending = stopOneThread(uuid);
                    if (pending != null) {
                        new ChatManager(context).onSendResult(pending, false);
                    }
                }
            }, SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS));
        }
        if (!ChatConnection.getInstance().sendRequestWithContext(context, VWTProtocol.Packet.Head.ImMessage,
                msg.build().toByteString())) {
            ChatEntity pending = stopOneThread(uuid);
            if (pending != null) {
                new ChatManager(context).onSendResult(pending, false);
            }
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Stops waiting for the message's answer; returns the message, or null if none was waited for. */
    public synchronized ChatEntity stopOneThread(String uuid) {
        ScheduledFuture<?> f = sending.remove(uuid);
        if (f != null) {
            f.cancel(false);
        }
        return sendingEntities.remove(uuid);
    }

    /** Stops waiting for every message sent so far. */
    public synchronized void mapThreadClear() {
        for (ScheduledFuture<?> f : sending.values()) {
            f.cancel(false);
        }
        sending.clear();
        sendingEntities.clear();
    }

    /** True while MAX_FIRE burn-after-reading deletions are pending. */
    public synchronized boolean isMaxFireSize() {
        return fires.size() >= MAX_FIRE;
    }

    /** Deletes the burn-after-reading message FIRE_DELAY_MS from now, then refreshes its chat. */
    public synchronized void startFireMsgDel(final String listId, final String uuid) {
        if (fires.containsKey(uuid)) {
            return;
        }
        final String loginNum = LoginUtil.getMemberID();
        fires.put(uuid, timer.schedule(new Runnable() {
            @Override
            public void run() {
                MessageManager.getInstance(context).deleteDetailByMsgID(uuid, loginNum);
                synchronized (ChatOp.this) {
                    fires.remove(uuid);
                }
                Intent intent = new Intent("com.bramero.vwechat.V3");
                intent.putExtra("type", 3);
                intent.putExtra("TASKID", listId);
                context.sendBroadcast(intent);
            }
        }, FIRE_DELAY_MS, TimeUnit.MILLISECONDS));
    }
}
