/*
 * On any broadcast it receives, whatever the intent action, starts mail receiving and then starts
 * the periodic loop service.
 */
package com.bramero.vwechat.migushanpao.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;

/**
 * <p>描述：收到广播后触发邮件接收</p>
 */
public class ReceiveEmailReceive extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        MailReceiverService.getInstance().startReceiving();
        RegularlyLoopService.start();
    }
}
