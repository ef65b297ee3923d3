package com.bramero.vwechat.videomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LocalServer;
import com.bramero.vwechat.videomeeting.activity.FloatingService;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.activity.VideoRingActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.chinamobile.ysx.YSXInMeetingService;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Video meetings from the app's side: the token from the app server (H:13004), the meeting SDK login
 * with it, answering an invitation into the meeting screen, and scheduling a meeting (H:13010).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {
    public static final String KEY = "meeting-session-key";
    private final ACache cache = ACache.create();
    private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<JSONObject>();

    @After
    public void clear() {
        cache.remove("sysUrl");
        cache.remove("aesKey");
    }

    /** The app server (coded AES requests, by "code") and the meeting platform (/c20/...) on 127.0.0.1. */
    private LocalServer servers(final String tokenCode) throws Exception {
        LocalServer server = new LocalServer((path, fields, body) -> {
            if (path.startsWith("/c20/")) {
                return new Object[]{200, path.endsWith("loginByToken")
                        ? "{\"Code\":0,\"Data\":{\"UserId\":\"u9\",\"Email\":\"13800000000@meeting.example\",\"EnterpriseId\":\"e9\",\"Token\":\"T9\"}}"
                        : "{\"Code\":0}"};
            }
            JSONObject params = JSON.parseObject(aes(Cipher.DECRYPT_MODE, fields.get("data")));
            params.put("code", fields.get("code"));
            requests.add(params);
            String reply = "13004".equals(fields.get("code"))
                    ? "{\"response_code\":\"" + tokenCode + "\",\"response_body\":\"{\\\"token\\\":\\\"tk-1\\\"}\"}"
                    : "{\"response_code\":\"0000\",\"response_body\":\"{\\\"meetId\\\":\\\"m-1\\\"}\"}";
            return new Object[]{200, aes(Cipher.ENCRYPT_MODE, reply)};
        });
        cache.put("sysUrl", server.url());
        cache.put("aesKey", KEY);
        RuntimeEnvironment.getApplication().getSharedPreferences("ysx_sdk", Context.MODE_PRIVATE).edit()
                .putString("YSX_SERVER_URL", server.url()).putString("YSX_LOG_HOST", "127.0.0.1").commit();
        return server;
    }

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
        try (LocalServer server = servers("0000")) {
            Object[] token = token();
            assertEquals(true, token[0]);
            assertEquals("tk-1", ((JSONObject) token[1]).getString("token"));
            assertEquals("13004", requests.poll(5, TimeUnit.SECONDS).getString("code"));

            final BlockingQueue<String> login = new LinkedBlockingQueue<String>();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            VideoMeetingUtil.getInstance().setToken("tk-1", host, new VideoMeetingUtil.initListener() {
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
            // VideoMeetingUtil turns the custom meeting screen on when it initialises the SDK; an
            // earlier test class in this JVM may have initialised it already
            YSXSdk.getInstance().getMeetingSettingsHelper().setCustomizedMeetingUIEnabled(true);

            Intent ring = new Intent(RuntimeEnvironment.getApplication(), VideoRingActivity.class)
                    .putExtra("content", "{\"isSendForCreator\":\"0\",\"meetId\":\"m-7\",\"meetingNo\":\"8000000007\",\"topic\":\"周会\"}");
            ActivityController<VideoRingActivity> controller = Robolectric.buildActivity(VideoRingActivity.class, ring).setup();
            VideoRingActivity activity = controller.get();
            activity.findViewById(R.id.ring_answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            Intent meeting = shadowOf(activity).getNextStartedActivity();
            assertNotNull(meeting);
            assertEquals(MyMeeting1Activity.class.getName(), meeting.getComponent().getClassName());

            // the meeting screen: my microphone goes off and on, leaving ends the meeting
            ActivityController<MyMeeting1Activity> screenController = Robolectric.buildActivity(MyMeeting1Activity.class, meeting).setup();
            MyMeeting1Activity screen = screenController.get();
            assertEquals("8000000007", ((TextView) screen.findViewById(R.id.meeting_number)).getText().toString());
            YSXInMeetingService inMeeting = YSXSdk.getInstance().getInMeetingService();
            boolean muted = inMeeting.getInMeetingAudioController().isMyAudioMuted();
            screen.findViewById(R.id.meeting_audio).performClick();
            assertEquals(!muted, inMeeting.getInMeetingAudioController().isMyAudioMuted());

            // leaving the screen during the meeting shows the floating window; its tap brings the screen back
            ShadowSettings.setCanDrawOverlays(true);
            screenController.userLeaving();
            Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(FloatingService.class.getName(), floating.getComponent().getClassName());
            assertEquals(inMeeting.getMyUserID(), floating.getLongExtra("userid", 0));
            Robolectric.buildService(FloatingService.class, floating).create().startCommand(0, 1);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("returnmeeting").putExtra("RETURNTOMEETING", 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MyMeeting1Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            screen.findViewById(R.id.meeting_leave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            assertEquals(YSXMeetingStatus.MEETING_STATUS_IDLE, YSXSdk.getInstance().getMeetingService().getMeetingStatus());
        }
    }

    @Test
    public void aTokenRefusalIsReportedWithTheServerCode() throws Exception {
        try (LocalServer server = servers("-1026")) {
            Object[] token = token();
            assertEquals(false, token[0]);
            assertEquals("-1026", token[1]);
        }
    }

    @Test
    public void reservingChecksTheInputThenSendsTheMeetingToTheServer() throws Exception {
        try (LocalServer server = servers("0000")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReserveActivity.class).putExtra("type", 1);
            VideoReserveActivity activity = Robolectric.buildActivity(VideoReserveActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.reserve_topic)).setText("项目评审");
            ((EditText) activity.findViewById(R.id.reserve_start_time)).setText("2020-01-01 09:00");
            ((EditText) activity.findViewById(R.id.reserve_duration)).setText("45");
            activity.findViewById(R.id.reserve_save).performClick();
            assertEquals("开始时间须晚于当前时间", ShadowToast.getTextOfLatestToast());
            assertEquals(null, requests.poll(300, TimeUnit.MILLISECONDS));

            String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
            ((EditText) activity.findViewById(R.id.reserve_start_time)).setText(start);
            activity.findViewById(R.id.reserve_save).performClick();
            JSONObject sent = requests.poll(10, TimeUnit.SECONDS);
            assertEquals("13010", sent.getString("code"));
            assertEquals("项目评审", sent.getString("topic"));
            assertEquals(start, sent.getString("startTime"));
            assertEquals("45", sent.getString("duration"));
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void aReservedMeetingOpensFilledInAndCanBeDeleted() throws Exception {
        try (LocalServer server = servers("0000")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReserveActivity.class).putExtra("type", 2)
                    .putExtra("MeetingListBean", "{\"Id\":\"m-5\",\"Topic\":\"周例会\",\"StartTime\":\"2030-01-02 10:00\",\"Duration\":30}");
            VideoReserveActivity activity = Robolectric.buildActivity(VideoReserveActivity.class, intent).setup().get();
            assertEquals("周例会", ((EditText) activity.findViewById(R.id.reserve_topic)).getText().toString());
            assertEquals("30", ((EditText) activity.findViewById(R.id.reserve_duration)).getText().toString());
            activity.findViewById(R.id.reserve_delete).performClick();
            JSONObject sent = requests.poll(10, TimeUnit.SECONDS);
            assertEquals("13012", sent.getString("code"));
            assertEquals("m-5", sent.getString("meetId"));
        }
    }

    public static String aes(int mode, String text) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes("UTF-8")), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            cipher.init(mode, spec, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        }
        byte[] in = Base64.getDecoder().decode(text);
        cipher.init(mode, spec, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
