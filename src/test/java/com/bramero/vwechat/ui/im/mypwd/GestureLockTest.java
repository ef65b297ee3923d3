package com.bramero.vwechat.ui.im.mypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.AppStart;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.theother.AccountAndSecurityActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** "Gesture password": a drawn pattern is reported dot by dot, saved for the login, then checked. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private static void touch(LocusPassCustom v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void drawnPatternIsReportedSavedAndChecked() {
        LocusPassCustom view = new LocusPassCustom(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        final String[] got = new String[1];
        view.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                got[0] = password;
            }
        });
        // dots are 100 px apart, centred at 50, 150, 250: draw 0 -> 1 -> 4 -> 8, passing 1 twice
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 150, 55);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);
        assertEquals("0,1,4,8", got[0]);

        view.savePassword("13800000000", got[0]);
        assertTrue(view.checkPassword("13800000000", "0,1,4,8"));
        assertFalse(view.checkPassword("13800000000", "0,1,4"));
        assertFalse(view.checkPassword("13900000000", "0,1,4,8"));
    }

    /** Draws through the dots of the pad as laid out on its screen. */
    private static void draw(LocusPassCustom pad, int... dots) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        for (int i = 0; i < dots.length; i++) {
            float x = (pad.getWidth() - 3 * cell) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (pad.getHeight() - 3 * cell) / 2 + cell * (dots[i] / 3 + 0.5f);
            touch(pad, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == dots.length - 1) {
                touch(pad, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    /** 设置 → 账号与安全 → 手势密码: the switch opens the screen that records the pattern twice. */
    @Test
    public void aGesturePasswordIsSetFromTheSettings() {
        GesturesSetActivity settings = Robolectric.buildActivity(GesturesSetActivity.class).setup().get();
        assertEquals("手势密码", ((CheckBox) settings.findViewById(R.id.checkBox1)).getText().toString());
        settings.findViewById(R.id.checkBox1).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPwdActivity.class.getName(), next.getComponent().getClassName());

        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LocusPassCustom pad = (LocusPassCustom) screen.findViewById(R.id.mLocusPassWordView);
        draw(pad, 0, 1, 2, 5);
        screen.findViewById(R.id.btn_function2).performClick();
        draw(pad, 0, 1, 2, 5);
        screen.findViewById(R.id.btn_function2).performClick();

        assertTrue(pad.checkPassword(LoginUtil.getLN(screen), "0,1,2,5"));
        assertTrue(screen.isFinishing());

        // the unlock screen the app shows on return reads its tip above the pad, 忘记手势密码 and 切换账号 under it
        GesturesInActivity unlock = Robolectric.buildActivity(GesturesInActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SeededLogin.above(unlock, R.id.tv_desinfo, R.id.mLocusPassWordView)
                && SeededLogin.above(unlock, R.id.mLocusPassWordView, R.id.tv_function1)
                && SeededLogin.tappable(unlock.findViewById(R.id.tv_function1), "忘记手势密码")
                && SeededLogin.tappable(unlock.findViewById(R.id.tv_function2), "切换账号"));
        // 切换账号 leads to the login; 忘记手势密码 asks, and its 重新登录 leads there too, the pattern cleared
        unlock.findViewById(R.id.tv_function2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        GesturesInActivity again = Robolectric.buildActivity(GesturesInActivity.class).setup().get();
        again.findViewById(R.id.tv_function1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(SeededLogin.shows(ask.getWindow().getDecorView(), "忘记手势密码，需重新登录。"));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pad.checkPassword(LoginUtil.getLN(screen), "0,1,2,5"));
    }

    /** 设置 → 账号与安全 → 账号切换, as it reads for the number logged in. */
    private static CheckBox accountSwitch(String ln) {
        ACache.get(RuntimeEnvironment.getApplication()).put("CURRENT_USER", ln);
        return (CheckBox) Robolectric.buildActivity(AccountAndSecurityActivity.class).setup().get().findViewById(R.id.chk_switch_account);
    }

    /**
     * 账号切换 ticked on one phone by numbers in turn: the third, found inside the first two as they
     * are stored one after the other, is not taken as ticked, and unticking it leaves the others ticked.
     */
    @Test
    public void theAccountSwitchIsTickedOnlyForTheNumbersThatTickedIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String ln : new String[] {"13800000013", "13900000001", "13139000000"}) {
            CheckBox box = accountSwitch(ln);
            assertEquals("账号切换", box.getText().toString());
            assertFalse(ln, box.isChecked());
            box.performClick();
        }
        accountSwitch("13139000000").performClick();
        assertTrue(accountSwitch("13800000013").isChecked() && accountSwitch("13900000001").isChecked()
                && !accountSwitch("13139000000").isChecked());
    }

    /**
     * On a phone where the user logged in and set a gesture password before, a new launch of the app
     * (a new process: this test's application) opens the tabs with the unlock screen over them: a wrong
     * pattern counts down, the right one leaves the tabs, which ask no more.
     */
    @Test
    public void aNewLaunchAsksTheGesturePasswordBeforeTheTabs() throws Exception {
        CompanyServer server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        try {
            SeededLogin.signedIn(server, "13800000001");   // what the earlier process left: the login, the gesture
            LoginUtil.resetPassWord("13800000001", "0,1,2,5");
            ACache.get(RuntimeEnvironment.getApplication()).put("13800000001_Gestures", "true");
            AppStart start = SeededLogin.start(server);
            Activity unlock = start.launch(6);
            HomeTabHostAcitivity home = HomeTabHostAcitivity.currentInstance;   // the tabs, opened before it
            assertTrue(unlock instanceof GesturesInActivity && home != null
                    && home.getApplication() == RuntimeEnvironment.getApplication() && !home.isFinishing());
            LocusPassCustom pad = (LocusPassCustom) unlock.findViewById(R.id.mLocusPassWordView);
            draw(pad, 0, 1, 2);
            assertEquals("密码错误,还可以再输入4次", ((TextView) unlock.findViewById(R.id.tv_desinfo)).getText().toString());
            draw(pad, 0, 1, 2, 5);
            assertTrue(unlock.isFinishing());
            start.cover(home);
            start.backTo(home);
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                assertFalse(GesturesInActivity.class.getName().equals(next.getComponent().getClassName()));
            }
        } finally {
            ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
            AppStart.forgetSettings();
            server.stop();
        }
    }
}
