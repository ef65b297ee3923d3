/*
 * Stores a pushed service-number message through ServiceNoHandler for the current user's company
 * member. It then opens that service number's chat screen with a menu passed as JSON in the
 * intent. The test checks that the message is the list's first real item and that tapping the menu
 * entry starts the browser with the entry's URL.
 */
package com.bramero.vwechat.netty.hanlder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** W9: a message a service number pushes over IM shows in its chat, under the menu the app carries. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoChatTest {

    @Test
    public void aPushedMessageShowsInTheServiceNumbersChatWithItsMenu() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        // A current user and the member m1 are set up before saving; the message's toRoleId names
        // that same member.
        ACache.get(app).put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"activateTime\":\"20160101\"}]"));
        new ServiceNoHandler(app).save(VWTProtocol.ServiceNoAction.newBuilder().setRequestId("r1").setToRoleId("m1")
                .setServiceId("100").setServiceName("通知").setType(1).setContent("明天放假")
                .setServerTime(System.currentTimeMillis()).build());

        // The screen gets the service id in encoded form, while the pushed message carries the
        // plain "100".
        Intent open = new Intent(app, ServiceNoIMActivity.class).putExtra("app_id", IMServiceNoUtil.encode("100"))
                .putExtra("app_name", "通知")
                .putExtra("SN_MENU", "[{\"menuName\":\"查询\",\"menuUrl\":\"http://127.0.0.1/h5/query.html\"}]");
        ServiceNoIMActivity chat = Robolectric.buildActivity(ServiceNoIMActivity.class, open).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        // The list's adapter counts header views as positions, so the first message sits at the
        // index after them.
        ChatEntity shown = (ChatEntity) messages.getAdapter().getItem(messages.getHeaderViewsCount());
        assertEquals("明天放假", shown.getContent());

        LinearLayout menu = (LinearLayout) chat.findViewById(R.id.sn_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        TextView entry = (TextView) menu.getChildAt(0);
        assertEquals("查询", entry.getText().toString());
        entry.performClick();
        // Robolectric only records the started activity, so its intent can be read without a new
        // screen running.
        Intent page = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ServiceBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/query.html", page.getStringExtra("url"));
    }
}
