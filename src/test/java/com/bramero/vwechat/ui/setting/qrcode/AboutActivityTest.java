/*
 * Checks the content of the QR code built on the About screen. The content is the sysUrl address
 * followed by a download page whose info parameter is Base64 JSON. By default the JSON describes
 * the current member, with type "0", the member ID and the company ID. Opened from a group with
 * is_from_group, it describes that group instead, with type "1" and the group ID as taskId.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void myQrCodeIsAPersonCodeTheScannerReads() {
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        // No server is needed; the address only becomes the prefix of the QR content.
        cache.put("sysUrl", "http://127.0.0.1:8080/");
        cache.put("CURRENT_USER", "13800000000");
        // Sets up one company, whose corpId and memberID are expected inside the code.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]"));

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_my_qrcode)).getDrawable());

        // The drawable proves an image was drawn; the content is read directly so its JSON can be
        // checked.
        String content = activity.buildContent();
        String marker = "/h5/html/vwtdownload/index.html?info=";
        assertTrue(content, content.startsWith("http://127.0.0.1:8080/") && content.indexOf(marker) > 0);
        // The text after the first '=' is the Base64 JSON, since the address and path before
        // ?info= contain no '='.
        JSONObject info = JSON.parseObject(new String(Base64.decode(
                content.substring(content.indexOf("=") + 1), Base64.DEFAULT)));
        assertEquals("m1", info.getString("userId"));
        assertEquals("c1", info.getString("corpId"));
        assertEquals("0", info.getString("type"));
    }

    @Test
    public void fromAGroupItShowsTheGroupsCode() {
        ACache.get(VWeChatApplication.getInstance()).put("sysUrl", "http://127.0.0.1:8080/");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]"));
        Intent intent = new Intent(VWeChatApplication.getInstance(), AboutActivity.class)
                .putExtra("is_from_group", true).putExtra("group_id_", "42");

        String content = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().buildContent();
        JSONObject info = JSON.parseObject(new String(Base64.decode(
                content.substring(content.indexOf("=") + 1), Base64.DEFAULT)));
        assertEquals("1", info.getString("type"));
        // The group ID is passed as the string "42" and comes back as the number 42.
        assertEquals(42L, info.getLongValue("taskId"));
        assertEquals("c1", info.getString("corpId"));
    }
}
