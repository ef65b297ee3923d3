/*
 * Each test starts from a reset meeting SDK and a newly started CompanyServer, signs in a seeded
 * number, and drives either the app's screens or MeetingHttpUtil directly. Teardown resets the SDK
 * again and stops the server. token() turns GetToken's callbacks into a blocking poll.
 * syncAddressBook copies the server's members into the member_info table so screens that name
 * members can find them. Outcomes are read back from server.state, which the app's requests
 * change.
 */
package com.bramero.vwechat.videomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.videomeeting.activity.FloatingService;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.activity.VideoRingActivity;
import com.bramero.vwechat.videomeeting.activity.VideoSelectorActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.chinamobile.ysx.YSXInMeetingService;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXSdk;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Video meetings from the app's side against the stand-in company server: the token (H:13004) for a
 * company with meetings or refused for one without, the meeting SDK login with it, answering an
 * invitation into the meeting screen, picking members (H:13006), and reserving (H:13010) and deleting (H:13012) a meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {
    /**
     * Started anew in setUp for each test, so reserved or deleted meetings and added members never
     * carry over between tests.
     */
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        SeededLogin.freshMeetingSdk();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void clear() {
        SeededLogin.freshMeetingSdk();
        server.stop();
    }

    /**
     * Returns {true, response} or {false, error} from whichever callback fires first, or null if
     * neither fires within ten seconds.
     */
    private static Object[] token() throws InterruptedException {
        final BlockingQueue<Object[]> result = new LinkedBlockingQueue<Object[]>();
        MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object object) {
                result.add(new Object[]{true, object});
            }

            @Override
            public void onFailure(String error) {
                result.add(new Object[]{false, error});
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void tokenFromTheAppServerLogsInAndAnInvitationOpensTheMeetingScreen() throws Exception {
        SeededLogin.signedIn(server, "13800000001");
        Object[] token = token();
        // On success token[1] is the parsed JSONObject, and its token field is passed to setToken
        // below.
        assertEquals(true, token[0]);

        final BlockingQueue<String> login = new LinkedBlockingQueue<String>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // setToken logs the SDK in with the server's token. The listener queues ok or the error
        // text, and the test waits up to ten seconds for it.
        VideoMeetingUtil.getInstance().setToken(((JSONObject) token[1]).getString("token"), host, new VideoMeetingUtil.initListener() {
            @Override
            public void onSuccess() {
                login.add("ok");
            }

            @Override
            public void onFailed(String error) {
                login.add(error);
            }
        });
        assertEquals("ok", login.poll(10, TimeUnit.SECONDS));

        // A hand-built invitation of the kind the IM push carries: isSendForCreator 0 with a
        // meetId, a meetingNo and a topic.
        Intent ring = new Intent(RuntimeEnvironment.getApplication(), VideoRingActivity.class)
                .putExtra("content", "{\"isSendForCreator\":\"0\",\"meetId\":\"1\",\"meetingNo\":\"600000001\",\"topic\":\"研发部周会\"}");
        ActivityController<VideoRingActivity> controller = Robolectric.buildActivity(VideoRingActivity.class, ring).setup();
        VideoRingActivity activity = controller.get();
        activity.findViewById(R.id.ring_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering must both finish the ring screen and start the meeting screen with the
        // invitation.
        assertTrue(activity.isFinishing());
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertNotNull(meeting);
        assertEquals(MyMeeting1Activity.class.getName(), meeting.getComponent().getClassName());

        // the meeting screen of the invitation's meeting; its member list is named from the address book a phone has synced
        syncAddressBook();
        ActivityController<MyMeeting1Activity> screenController = Robolectric.buildActivity(MyMeeting1Activity.class, meeting).setup();
        MyMeeting1Activity screen = screenController.get();
        // The number shown is the invitation's meetingNo.
        assertEquals("600000001", ((TextView) screen.findViewById(R.id.meeting_number)).getText().toString());
        YSXInMeetingService inMeeting = YSXSdk.getInstance().getInMeetingService();

        // leaving the screen during the meeting shows the floating window; its tap brings the screen back
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed, leaving the screen starts FloatingService, which carries
        // the SDK's own user id as userid.
        screenController.userLeaving();
        Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingService.class.getName(), floating.getComponent().getClassName());
        assertEquals(inMeeting.getMyUserID(), floating.getLongExtra("userid", 0));
        // The service is started once with its intent (start id 1), then once through the
        // null-intent restart below (start id 2). Both must run without throwing for the test to
        // continue.
        Robolectric.buildService(FloatingService.class, floating).create().startCommand(0, 1);
        Robolectric.buildService(FloatingService.class).create().get().onStartCommand(null, 0, 2);   // the system restarts the sticky service without an intent
        // The returnmeeting broadcast with RETURNTOMEETING 1 stands for the floating window's tap.
        // After idling, the meeting screen is expected to be started again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("returnmeeting").putExtra("RETURNTOMEETING", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyMeeting1Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Leaving the meeting must finish the screen and return the SDK's meeting status to idle.
        screen.findViewById(R.id.meeting_leave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(YSXMeetingStatus.MEETING_STATUS_IDLE, YSXSdk.getInstance().getMeetingService().getMeetingStatus());
    }

    @Test
    public void aColleagueWhoseIdIsPartOfAFixedMembersIdCanStillBePicked() throws Exception {
        SeededLogin.signedIn(server, "13800000001");
        // Member id 2000 appears as text inside the fixed id 20002 passed below. The row must
        // still be tappable and return 2000, which holds only if the fixed-id check does not match
        // 2000 inside 20002.
        server.state.section("members").add(JSON.parseObject(
                "{\"id\":\"2000\",\"memberName\":\"孙丽\",\"telNum\":\"13800000007\",\"corpId\":\"10001\",\"orgNum\":\"10011\"}"));
        syncAddressBook();
        // fixationIds carries the fixed member ids, here the single id 20002.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSelectorActivity.class).putExtra("fixationIds", "20002");
        VideoSelectorActivity picker = Robolectric.buildActivity(VideoSelectorActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.selector_list);
        View[] row = new View[1];
        // Scans the drawn rows until one shows the name, since rows appear only after the picker
        // has loaded.
        SeededLogin.await("the colleague's row", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SeededLogin.shows(list.getChildAt(i), "孙丽")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        assertTrue(SeededLogin.tappable(row[0], "孙丽"));
        row[0].performClick();
        picker.findViewById(R.id.selector_confirm).performClick();
        // memberIds is exactly 2000: only the tapped member comes back, and the fixed 20002 is not
        // included.
        assertEquals("2000", shadowOf(picker).getResultIntent().getStringExtra("memberIds"));
    }

    @Test
    public void aTokenRefusalIsReportedWithTheServerCode() throws Exception {
        // This number is refused, and onFailure receives the server's code -1026 as its error
        // string.
        SeededLogin.signedIn(server, "13800000006");
        Object[] token = token();
        assertEquals(false, token[0]);
        assertEquals("-1026", token[1]);
    }

    @Test
    public void reservingChecksTheInputThenSendsTheMeetingToTheServer() throws Exception {
        SeededLogin.signedIn(server, "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReserveActivity.class).putExtra("type", 1);
        VideoReserveActivity activity = Robolectric.buildActivity(VideoReserveActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.reserve_topic)).setText("项目评审");
        ((EditText) activity.findViewById(R.id.reserve_start_time)).setText("2020-01-01 09:00");
        ((EditText) activity.findViewById(R.id.reserve_duration)).setText("45");
        // The first save uses a start time in the past and must be rejected with the toast below.
        activity.findViewById(R.id.reserve_save).performClick();
        assertEquals("开始时间须晚于当前时间", ShadowToast.getTextOfLatestToast());

        // A start one day ahead (86,400,000 ms), formatted as yyyy-MM-dd HH:mm, the same text the
        // server is expected to store as StartTime.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
        ((EditText) activity.findViewById(R.id.reserve_start_time)).setText(start);
        activity.findViewById(R.id.reserve_save).performClick();
        // The save completes asynchronously, and the screen finishes with RESULT_OK once it
        // succeeds.
        SeededLogin.await("the meeting reserved", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject meeting = server.state.find("meetings", "Topic", "项目评审");
        assertEquals(start, meeting.getString("StartTime"));
        assertEquals(45, meeting.getIntValue("Duration"));
        // OwnerId is 20001, the member id of the signed-in 13800000001. AppStoreJobTest looks up
        // the same id for that number.
        assertEquals("20001", meeting.getString("OwnerId"));
    }

    @Test
    public void aReservedMeetingOpensFilledInAndCanBeDeleted() throws Exception {
        SeededLogin.signedIn(server, "13800000001");
        // type 2 opens an existing meeting from its MeetingListBean JSON, whereas type 1 in the
        // previous test opened a blank one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReserveActivity.class).putExtra("type", 2)
                .putExtra("MeetingListBean", "{\"Id\":\"2\",\"Topic\":\"周例会\",\"StartTime\":\"2030-01-02 10:00\",\"Duration\":30}");
        VideoReserveActivity activity = Robolectric.buildActivity(VideoReserveActivity.class, intent).setup().get();
        assertEquals("周例会", ((EditText) activity.findViewById(R.id.reserve_topic)).getText().toString());
        assertEquals("30", ((EditText) activity.findViewById(R.id.reserve_duration)).getText().toString());
        // Deleting must remove the meeting with Id 2 from the server and finish the screen.
        activity.findViewById(R.id.reserve_delete).performClick();
        SeededLogin.await("the meeting deleted", activity::isFinishing);
        assertNull(server.state.find("meetings", "Id", "2"));
    }

    /** The address book a phone has synced: the stand-in's members in member_info. */
    private void syncAddressBook() {
        // INSERT OR REPLACE rewrites a row that conflicts on a unique key instead of failing, so a
        // second sync does not stop on existing rows.
        for (Object row : server.state.section("members")) {
            JSONObject member = (JSONObject) row;
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum) VALUES (?,?,?,?)",
                    new Object[]{member.getString("id"), member.getString("orgNum"), member.getString("memberName"),
                            member.getString("telNum")});
        }
    }
}
