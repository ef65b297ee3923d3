package com.bramero.vwechat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * A job run from the app's start against the stand-in company server started in-process (port 0):
 * {@link #logIn} launches the app, or opens the login screen again for a colleague on the same phone,
 * and logs a seeded user in with password and captcha as a person does.
 */
public abstract class StandInJob {

    protected CompanyServer server;
    protected AppStart start;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private boolean launched;

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        ACache.get(RuntimeEnvironment.getApplication()).put("firstInstall", "false");
    }

    @After
    public void stopServer() {
        server.stop();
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
    }

    /** The next screen the activity (or its tab host) starts. */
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

    /** Logs the seeded user in (password abc12345) and returns the home screen it opens. */
    protected HomeTabHostAcitivity logIn(String telNum) throws Exception {
        LoginActivity login = launched ? Robolectric.buildActivity(LoginActivity.class).setup().get()
                : (LoginActivity) start.launch(4);
        launched = true;
        String imei = DeviceUtil.getImei(login);
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) login.findViewById(R.id.user_pwd)).setText("abc12345");
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
        Intent home = nextScreen(login);
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, home).setup().get();
    }
}
