package com.bramero.vwechat.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.DeviceUtil;

import companyserver.CompanyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * A job's beginning: the app started against the stand-in company server (its settings put where
 * the app reads them), and a seeded user logged in with password and captcha as LoginJobTest does
 * it, up to the home tab host.
 */
public final class SeededLogin {

    private SeededLogin() {
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app against the server and logs the seeded user in; returns the home screen. */
    public static HomeTabHostAcitivity logIn(CompanyServer server, String telNum, String password) throws Exception {
        AppStart start = new AppStart(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        ACache.get(RuntimeEnvironment.getApplication()).put("firstInstall", "false");
        LoginActivity login = (LoginActivity) start.launch(4);
        String imei = DeviceUtil.getImei(login);
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
        Intent[] next = new Intent[1];
        await("the home screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, next[0]).setup().get();
    }
}
