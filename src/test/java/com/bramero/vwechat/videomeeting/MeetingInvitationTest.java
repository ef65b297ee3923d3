/*
 * Resets the meeting SDK, starts a CompanyServer, signs in a seeded number and opens the home
 * screen. A LocalImServer built with one OtherBusinessHandler then pushes an ImMeetingAction. The
 * test waits for the app's RESPONSE packet, then for the home screen to start VideoRingActivity
 * with the invitation JSON as its content extra. It builds that screen from the intent and taps
 * answer, expecting MyMeeting1Activity next. The finally block resets the SDK and closes both
 * servers whatever the outcome.
 */
package com.bramero.vwechat.videomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.LocalImServer;
import com.bramero.vwechat.netty.hanlder.OtherBusinessHandler;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.bramero.vwechat.videomeeting.activity.VideoRingActivity;
import com.chinamobile.ysx.YSXSdk;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelInboundHandlerAdapter;

/** A meeting invitation pushed by the IM server rings on the home screen and joins the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingInvitationTest {

    @Test
    public void invitationPushRingsAndJoins() throws Exception {
        SeededLogin.freshMeetingSdk();
        CompanyServer server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        SeededLogin.signedIn(server, "13800000002");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The handler list passed to LocalImServer. It holds only an OtherBusinessHandler over the
        // Robolectric application.
        List<ChannelInboundHandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new OtherBusinessHandler(RuntimeEnvironment.getApplication()));
        LocalImServer im = new LocalImServer(handlers);
        try {
            // A type 8 action whose content has isSendForCreator 0 is the invitation the test
            // expects to ring. Its meetId 1 is checked again on the ring intent below.
            im.send(VWTProtocol.Packet.MessageType.REQUEST, VWTProtocol.Packet.Head.ImMeetingAction,
                    VWTProtocol.ImMeetingAction.newBuilder().setRequestId("r1").setType(8).setToRoleId("me")
                            .setContent("{\"isSendForCreator\":\"0\",\"meetId\":\"1\",\"meetingNo\":\"600000001\","
                                    + "\"topic\":\"周会\",\"sendName\":\"张三\"}").build().toByteString());
            // The app must answer the push with a RESPONSE within ten seconds before the test
            // looks for the ring.
            assertEquals(VWTProtocol.Packet.MessageType.RESPONSE, im.serverGot.poll(10, TimeUnit.SECONDS).getMessageType());
            Intent ring = null;
            // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each time so
            // the posted start of the ring screen runs.
            for (int i = 0; i < 200 && ring == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                ring = shadowOf(home).getNextStartedActivity();
            }
            assertNotNull(ring);
            assertEquals(VideoRingActivity.class.getName(), ring.getComponent().getClassName());
            assertEquals("1", JSON.parseObject(ring.getStringExtra("content")).getString("meetId"));

            // the invited member answers and joins through the meeting SDK
            YSXSdk.getInstance().getMeetingSettingsHelper().setCustomizedMeetingUIEnabled(true);
            // The customized meeting UI is switched on just before this, so answering is expected
            // to open the app's own MyMeeting1Activity.
            VideoRingActivity screen = Robolectric.buildActivity(VideoRingActivity.class, ring).setup().get();
            assertEquals("周会", ((TextView) screen.findViewById(R.id.ring_topic)).getText().toString());
            screen.findViewById(R.id.ring_answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent meeting = shadowOf(screen).getNextStartedActivity();
            assertEquals(MyMeeting1Activity.class.getName(), meeting.getComponent().getClassName());
        } finally {
            // Resetting the SDK again keeps the meeting this test joined out of later tests.
            SeededLogin.freshMeetingSdk();
            im.close();
            server.stop();
        }
    }
}
