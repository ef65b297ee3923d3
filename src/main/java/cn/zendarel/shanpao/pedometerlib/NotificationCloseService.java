package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 功能: 关闭前台Service的通知. It takes the foreground slot with the same notification id and at
 * once leaves it, removing that notification, then stops.
 */
public class NotificationCloseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int notifyId = intent == null ? 0 : intent.getIntExtra("notify_id", 0);
        if (notifyId > 0) {
            startForeground(notifyId, new Notification());
            stopForeground(true);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
