package com.bramero.vwechat.start;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * A job run from the app's start against the stand-in company server started in-process (port 0):
 * {@link #logIn} launches the app, or opens the login screen again for a colleague on the same phone,
 * and logs a seeded user in with password and captcha as a person does.
 */
public abstract class StandInJob {

    protected CompanyServer server;
    protected AppStart start;
    private boolean launched;

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = SeededLogin.start(server);
    }

    @After
    public void stopServer() {
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        SeededLogin.await(what, done);
    }

    /** The next screen the activity (or its tab host) starts. */
    public static Intent nextScreen(Activity... activities) throws Exception {
        return SeededLogin.nextScreen(activities);
    }

    /** Logs the seeded user in (password abc12345) and returns the home screen it opens. */
    protected HomeTabHostAcitivity logIn(String telNum) throws Exception {
        LoginActivity login = launched ? Robolectric.buildActivity(LoginActivity.class).setup().get()
                : (LoginActivity) start.launch(4);
        launched = true;
        SeededLogin.submit(server, login, telNum, "abc12345");
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, nextScreen(login)).setup().get();
    }

    /** Runs the services the login started, as the phone's system does, until the IM connection has logged in. */
    protected void connectIm() throws Exception {
        start.await("the IM login", 20, () -> ChatConnection.getInstance().isConnected()
                && VWeChatApplication.getInstance().getLoginState() == 1);
    }
}
