/*
 * Walks from MoreActivity to RemindSetActivity and checks the message reminder switches. With
 * nothing stored they show their defaults. Each click stores "true" or "false" in ACache under a
 * key prefixed by LoginUtil.getLN(). A second RemindSetActivity shows those kept values.
 * CURRENT_USER is put in ACache before any screen is built.
 */
package com.bramero.vwechat.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * More settings → message reminders: the switches are kept per user, and the master switch hides
 * the others.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindSetActivityTest {

    @Test
    public void moreOpensRemindersWhoseSwitchesAreKeptPerUser() {
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        // Set first, so every screen built below sees this user.
        cache.put("CURRENT_USER", "13800000000");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_msg_remind_rl).performClick();
        // Robolectric records the started intent instead of launching it, so only the target class
        // is checked and the reminder screen is built separately below.
        assertEquals(RemindSetActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        RemindSetActivity remind = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
        CheckBox all = (CheckBox) remind.findViewById(R.id.checkBox1);
        CheckBox voice = (CheckBox) remind.findViewById(R.id.checkBox2);
        CheckBox popscreen = (CheckBox) remind.findViewById(R.id.checkBox5);
        // Unset switches: all, voice and vibrate on; pop-up off.
        assertEquals(true, all.isChecked());
        assertEquals(true, voice.isChecked());
        assertEquals(false, popscreen.isChecked());

        voice.performClick();
        popscreen.performClick();
        // Values are kept as strings, one key per switch, each prefixed by the current login's
        // getLN().
        assertEquals("false", cache.getAsString(LoginUtil.getLN() + "_VOICE_REMIND"));
        assertEquals("true", cache.getAsString(LoginUtil.getLN() + "_POPSCREEN_REMIND"));

        all.performClick();
        assertEquals("false", cache.getAsString(LoginUtil.getLN() + "_REMIND_ALL"));
        // Turning the master switch off hides the voice row; the popscreen value stored above is
        // left as it was.
        assertEquals(View.GONE, remind.findViewById(R.id.more_set_voice_remind).getVisibility());
        // the row's own switch goes with it
        assertEquals(false, voice.isShown());

        // A new screen shows what was kept.
        RemindSetActivity again = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
        assertEquals(false, ((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        // The hidden pop-up switch still shows the value kept before the master switch went off.
        assertEquals(true, ((CheckBox) again.findViewById(R.id.checkBox5)).isChecked());
    }
}
