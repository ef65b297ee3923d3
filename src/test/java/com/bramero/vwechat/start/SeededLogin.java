package com.bramero.vwechat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXSdk;

import companyserver.CompanyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import us.zoom.sdk.ZoomSDK;

/**
 * A seeded user logged in from the app's start against the stand-in company server, as
 * LoginJobTest does it: launch, the captcha picture's text read from the server's state, 9010.
 */
public final class SeededLogin {

    private SeededLogin() {
    }

    /** The start with the stand-in's settings, for a phone that has seen the guide. */
    public static AppStart start(CompanyServer server) throws Exception {
        AppStart start = new AppStart(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        ACache.get(RuntimeEnvironment.getApplication()).put("firstInstall", "false");
        return start;
    }

    /**
     * The app's state after the number logged in, for tests of one screen: the stand-in's settings,
     * the AES key of a new login on the stand-in, the user and its companies.
     */
    public static void signedIn(CompanyServer server, String telNum) throws Exception {
        start(server);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("aesKey", server.state.newLogin(telNum).aesKey);
        cache.put("CURRENT_USER", telNum);
        LoginUtil.parseEnterpriseInfo(server.state.companyList(telNum));
    }

    /**
     * The meeting SDK and the app's meeting util as a new app process has them: their state is
     * process-wide (the util keeps the first screen that joined, the SDK its start).
     */
    public static void freshMeetingSdk() {
        YSXSdk sdk = YSXSdk.getInstance();
        if (sdk.isInitialized()) {
            sdk.getMeetingService().leaveCurrentMeeting(true);
            shadowOf(Looper.getMainLooper()).idle();
            Object listener = ReflectionHelpers.getField(VideoMeetingUtil.getInstance(), "listener");
            if (listener != null) {
                sdk.getMeetingService().removeListener((YSXMeetingServiceListener) listener);
            }
        }
        ZoomSDK.getInstance().logoutZoom();
        ReflectionHelpers.setField(VideoMeetingUtil.getInstance(), "listener", null);
        ReflectionHelpers.setStaticField(VideoMeetingUtil.class, "Token", "");
        ReflectionHelpers.setField(ZoomSDK.getInstance(), "initialized", false);
    }

    /**
     * Logs the user out, as the settings page does. The session's services (the IM connection) were
     * queued by the tab host and not run by these logins, and a phone ends them with the logout: they
     * are dropped, else the next launch runs them for a user logged out, whom the IM server's refusal
     * then logs out again, opening a login screen in the midst of the next login.
     */
    public static void logOut() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        LoginUtil.logoutQuiet();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (20 s at most). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Whether a file in the app's data folder (cache, files, preferences, databases) holds the text. */
    public static boolean keptOnDisk(String text) throws IOException {
        String wanted = new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        try (java.util.stream.Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getDataDir().toPath())) {
            return files.filter(Files::isRegularFile).anyMatch(file -> {
                try {
                    return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(wanted);
                } catch (IOException gone) {
                    return false;
                }
            });
        }
    }

    /** Waits for the captcha picture, types number, password and the picture's text, and taps login. */
    public static void submit(CompanyServer server, LoginActivity login, String telNum, String password) throws Exception {
        String imei = DeviceUtil.getImei(login);
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
    }

    /** The next screen the activity (or any of the activities, a tab host's) starts. */
    public static Intent nextScreen(Activity... activities) throws Exception {
        Intent[] next = new Intent[1];
        await("the next screen", () -> {
            for (Activity activity : activities) {
                if ((next[0] = shadowOf(activity).getNextStartedActivity()) != null) {
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Launches the app to its login screen, logs the user in and opens the tab host it goes to. */
    static HomeTabHostAcitivity logIn(CompanyServer server, AppStart start, String telNum, String password)
            throws Exception {
        LoginActivity login = (LoginActivity) start.launch(4);
        submit(server, login, telNum, password);
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, nextScreen(login)).setup().get();
    }

    /** Launches the app against the server and logs the seeded user in; returns the home screen. */
    public static HomeTabHostAcitivity logIn(CompanyServer server, String telNum, String password) throws Exception {
        return logIn(server, start(server), telNum, password);
    }

    /** True (and the dialog closed) when an open dialog shows the message. */
    public static boolean dialogShows(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), message)) {
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a person could tap the view: shown, with width and height, and (unless null) reading the word. */
    public static boolean tappable(View view, String word) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && (word == null || shows(view, word));
    }

    /** Whether the first view stands on the screen above the second, and both are shown. */
    public static boolean above(Activity screen, int upper, int lower) {
        View top = screen.findViewById(upper), bottom = screen.findViewById(lower);
        int[] topAt = new int[2], bottomAt = new int[2];
        top.getLocationOnScreen(topAt);
        bottom.getLocationOnScreen(bottomAt);
        return top.isShown() && bottom.isShown() && top.getHeight() > 0 && topAt[1] + top.getHeight() <= bottomAt[1];
    }
}
