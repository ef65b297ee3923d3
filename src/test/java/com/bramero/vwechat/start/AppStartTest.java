/*
 * Runs the app's launch path under Robolectric with no user logged in. It checks that the printed
 * screen headers include the guide and enterprise screens, and that the last activity is the login
 * screen with its name, password and submit views visible.
 */
package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherLeadsAUserWhoIsNotLoggedInToTheLoginScreen() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on every write and encodes UTF-8, and the same charset decodes it
        // below, so the printed screen names compare exactly as written.
        AppStart start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useServer("http://127.0.0.1:9/");
        start.guideSeen();

        Activity last = start.launch(4);

        String screens = printed.toString("UTF-8");
        assertTrue(screens, screens.contains("=== GuideActivity"));
        assertTrue(screens, screens.contains("=== EnterpriseCutscenesActivity"));
        assertTrue(screens, last instanceof LoginActivity);
        assertEquals(View.VISIBLE, last.findViewById(R.id.login_submit).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.user_name).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.user_pwd).getVisibility());
    }
}
