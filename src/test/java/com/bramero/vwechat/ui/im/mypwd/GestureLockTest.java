package com.bramero.vwechat.ui.im.mypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
