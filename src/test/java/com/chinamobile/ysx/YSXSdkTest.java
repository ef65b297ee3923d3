package com.chinamobile.ysx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bramero.vwechat.util.LocalServer;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.Sign;
import com.chinamobile.ysx.auther.YSXLoginResultListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The meeting SDK wrapper: initialising, logging in over the platform, scheduling and joining. */
@RunWith(RobolectricTestRunner.class)
public class YSXSdkTest {

    private static LoginResult login(YSXSdk sdk, String token) throws Exception {
        final BlockingQueue<LoginResult> results = new LinkedBlockingQueue<LoginResult>();
        sdk.loginByToken(token, "key", "secret", new YSXLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                results.add(loginResult);
            }
        });
        LoginResult result = results.poll(10, TimeUnit.SECONDS);
        // the meeting service login follows the platform's answer on the HTTP thread
        for (int i = 0; i < 100 && result.getCode() == 0 && !sdk.isLoggedIn(); i++) {
            Thread.sleep(50);
        }
        return result;
    }

    private static YSXSdk initialisedSdk(String serverUrl) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ysx_sdk", Context.MODE_PRIVATE).edit()
                .putString("YSX_SERVER_URL", serverUrl).putString("YSX_LOG_HOST", "127.0.0.1").commit();
        final int[] result = {-2};
        YSXSdk sdk = YSXSdk.getInstance();
        sdk.initSDK(app, app, "key", "secret", false, new YSXSdkInitializeListener() {
            @Override
            public void onYSXSdkInitializeResult(int errorCode, int internalErrorCode) {
                result[0] = errorCode;
            }
        });
        assertEquals(0, result[0]);
        assertTrue(sdk.isInitialized());
        return sdk;
    }

    @Test
    public void loginByTokenSignsTheRequestAndLogsInToTheMeetingService() throws Exception {
        final JSONObject[] sent = new JSONObject[1];
        try (LocalServer server = new LocalServer((path, fields, body) -> {
            if (!path.endsWith("/c20/user/loginByToken")) {
                return new Object[]{200, "{\"Code\":0}"};
            }
            sent[0] = new JSONObject(new String(body, "UTF-8"));
            String token = sent[0].getString("Token");
            return new Object[]{200, "bad".equals(token) ? "{\"Code\":1001,\"Message\":\"token expired\"}"
                    : "{\"Code\":0,\"Data\":{\"UserId\":\"u1\",\"Email\":\"13800000000@meeting.example\","
                    + "\"EnterpriseId\":\"e1\",\"Token\":\"T1\",\"IMId\":\"im1\"}}"};
        })) {
            YSXSdk sdk = initialisedSdk(server.url());

            LoginResult ok = login(sdk, "tok");
            assertEquals(0, ok.getCode());
            assertEquals("T1", ok.getSdktoken());
            assertTrue(sdk.isLoggedIn());
            assertEquals("u1", sdk.getYSXuser().getUserId());

            // the platform checks Sign = md5(md5(appKey + "1" + token + timestamp) + secret), lower case
            String inner = Sign.getMD5Str("key1tok" + sent[0].getString("Timestamp")).toLowerCase();
            assertEquals(Sign.getMD5Str(inner + "secret").toLowerCase(), sent[0].getString("Sign"));

            LoginResult refused = login(sdk, "bad");
            assertEquals(1001, refused.getCode());
            assertEquals("token expired", refused.getMessage());
        }
    }

    @Test
    public void scheduledMeetingsAreReportedThroughTheListener() throws Exception {
        try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200,
                "{\"Code\":0,\"Data\":{\"UserId\":\"u2\",\"Email\":\"u2@meeting.example\",\"EnterpriseId\":\"e1\"}}"})) {
            YSXSdk sdk = initialisedSdk(server.url());
            assertEquals(0, login(sdk, "tok").getCode());
            YSXPreMeetingService service = sdk.getPreMeetingService();
            assertNotNull(service);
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
            assertEquals(YSXPreMeetingService.YSXScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC,
                    service.scheduleMeeting(item));
            assertEquals(-1, scheduled[0]);

            item.setMeetingTopic("周例会");
            assertEquals(YSXPreMeetingService.YSXScheduleOrEditMeetingError.SUCCESS, service.scheduleMeeting(item));
            assertTrue(scheduled[0] > 0);
            assertEquals(YSXMobileRTCSDKError.SDKERR_SUCCESS, service.deleteMeeting(scheduled[0]));
            assertEquals(0, deleted[0]);
            assertEquals(YSXMobileRTCSDKError.SDKERR_INVALID_PARAMETER, service.deleteMeeting(scheduled[0]));
        }
    }

    @Test
    public void joiningReportsConnectingThenInMeetingAndTheHostControlsAudio() throws Exception {
        try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200,
                "{\"Code\":0,\"Data\":{\"UserId\":\"u3\",\"Email\":\"u3@meeting.example\",\"EnterpriseId\":\"e1\"}}"})) {
            YSXSdk sdk = initialisedSdk(server.url());
            assertEquals(0, login(sdk, "tok").getCode());
            YSXMeetingService meetingService = sdk.getMeetingService();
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
            meetingService.joinMeetingWithParams(RuntimeEnvironment.getApplication(), "m0", 0, params, null, messages);
            assertTrue(callback[0] != 0);

            params.meetingNo = "8000000001";
            params.displayName = "张三";
            meetingService.joinMeetingWithParams(RuntimeEnvironment.getApplication(), "m1", 0, params,
                    new YSXJoinMeetingOptions(), messages);
            assertEquals(0, callback[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("MEETING_STATUS_CONNECTING MEETING_STATUS_INMEETING ", statuses.toString());
            assertEquals("m1", meetingService.getCurrentMeetingID());

            YSXInMeetingService inMeeting = sdk.getInMeetingService();
            assertTrue(inMeeting.isMeetingHost());
            long me = inMeeting.getMyUserID();
            assertEquals("u3@meeting.example", inMeeting.getUserInfoById(me).getEmail());
            assertEquals(YSXInMeetingUserInfo.InMeetingUserRole.USERROLE_HOST, inMeeting.getUserInfoById(me).getInMeetingUserRole());
            assertEquals(YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE, inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me + 99));
            assertFalse(inMeeting.getUserInfoById(me).getAudioStatus().isMuted());
            assertEquals(YSXMobileRTCSDKError.SDKERR_SUCCESS, inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me));
            assertTrue(inMeeting.getUserInfoById(me).getAudioStatus().isMuted());

            meetingService.leaveCurrentMeeting(false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(YSXMeetingStatus.MEETING_STATUS_IDLE, meetingService.getMeetingStatus());
            assertEquals(null, meetingService.getCurrentMeetingID());
            assertEquals(YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE,
                    inMeeting.getInMeetingAudioController().muteAttendeeAudio(true, me));
            meetingService.removeListener(listener);
        }
    }
}
