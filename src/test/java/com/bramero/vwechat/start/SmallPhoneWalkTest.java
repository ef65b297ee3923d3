package com.bramero.vwechat.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from its start as a person does it: the
 * login behind the signature notice, then each tab of the home screen. On each screen every shown control
 * that the code listens on has a size and lies on the screen (or in a list, pager or scroll view that
 * brings it there), and each control the walk taps takes the finger itself, not a view lying over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SmallPhoneWalkTest {

    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void tearDown() {
        AppStart.forgetSettings();
        server.stop();
    }

    @Test
    public void fromTheStartThroughEachTabEveryControlFitsAndTakesATap() throws Exception {
        AppStart start = SeededLogin.start(server);
        LoginActivity login = (LoginActivity) start.launch(4);
        Dialog signature = ShadowDialog.getLatestDialog();
        // its button ends the app (the check stays in force): the walk goes on behind it
        assertFits(signature.getWindow().getDecorView(), "the signature notice");

        String imei = com.bramero.vwechat.util.DeviceUtil.getImei(login);
        SeededLogin.await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        assertFits(login.getWindow().getDecorView(), "the login");
        ((EditText) login.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("abc12345");
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        tap(login.findViewById(R.id.service_checkbox));
        shadowOf(login).clearNextStartedActivities();
        tap(login.findViewById(R.id.login_submit));
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class,
                SeededLogin.nextScreen(login)).setup().get();

        settle();
        closeHelp();

        int[] tabs = {R.id.home_tab_msg, R.id.home_tab_contacts, R.id.home_tab_work};
        for (int tab : tabs) {
            tap(home.findViewById(tab));
            settle();
            closeHelp();
            assertTrue(home.findViewById(tab).isSelected());
            assertFits(home.getWindow().getDecorView(), home.getResources().getResourceEntryName(tab));
        }
    }

    /** Closes the work bench's help, one dialog over the whole screen page after page, by each page's close word. */
    private static void closeHelp() {
        Dialog help = ShadowDialog.getLatestDialog();
        for (int page = 0; help != null && help.isShowing() && help.findViewById(R.id.close) != null; page++) {
            assertTrue("the help does not close", page < 2);
            assertFits(help.getWindow().getDecorView(), "the help");
            tap(help.findViewById(R.id.close));
        }
    }

    /** Runs the main looper a while with its clock going, as the tabs load their lists from the server. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the control as a finger does: down and up at its middle, through the root of its window. */
    private static void tap(View control) {
        assertTrue(control + " is not shown with a size", SeededLogin.tappable(control, null));
        View root = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        assertTrue(control + " is off the screen", x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        assertTrue(control + " does not take the finger: something lies over it", control.isPressed());
        MotionEvent up = MotionEvent.obtain(now, now + ViewConfiguration.getTapTimeout() + 20, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        down.recycle();
        up.recycle();
    }

    /** Each shown control that the screen listens on has a size and lies on the screen, or scrolls there. */
    private static void assertFits(View view, String screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners()) {
            String control = screen + ": " + name(view);
            assertTrue(control + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            if (!scrolls(view)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                View root = view.getRootView();
                assertTrue(control + " is off the screen", at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertFits(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    /** Whether the view stands in a list, a pager or a scroll view, which brings it onto the screen. */
    private static boolean scrolls(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView || parent instanceof ScrollView || parent instanceof HorizontalScrollView
                    || parent instanceof android.support.v4.view.ViewPager
                    || parent instanceof android.support.v7.widget.RecyclerView) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
