package com.bramero.vwechat.screenpopup.receive;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.screenpopup.view.ScreenPopUpActivity;

/**
 * Told by NotifyMessageHandler that new messages arrived: while the device is locked it opens (or
 * refreshes) the lock-screen popup.
 */
public class ScreenNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard != null && keyguard.isKeyguardLocked()) {
            Intent popup = new Intent(context, ScreenPopUpActivity.class);
            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(popup);
        }
    }
}
