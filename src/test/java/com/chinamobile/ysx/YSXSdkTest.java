/*
 * Tests the meeting SDK wrapper under Robolectric against a local company server. Each test first
 * signs a seeded user in, initialises the SDK and fetches a platform token from the app server,
 * and only then exercises login, scheduling or joining. The SDK is a singleton, so its state is
 * reset before and after every test. Results from asynchronous listeners are collected in blocking
 * queues or one-element arrays. Meeting status changes arrive only after the main looper is idled.
 * The order matters: initSDK, then GetToken, then login, and a successful login before any meeting
 * service is used.
 */
package com.chinamobile.ysx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.YSXLoginResultListener;
import com.chinamobile.ysx.utils.PreferenceUtil;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The meeting SDK wrapper against the stand-in's meeting platform (YSX_SERVER_URL): initialising,
 * logging in with a token from the app server (H:13004), scheduling and joining.
 */
@RunWith(RobolectricTestRunner.class)
public class YSXSdkTest {

    /**
     * A fresh local server is started for every test and stopped in tearDown; tests read its url
     * to point the SDK somewhere else.
     */
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        // Resetting before the server starts keeps login or meeting state in the YSXSdk singleton
        // from leaking in from an earlier test.
        SeededLogin.freshMeetingSdk();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void tearDown() {
        SeededLogin.freshMeetingSdk();
        server.stop();
    }

    /**
     * Waits up to 10 seconds for the listener's LoginResult. When the code is 0 it then polls
     * isLoggedIn up to 100 times at 50 ms, about 5 seconds, because the meeting service login
     * completes after the listener has fired.
     */
    private static LoginResult login(YSXSdk sdk, String token, String secret) throws Exception {
        final BlockingQueue<LoginResult> results = new LinkedBlockingQueue<LoginResult>();
        sdk.loginByToken(token, "YOUR_APP_KEY", secret, new YSXLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                results.add(loginResult);
            }
        });
        LoginResult result = results.poll(10, TimeUnit.SECONDS);
        // the meeting service login follows the platform's answer on the HTTP thread
        for (int i = 0; i < 100 && result.getCode() == 0 && !sdk.isLoggedIn(); i++) {
            // A failed login (non-zero code) skips this wait entirely, so wrong-secret and
            // refused-token cases return at once.
            Thread.sleep(50);
        }
        return result;
    }

    /** The SDK initialised, and a platform token that the app server hands 13800000001 (13004). */
    private String initialisedSdkAndToken() throws Exception {
        // The user must be signed in to the app server first, because GetToken asks the app server
        // for that signed-in user's platform token.
        SeededLogin.signedIn(server, "13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // The sentinel -2 differs from the success code 0. Because the assertion follows initSDK
        // directly, the callback must have run synchronously for the test to pass.
        final int[] result = {-2};
        YSXSdk.getInstance().initSDK(app, app, "YOUR_APP_KEY", "YOUR_APP_SECRET", false, new YSXSdkInitializeListener() {
            @Override
            public void onYSXSdkInitializeResult(int errorCode, int internalErrorCode) {
                result[0] = errorCode;
            }
        });
        assertEquals(0, result[0]);
        assertTrue(YSXSdk.getInstance().isInitialized());
        // The queue receives either the JSON object from onSuccess or the error string from
        // onFailure. An error string makes the cast below fail, and that fails the test.
        final BlockingQueue<Object> token = new LinkedBlockingQueue<Object>();
        MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object object) {
                token.add(object);
            }

            @Override
            public void onFailure(String error) {
                token.add(error);
            }
        });
        return ((com.alibaba.fastjson.JSONObject) token.poll(10, TimeUnit.SECONDS)).getString("token");
    }

    @Test
    public void loginByTokenIsSignedAndLogsInToTheMeetingService() throws Exception {
        // Three logins run in a fixed order: wrong secret, correct secret, then a bad token on an
        // SDK that is already logged in.
        String token = initialisedSdkAndToken();
        YSXSdk sdk = YSXSdk.getInstance();

        // the platform checks Sign = md5(md5(appKey + "1" + token + timestamp) + secret)
        LoginResult wrongSecret = login(sdk, token, "another-secret");
        // A wrong secret produces a different signature, so the platform answers 1002 and the SDK
        // stays logged out.
        assertEquals(1002, wrongSecret.getCode());
        assertFalse(sdk.isLoggedIn());

        LoginResult ok = login(sdk, token, "YOUR_APP_SECRET");
        assertEquals(0, ok.getCode());
        assertTrue(sdk.isLoggedIn());
        // The user id comes from the platform's login answer for the seeded account.
        assertEquals("v20001", sdk.getYSXuser().getUserId());

        LoginResult refused = login(sdk, "not-a-token", "YOUR_APP_SECRET");
        // A token the platform doesn't know is refused with 1001 and the platform's message text
        // is passed through unchanged.
        assertEquals(1001, refused.getCode());
        assertEquals("token无效", refused.getMessage());
    }

    @Test
    public void aLoginReplyThatIsNotJsonFailsTheLogin() throws Exception {
        String token = initialisedSdkAndToken();
        // an address where no platform answers: a plain-text 404 page
        PreferenceUtil.saveStringValue("YSX_SERVER_URL", server.url() + "down");
        assertEquals(500, login(YSXSdk.getInstance(), token, "YOUR_APP_SECRET").getCode());
    }

    @Test
    public void scheduledMeetingsAreReportedThroughTheListener() throws Exception {
        String token = initialisedSdkAndToken();
        YSXSdk sdk = YSXSdk.getInstance();
        assertEquals(0, login(sdk, token, "YOUR_APP_SECRET").getCode());
        YSXPreMeetingService service = sdk.getPreMeetingService();
        assertNotNull(service);
        // The -1 sentinels show whether the listener was ever called, since real meeting numbers
        // and result codes are compared against them.
        final long[] scheduled = {-1};
        final int[] deleted = {-1};
        service.addListener(new YSXPreMeetingServiceListener() {
            @Override public void onListMeeting(int result, List<Long> meetingList) { }
            @Override public void onScheduleMeeting(int result, long meetingNumber) { scheduled[0] = meetingNumber; }
            @Override public void onUpdateMeeting(int result, long meetingNumber) { }
            @Override public void onDeleteMeeting(int result) { deleted[0] = result; }
        });

        YSXMeetingItem item = new YSXMeetingItem();
        item.setStartTime(System.currentTimeMillis() + 3600000L);
        item.setDurationInMinutes(30);
        item.setTimeZoneId("Asia/Shanghai");
        // Without a topic the schedule call is rejected up front, and the listener is never
        // called, so scheduled stays -1.
        assertEquals(YSXPreMeetingService.YSXScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC,
                service.scheduleMeeting(item));
        assertEquals(-1, scheduled[0]);

        item.setMeetingTopic("周例会");
        assertEquals(YSXPreMeetingService.YSXScheduleOrEditMeetingError.SUCCESS, service.scheduleMeeting(item));
        // The meeting number is checked right after scheduleMeeting returns, so the listener must
        // be called synchronously.
        assertTrue(scheduled[0] > 0);
        assertEquals(YSXMobileRTCSDKError.SDKERR_SUCCESS, service.deleteMeeting(scheduled[0]));
        assertEquals(0, deleted[0]);
        // A second delete of the same number returns invalid parameter, because the meeting no
        // longer exists.
        assertEquals(YSXMobileRTCSDKError.SDKERR_INVALID_PARAMETER, service.deleteMeeting(scheduled[0]));
    }

    @Test
    public void joiningReportsConnectingThenInMeetingAndTheHostControlsAudio() throws Exception {
        String token = initialisedSdkAndToken();
        YSXSdk sdk = YSXSdk.getInstance();
        assertEquals(0, login(sdk, token, "YOUR_APP_SECRET").getCode());
        YSXMeetingService meetingService = sdk.getMeetingService();
        // Each status name is appended with a trailing space, which is why the expected string
        // below ends in a space.
        final StringBuilder statuses = new StringBuilder();
        YSXMeetingServiceListener listener = new YSXMeetingServiceListener() {
            @Override
            public void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode) {
                statuses.append(status.name()).append(' ');
            }
        };
        meetingService.addListener(listener);
        final int[] callback = {-1};
        YSXJoinMeetingParams params = new YSXJoinMeetingParams();
        params.meetingNo = "not a number";
        YSXMessageListener messages = new YSXMessageListener() {
            @Override
            public void onCallBack(int errCode, String action) {
                callback[0] = errCode;
            }
        };
        // A meeting number that isn't numeric fails through the message callback with a non-zero
        // code, even with null join options.
        meetingService.joinMeetingWithParams(RuntimeEnvironment.getApplication(), "m0", 0, params, null, messages);
        assertTrue(callback[0] != 0);

        params.meetingNo = "8000000001";
        params.displayName = "张三";
        meetingService.joinMeetingWithParams(RuntimeEnvironment.getApplication(), "m1", 0, params,
                new YSXJoinMeetingOptions(), messages);
        // The join request itself succeeds at once; the status changes are only posted to the main
        // looper.
        assertEquals(0, callback[0]);
        // Until the main looper is idled, no status has been delivered. Idling runs CONNECTING and
        // then INMEETING in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MEETING_STATUS_CONNECTING MEETING_STATUS_INMEETING ", statuses.toString());
        assertEquals("m1", meetingService.getCurrentMeetingID());

        YSXInMeetingService inMeeting = sdk.getInMeetingService();
        // The user who joins with a scheduled meeting number is reported as its host.
        assertTrue(inMeeting.isMeetingHost());
        long me = inMeeting.getMyUserID();
        assertEquals("13800000001@meeting.example", inMeeting.getUserInfoById(me).getEmail());
        assertEquals(YSXInMeetingUserInfo.InMeetingUserRole.USERROLE_HOST, inMeeting.getUserInfoById(me).getInMeetingUserRole());
        // Muting a user id that is not in the meeting, here own id plus 99, is wrong usage and
        // leaves own audio unmuted.
        assertEquals(YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE, inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me + 99));
        assertFalse(inMeeting.getUserInfoById(me).getAudioStatus().isMuted());
        assertEquals(YSXMobileRTCSDKError.SDKERR_SUCCESS, inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me));
        assertTrue(inMeeting.getUserInfoById(me).getAudioStatus().isMuted());

        meetingService.leaveCurrentMeeting(false);
        // Leaving is also posted, so the looper is idled again before the status and meeting id
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(YSXMeetingStatus.MEETING_STATUS_IDLE, meetingService.getMeetingStatus());
        assertEquals(null, meetingService.getCurrentMeetingID());
        // Once the meeting is left, muting even own id is wrong usage again.
        assertEquals(YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE,
                inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me));
        meetingService.removeListener(listener);
    }
}
