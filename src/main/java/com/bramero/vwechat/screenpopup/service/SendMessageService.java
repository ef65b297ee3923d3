/*
 * Sends a reply typed in the pop-up from a started service. startSend packs the name, list id,
 * content and type into the intent. onStartCommand builds an outgoing ChatEntity, saves it through
 * prepareEntity, and swaps in the encoded id for group chats. It then updates the unread state and
 * passes the message to ChatOp to send. On API 26 and later the service is started in the
 * foreground, and it must call startForeground.
 */
package com.bramero.vwechat.screenpopup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;

import java.util.UUID;

public class SendMessageService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started service only; nothing can bind to it.
        return null;
    }

    public static void startSend(Context context, String name, String taskId, String content, String type) {
        Intent intentSend = new Intent(context, SendMessageService.class);
        intentSend.putExtra("key_name", name);
        intentSend.putExtra("key_task_id", taskId);
        intentSend.putExtra("key_content", content);
        intentSend.putExtra("key_type", type);
        // On API 26 and later, startForegroundService obliges the service to call startForeground
        // soon after it starts. onCreate and onStartCommand do this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentSend);
        } else {
            context.startService(intentSend);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id comes from the class hash, so later starts reuse the same notification id.
            startForeground(SendMessageService.class.hashCode(), WakeService.foregroundNotification(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(SendMessageService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        ChatEntity msg = new ChatEntity();
        msg.setContent(intent.getStringExtra("key_content"));
        String taskId = intent.getStringExtra("key_task_id");
        String type = intent.getStringExtra("key_type");
        msg.setListId(taskId);
        msg.setName(intent.getStringExtra("key_name"));
        // prepareEntity saves the entity here, while its list id is still the raw taskId and
        // before any group encoding below.
        prepareEntity(msg);
        try {
            // group chats are stored under the encoded group id
            if (IMTypeMach.mach(type) == 3) {
                msg.setListId(IMGroupUtil.encodeGroupId(taskId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The unread update and the send both use the final list id, which for a group is the
        // encoded one.
        MessageManager.getInstance(VWeChatApplication.getApplication()).updateDetailInfoUnRead(this, msg.getListId(), msg.getLoginNum());
        ChatOp.getInstance(this).sendMsgTask(type, "", msg);
        // START_NOT_STICKY means the system does not restart the service to redeliver this intent
        // if the process is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Fills in the sender-side fields: member id, empty audio and image, "sending" in reserve1,
     * and a random uuid. The chat time is the current epoch milliseconds. It then stores the row.
     */
    private void prepareEntity(ChatEntity msg) {
        msg.setNameId(LoginUtil.getMemberID());
        msg.setAudioInfo("");
        msg.setShowImage("");
        msg.setState("true");
        msg.setLoginNum(LoginUtil.getMemberID());
        msg.setReserve1("sending");
        msg.setReserve3("1");
        msg.setIsComeMsg("false");
        msg.setUuid(UUID.randomUUID().toString());
        msg.setChatTime(String.valueOf(System.currentTimeMillis()));
        msg.setTvInfoTime(msg.getTvInfoTime());
        try {
            // The id that saveDetailInfos returns becomes the entity's id. Any exception gives -1
            // instead, and the send still continues.
            msg.setId(MessageManager.getInstance(VWeChatApplication.getApplication()).saveDetailInfos(msg));
        } catch (Exception ignore) {
            msg.setId(-1);
        }
    }
}
