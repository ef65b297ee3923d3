/*
 * Saves a chat record for so_SM through IMService, then broadcasts com.bramero.vwechat.V2 with
 * type 3.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.service.IMService;

import java.util.Map;

public class UtilTest {

    public static void saveAndBroadcast(Context context, String so_SM, String message, long time) {
        Map<Integer, String> savedSO_SM = IMService.getChatInfo(so_SM, context);
        String temp;
        if (savedSO_SM == null || savedSO_SM.isEmpty()) {
            // The record format is 0#time#X#message, where X is entry 2 of the saved info, or 0
            // when nothing is saved. Example: time 100 and message "hi" give "0#100#0#hi".
            temp = 0 + "#" + time + "#" + 0
                    + "#" + message;
        } else {
            temp = 0 + "#" + time + "#" + savedSO_SM.get(2)
                    + "#" + message;
        }
        IMService.saveChatInfo("" + so_SM, temp, context);
        Intent i = new Intent("com.bramero.vwechat.V2");
        i.putExtra("type", 3);
        context.sendBroadcast(i);
    }
}
