/*
 * Checks the process-wide activity stack. Three Robolectric activities are pushed in order.
 * finishAllButFirst must then finish every one except the earliest pushed, and finishAllActivities
 * must afterwards finish that one too.
 */
package com.bramero.vwechat.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    @Test
    public void finishAllButFirstKeepsTheFirstScreenAndFinishAllClosesEveryScreen() {
        // Empties the stack first, so that screens left by an earlier test in the same run cannot
        // take the place of the first entry.
        ActivityManager.finishAllActivities();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.addActivity(home);
        ActivityManager.addActivity(detail);
        ActivityManager.addActivity(picker);

        // Only the earliest added activity survives this call, whatever the number of later ones.
        ActivityManager.finishAllButFirst();
        assertFalse(home.isFinishing());
        assertTrue(detail.isFinishing());
        assertTrue(picker.isFinishing());

        ActivityManager.finishAllActivities();
        assertTrue(home.isFinishing());
    }
}
