/*
 * Drives the video-meeting feature end to end under Robolectric, against an in-process
 * CompanyServer that each test starts and whose meeting-action pushes a listener collects. A
 * seeded user logs in through SeededLogin, schedules two meetings, joins an ongoing one, works the
 * member list and its own audio and video controls, then leaves. The helpers find views by the
 * text they show, treat a matching text view's parent as a member row, and read which drawable
 * resource a control's background was created from. The meeting SDK is reset before and after each
 * test, so its status and user do not carry over between tests.
 */
package com.bramero.vwechat.start;

import static com.bramero.vwechat.start.SeededLogin.await;
import static com.bramero.vwechat.start.SeededLogin.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video meetings from the start, as a seeded user, against the stand-in: the meeting codes (13004 ...
 * 13012), the meeting platform at YSX_SERVER_URL, the conference in the meeting SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private CompanyServer server;
    private AppStart start;
    /**
     * The push callback adds to this list from the server's side while the test reads and iterates
     * it. A copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<VWTProtocol.ImMeetingAction> pushes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The SDK is reset before the server and the app start, so the login below begins with no
        // meeting left over.
        SeededLogin.freshMeetingSdk();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        server.onPush((roleId, head, message) -> {
            // Only ImMeetingAction packets are kept, so the size checks in the test count meeting
            // invitations and nothing else the server pushes.
            if (head == VWTProtocol.Packet.Head.ImMeetingAction) {
                pushes.add((VWTProtocol.ImMeetingAction) message);
            }
        });
        start = SeededLogin.start(server);
    }

    @After
    public void tearDown() {
        // The reset runs again before the server stops, so the next test does not find this test's
        // meeting status.
        SeededLogin.freshMeetingSdk();
        server.stop();
    }

    /** The text views under the view whose text contains the text. */
    private static TextView find(View view, String text) {
        // The search is depth-first and checks a text view before its children. It matches with
        // contains, so "2020-01-06 09:00" also finds a row whose text starts with that time. The
        // first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The member list's row of the name, or null. */
    private static View row(Activity screen, String name) {
        // The matching text view's direct parent counts as the row, so row controls are only found
        // when the name sits directly inside the row layout. The result is null while the name is
        // not drawn.
        TextView found = find(screen.getWindow().getDecorView(), name);
        return found == null ? null : (View) found.getParent();
    }

    /** The picture a row's control shows. */
    private static int icon(View row, int control) {
        // Robolectric records the resource id a drawable was inflated from, which lets the icon be
        // compared with R.drawable constants.
        return shadowOf(row.findViewById(control).getBackground()).getCreatedFromResId();
    }

    /** The meeting-platform ids of members, as the member picker has them from 13006. */
    private static String virtualIds(String... memberIds) throws Exception {
        // A one-element array lets the anonymous listener hand its page back. The await below
        // polls until the listener has stored something there.
        JSONObject[] page = new JSONObject[1];
        MeetingHttpUtil.getInstance().GetContactsList(1, 20, new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object object) {
                page[0] = (JSONObject) object;
            }

            @Override
            public void onFailure(String error) {
                // On failure an empty object is stored, so the await still ends instead of waiting
                // out its limit.
                page[0] = new JSONObject();
            }
        });
        await("the members' meeting ids", () -> page[0] != null);
        StringBuilder ids = new StringBuilder();
        // The ids are joined with commas in the order given, so passing 20002 and 20003 yields
        // their two platform ids as "first,second".
        for (String memberId : memberIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(page[0].getJSONObject("data").getString(memberId));
        }
        return ids.toString();
    }

    @Test
    public void aMeetingIsScheduledWithTwoColleaguesListedAndAnOngoingOneIsJoinedFromTheList() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, start, "13800000001", "abc12345");
        Activity messages = home.getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        TextView entry = (TextView) messages.findViewById(R.id.msg_reach);   // the messages tab's top bar
        assertEquals("视频会议", entry.getText().toString());
        assertTrue(entry.isShown() && entry.getHeight() > 0);
        entry.performClick();
        // VideoMainActivity is built from the intent that nextScreen reports after the tap on the
        // messages tab's entry.
        Activity main = Robolectric.buildActivity(VideoMainActivity.class, nextScreen(messages, home)).setup().get();

        // schedule: an empty topic is refused by the app, then two colleagues are invited
        main.findViewById(R.id.video_reserve).performClick();
        // The reserve intent is kept so its result can be delivered back to the main screen once
        // saving is done.
        Intent reserveIntent = shadowOf(main).getNextStartedActivity();
        VideoReserveActivity reserve = Robolectric.buildActivity(VideoReserveActivity.class, reserveIntent).setup().get();
        // The start time is 86400000 ms, one day, from now, formatted to the minute. The same
        // string is later searched for in the upcoming list.
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 86400000L));
        ((EditText) reserve.findViewById(R.id.reserve_start_time)).setText(startTime);
        ((EditText) reserve.findViewById(R.id.reserve_duration)).setText("30");
        // The first save has no topic yet and must be refused with the toast.
        reserve.findViewById(R.id.reserve_save).performClick();
        assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());
        reserve.findViewById(R.id.reserve_members).performClick();
        // The member picker's result is simulated: virtualUserIds carries the meeting-platform ids
        // from 13006, and memberIds the IM ids the server stores.
        shadowOf(reserve).receiveResult(shadowOf(reserve).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("virtualUserIds", virtualIds("20002", "20003")).putExtra("memberIds", "20002,20003"));
        ((EditText) reserve.findViewById(R.id.reserve_topic)).setText("季度规划");
        reserve.findViewById(R.id.reserve_save).performClick();
        // The reserve screen finishing is the sign that the server accepted the meeting.
        await("the meeting scheduled", reserve::isFinishing);

        JSONObject meeting = server.state.find("meetings", "Topic", "季度规划");
        assertEquals(JSON.parseArray("[\"20002\",\"20003\"]"), meeting.getJSONArray("members"));
        // There is one push per invited colleague: two pushes, each of type 8, each carrying the
        // new meeting's Id.
        assertEquals(2, pushes.size());
        for (VWTProtocol.ImMeetingAction push : pushes) {
            assertEquals(8, push.getType());
            assertTrue(push.getToRoleId(), push.getToRoleId().equals("20002") || push.getToRoleId().equals("20003"));
            assertEquals(meeting.getString("Id"), JSON.parseObject(push.getContent()).getString("meetId"));
        }

        // the upcoming list shows it
        shadowOf(main).receiveResult(reserveIntent, Activity.RESULT_OK, null);
        // Delivering the result makes the main screen reload its list, which is why the test waits
        // for the time string rather than asserting at once.
        await("the meeting in the upcoming list", () -> find(main.getWindow().getDecorView(), startTime) != null);
        assertTrue(find(main.getWindow().getDecorView(), "视频会议(3)人") != null);

        // a second booking while the upcoming list shows: listed as well
        main.findViewById(R.id.video_reserve).performClick();
        Intent secondIntent = shadowOf(main).getNextStartedActivity();
        VideoReserveActivity second = Robolectric.buildActivity(VideoReserveActivity.class, secondIntent).setup().get();
        // Two days ahead gives a time string distinct from the first booking, so both can be told
        // apart in the list.
        String laterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        ((EditText) second.findViewById(R.id.reserve_start_time)).setText(laterTime);
        ((EditText) second.findViewById(R.id.reserve_duration)).setText("30");
        ((EditText) second.findViewById(R.id.reserve_topic)).setText("周会");
        second.findViewById(R.id.reserve_save).performClick();
        await("the second meeting scheduled", second::isFinishing);
        shadowOf(main).receiveResult(secondIntent, Activity.RESULT_OK, null);
        await("both in the upcoming list", () -> find(main.getWindow().getDecorView(), laterTime) != null
                && find(main.getWindow().getDecorView(), startTime) != null);

        // a colleague who joined the company after my address book synced is put in the ongoing meeting
        await("my address book synced", () -> new WeixinService().getNameInfoByMemberId("20004") != null);
        // The member is added on the server only after the address book has synced, so the app
        // learns of her through the meeting's member list alone.
        server.state.section("members").add(JSON.parseObject("{\"id\":\"20006\",\"memberName\":\"孙丽\",\"telNum\":\"13800000007\",\"corpId\":\"10001\",\"orgNum\":\"10011\"}"));
        server.state.find("meetings", "Id", "1").getJSONArray("members").add("20006");

        // join the seeded ongoing meeting from its list, mute, stop the video, leave
        main.findViewById(R.id.video_tab_ongoing).performClick();
        // The seeded ongoing meeting is identified by its start time, and its row is the parent of
        // that text.
        await("the ongoing meeting", () -> find(main.getWindow().getDecorView(), "2020-01-06 09:00") != null);
        ((View) find(main.getWindow().getDecorView(), "2020-01-06 09:00").getParent()).performClick();
        Intent meetingScreen = nextScreen(main);
        assertEquals(MyMeeting1Activity.class.getName(), meetingScreen.getComponent().getClassName());
        // Joining is asynchronous in the SDK, so the test waits for its status before reading the
        // user or opening the meeting screen.
        await("in the meeting", () -> YSXSdk.getInstance().getMeetingService().getMeetingStatus()
                == YSXMeetingStatus.MEETING_STATUS_INMEETING);
        assertEquals("v20001", YSXSdk.getInstance().getYSXuser().getUserId());
        // The meeting screen is built from the intent captured before, after the SDK is already in
        // the meeting.
        MyMeeting1Activity screen = Robolectric.buildActivity(MyMeeting1Activity.class, meetingScreen).setup().get();
        assertEquals("600000001", ((TextView) screen.findViewById(R.id.meeting_number)).getText().toString());

        // the meeting's members: the owner marked as host, those not in the conference with 邀请, mine with my controls
        await("the meeting's members", () -> row(screen, "刘洋") != null);
        // 王强 carries the first host mark and an invite button, while my own row (张伟) carries the
        // second mark and no invite.
        assertEquals(View.VISIBLE, row(screen, "王强").findViewById(R.id.compere_sign_1).getVisibility());
        assertEquals(View.VISIBLE, row(screen, "王强").findViewById(R.id.invite).getVisibility());
        assertEquals(View.VISIBLE, row(screen, "张伟").findViewById(R.id.compere_sign_2).getVisibility());
        assertEquals(View.GONE, row(screen, "张伟").findViewById(R.id.invite).getVisibility());
        row(screen, "李娜").findViewById(R.id.invite).performClick();
        await("the invitation sent", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The invitation is the latest push. It goes to 20002 with type 8 and meeting Id "1".
        VWTProtocol.ImMeetingAction invitation = pushes.get(pushes.size() - 1);
        assertEquals("20002", invitation.getToRoleId());
        assertEquals(8, invitation.getType());
        assertEquals("1", JSON.parseObject(invitation.getContent()).getString("meetId"));

        YSXInMeetingService inMeeting = YSXSdk.getInstance().getInMeetingService();
        // The starting audio and video states are captured, so the expectations after the toggles
        // are stated relative to them.
        boolean muted = inMeeting.getInMeetingAudioController().isMyAudioMuted();
        boolean videoOff = inMeeting.getInMeetingVideoController().isMyVideoMuted();
        assertEquals(muted ? R.drawable.icon_meeting_micro_off : R.drawable.icon_meeting_micro_on,
                icon(row(screen, "张伟"), R.id.micro_operation));
        // my row's own microphone, tapped twice: it mutes, then unmutes, the row and my button showing each
        assertFalse(muted);
        // Tapping the row's microphone twice mutes and then unmutes. The row icon and the audio
        // button's label must follow each step, and the loop ends back unmuted.
        for (boolean mutedNow : new boolean[] {true, false}) {
            row(screen, "张伟").findViewById(R.id.micro_operation).performClick();
            assertEquals(mutedNow, inMeeting.getInMeetingAudioController().isMyAudioMuted());
            await("my row and button showing muted " + mutedNow, () -> icon(row(screen, "张伟"), R.id.micro_operation)
                    == (mutedNow ? R.drawable.icon_meeting_micro_off : R.drawable.icon_meeting_micro_on)
                    && ((TextView) screen.findViewById(R.id.meeting_audio)).getText().toString().equals(
                    screen.getString(mutedNow ? R.string.meeting_unmute_audio : R.string.meeting_mute_audio)));
        }
        // The screen's buttons then flip audio and video once each, which is why both expectations
        // negate the captured states.
        screen.findViewById(R.id.meeting_audio).performClick();
        screen.findViewById(R.id.meeting_video).performClick();
        assertEquals(!muted, inMeeting.getInMeetingAudioController().isMyAudioMuted());
        assertEquals(!videoOff, inMeeting.getInMeetingVideoController().isMyVideoMuted());
        await("my row showing the change", () -> icon(row(screen, "张伟"), R.id.micro_operation)
                == (muted ? R.drawable.icon_meeting_micro_on : R.drawable.icon_meeting_micro_off)
                && icon(row(screen, "张伟"), R.id.video_operation)
                == (videoOff ? R.drawable.icon_meeting_video_on : R.drawable.icon_meeting_video_off));
        ((RecyclerView) screen.findViewById(R.id.meeting_members)).scrollToPosition(4);   // the new colleague's row, named as the meeting has her
        // Her row is only bound once scrolled into view, so the test waits until her name is
        // drawn.
        await("the new colleague's row", () -> row(screen, "孙丽") != null);
        screen.findViewById(R.id.meeting_leave).performClick();
        // Leaving posts its work to the main looper, and idling runs it before finishing and the
        // SDK status are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // After leaving, the SDK is back to idle, which the next test's reset also relies on.
        assertEquals(YSXMeetingStatus.MEETING_STATUS_IDLE, YSXSdk.getInstance().getMeetingService().getMeetingStatus());
    }
}
