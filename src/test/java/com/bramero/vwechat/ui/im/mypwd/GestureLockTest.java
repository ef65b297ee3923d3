package com.bramero.vwechat.ui.im.mypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        unlock.findViewById(R.id.tv_function1).performClick();
        assertTrue(SeededLogin.dialogShows("忘记手势密码，需重新登录。"));
    }
}
