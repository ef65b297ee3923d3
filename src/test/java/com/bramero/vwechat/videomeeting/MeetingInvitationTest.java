package com.bramero.vwechat.videomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.LocalImServer;
import com.bramero.vwechat.netty.hanlder.OtherBusinessHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.LocalServer;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.bramero.vwechat.videomeeting.activity.VideoRingActivity;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import io.netty.channel.ChannelInboundHandlerAdapter;

/** A meeting invitation pushed by the IM server rings on the home screen and joins the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingInvitationTest {

    @Test
    public void invitationPushRingsAndJoins() throws Exception {
        ACache cache = ACache.create();
        LocalServer server = new LocalServer((path, fields, body) -> {
            if (path.startsWith("/c20/")) {
                return new Object[]{200, path.endsWith("loginByToken")
                        ? "{\"Code\":0,\"Data\":{\"UserId\":\"u9\",\"Email\":\"u9@meeting.example\",\"EnterpriseId\":\"e9\",\"Token\":\"T9\"}}"
                        : "{\"Code\":0}"};
            }
            String code = fields.get("code");
            return new Object[]{200, VideoMeetingTest.aes(Cipher.ENCRYPT_MODE, "13004".equals(code)
                    ? "{\"response_code\":\"0000\",\"response_body\":\"{\\\"token\\\":\\\"tk-1\\\"}\"}"
                    : "{\"response_code\":\"-1\"}")};
        });
        cache.put("sysUrl", server.url());
        cache.put("aesKey", VideoMeetingTest.KEY);
        RuntimeEnvironment.getApplication().getSharedPreferences("ysx_sdk", Context.MODE_PRIVATE).edit()
                .putString("YSX_SERVER_URL", server.url()).putString("YSX_LOG_HOST", "127.0.0.1").commit();
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        List<ChannelInboundHandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new OtherBusinessHandler(RuntimeEnvironment.getApplication()));
        LocalImServer im = new LocalImServer(handlers);
        try {
            im.send(VWTProtocol.Packet.MessageType.REQUEST, VWTProtocol.Packet.Head.ImMeetingAction,
                    VWTProtocol.ImMeetingAction.newBuilder().setRequestId("r1").setType(8).setToRoleId("me")
                            .setContent("{\"isSendForCreator\":\"0\",\"meetId\":\"m-7\",\"meetingNo\":\"8000000007\","
                                    + "\"topic\":\"周会\",\"sendName\":\"张三\"}").build().toByteString());
            assertEquals(VWTProtocol.Packet.MessageType.RESPONSE, im.serverGot.poll(10, TimeUnit.SECONDS).getMessageType());
            Intent ring = null;
            for (int i = 0; i < 200 && ring == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                ring = shadowOf(home).getNextStartedActivity();
            }
            assertNotNull(ring);
            assertEquals(VideoRingActivity.class.getName(), ring.getComponent().getClassName());
            assertEquals("m-7", JSON.parseObject(ring.getStringExtra("content")).getString("meetId"));

            // the invited member answers and joins through the meeting SDK
            YSXSdk.getInstance().getMeetingSettingsHelper().setCustomizedMeetingUIEnabled(true);
            VideoRingActivity screen = Robolectric.buildActivity(VideoRingActivity.class, ring).setup().get();
            assertEquals("周会", ((TextView) screen.findViewById(R.id.ring_topic)).getText().toString());
            screen.findViewById(R.id.ring_answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent meeting = shadowOf(screen).getNextStartedActivity();
            assertEquals(MyMeeting1Activity.class.getName(), meeting.getComponent().getClassName());
        } finally {
            // the meeting util keeps the first screen that joined for good: this test's screen goes with it
            if (YSXSdk.getInstance().isInitialized()) {
                YSXSdk.getInstance().getMeetingService().leaveCurrentMeeting(true);
                shadowOf(Looper.getMainLooper()).idle();
                YSXSdk.getInstance().getMeetingService().removeListener(
                        (YSXMeetingServiceListener) ReflectionHelpers.getField(VideoMeetingUtil.getInstance(), "listener"));
            }
            ReflectionHelpers.setField(VideoMeetingUtil.getInstance(), "listener", null);
            im.close();
            server.close();
            cache.remove("sysUrl");
            cache.remove("aesKey");
        }
    }
}
