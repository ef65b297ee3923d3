/*
 * Tests IMService's per-member chat cache and UpLoadLogService in isolation. A chat entry is a
 * '#'-separated string stored in ACache under the member id joined to the chat id. Reading it
 * splits the fields into a map keyed by position, opening it zeroes the unread field, and clearing
 * removes the entry. A pushed log upload on a phone with no crash log stops its service right
 * away.
 */
package com.bramero.vwechat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

    @Test
    public void aChatsLastMessageIsCachedPerMemberAndOpeningItClearsTheUnreadCount() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\"}]"));

        // The cache key comes out as "m1_g7", from member m1 of the enterprise info and chat g7.
        IMService.saveChatInfo("g7", "hello#12:00#3#1", app);
        assertEquals("hello#12:00#3#1", ACache.get().getAsString("m1_g7"));
        Map<Integer, String> info = IMService.getChatInfo("g7", app);
        // Field 2 is the third '#' field, here "3", which loadChatInfo resets to "0".
        assertEquals("3", info.get(2));

        Map<Integer, Object> opened = IMService.loadChatInfo("g7", app);
        assertEquals("hello", opened.get(0));
        assertEquals("0", IMService.getChatInfo("g7", app).get(2));

        IMService.clearChat("g7", app);
        assertNull(IMService.getChatInfo("g7", app));
        // A malformed entry reads as nothing.
        IMService.saveChatInfo("g8", "no-fields", app);
        assertNull(IMService.getChatInfo("g8", app));
    }

    @Test
    public void aLogUploadPushedWithNoCrashLogsEndsItsForegroundService() {
        // as the IM server's command 99 starts it, on a phone that has written no crash log
        Intent pushed = new Intent(VWeChatApplication.getInstance(), UpLoadLogService.class)
                .putExtra("command", "vip").putExtra("requestId", "r1");
        // The service is created and given one start with startId 1, as the system would do for
        // the pushed intent.
        UpLoadLogService service = Robolectric.buildService(UpLoadLogService.class, pushed).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
