/*
 * Checks ChooseSoundAdapter by asking it for row views directly, with a bare ListView as parent
 * and no list on screen. A click on a row's button changes the ring held by the application's
 * NewsInRemindBean and moves the check mark, a right-hand compound drawable on the row's button.
 * Each click is followed by releasePlayer. The silent test also reads the chosen ring as a content
 * Uri and checks every byte after the WAVE header.
 */
package com.bramero.vwechat.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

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
        // Precondition: before any tap the stored ring is the default, so row 0 carries the mark.
        assertEquals(Constant.SOUND_DEFAULT, VWeChatApplication.getInstance().getNewsInRemindBean().getRing());
        // getCompoundDrawables returns left, top, right, bottom; index 2 is the right drawable,
        // whose presence marks the chosen row.
        assertNotNull(((Button) adapter.getView(0, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);

        // Each getView call passes a null convertView, so a new row is built and its state comes
        // from the adapter, not from a reused view.
        Button second = (Button) adapter.getView(1, null, parent).findViewById(R.id.btn_sound);
        assertEquals(Constant.soundList.get(1), second.getText().toString());
        second.performClick();
        adapter.releasePlayer();

        // The stored ring is the value ringMap gives for the row's display name, not the name
        // itself.
        assertEquals(Constant.ringMap.get(Constant.soundList.get(1)),
                VWeChatApplication.getInstance().getNewsInRemindBean().getRing());
        // Fresh rows after the tap: the mark has left row 0 and now sits on row 1.
        assertNull(((Button) adapter.getView(0, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);
        assertNotNull(((Button) adapter.getView(1, null, parent).findViewById(R.id.btn_sound)).getCompoundDrawables()[2]);
    }

    /** "静音提示" chosen, the ring a message's notification takes (a Uri unless "default") is a silence. */
    @Test
    public void theSilentRingGivesNoSound() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        ChooseSoundAdapter adapter = new ChooseSoundAdapter(activity);
        // The row is found by its name in soundList; the row index follows the list order.
        adapter.getView(Constant.soundList.indexOf("静音提示"), null, parent).findViewById(R.id.btn_sound).performClick();
        adapter.releasePlayer();
        String ring = VWeChatApplication.getInstance().getNewsInRemindBean().getRing();
        // the ring stays shared: back to the default for the other tests
        adapter.getView(0, null, parent).findViewById(R.id.btn_sound).performClick();
        adapter.releasePlayer();

        // The silent ring is neither default-prefixed nor the system default notification Uri, so
        // it must name a sound of its own.
        assertFalse(ring.startsWith(Constant.SOUND_DEFAULT));
        assertNotEquals(Settings.System.DEFAULT_NOTIFICATION_URI, Uri.parse(ring));
        // The ring string is opened as a content Uri through the activity's ContentResolver; a
        // ring that isn't openable fails here.
        InputStream sound = activity.getContentResolver().openInputStream(Uri.parse(ring));
        sound.skip(44);  // the WAVE header; 8-bit samples follow, 0x80 being silence
        int samples = 0;
        // Each byte read up to end of stream (-1) must equal 0x80; samples is counted in the
        // update step, once per checked byte.
        for (int b = sound.read(); b >= 0; b = sound.read(), samples++) {
            assertEquals(0x80, b);
        }
        sound.close();
        // Without this an empty sound, with no bytes after the header, would pass the loop.
        assertTrue(samples > 0);
    }
}
