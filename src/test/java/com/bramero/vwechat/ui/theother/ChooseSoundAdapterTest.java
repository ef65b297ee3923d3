package com.bramero.vwechat.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification ringtone list of the message reminders: a tap saves the ring and moves the
 * check mark to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSoundAdapterTest {

    @Test
    public void tappingASoundSavesItAsTheRing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        ChooseSoundAdapter adapter = new ChooseSoundAdapter(activity);
        assertEquals(Constant.SOUND_DEFAULT, VWeChatApplication.getInstance().getNewsInRemindBean().getRing());
        assertNotNull(((Button) adapter.getView(0, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);

        Button second = (Button) adapter.getView(1, null, parent).findViewById(R.id.btn_sound);
        assertEquals(Constant.soundList.get(1), second.getText().toString());
        second.performClick();
        adapter.releasePlayer();

        assertEquals(Constant.ringMap.get(Constant.soundList.get(1)),
                VWeChatApplication.getInstance().getNewsInRemindBean().getRing());
        assertNull(((Button) adapter.getView(0, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);
        assertNotNull(((Button) adapter.getView(1, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);
    }
}
