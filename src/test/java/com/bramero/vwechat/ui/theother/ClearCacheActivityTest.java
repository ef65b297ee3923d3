/*
 * Checks ClearCacheActivity against files written before the activity is set up: a 1 MiB picture
 * in the cache dir's img folder and an empty voice file in the .voice folder under
 * Constant.filePath(). The size shown after setup and after the clear click, which files are gone,
 * and that an ACache entry survives are all asserted in one run.
 */
package com.bramero.vwechat.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {

    @Test
    public void showsTheCacheSizeAndEmptiesTheCacheFolders() throws Exception {
        // The controller is built but not yet set up, so the files below exist before the activity
        // first shows a size.
        ActivityController<ClearCacheActivity> controller = Robolectric.buildActivity(ClearCacheActivity.class);
        ClearCacheActivity activity = controller.get();
        File dir = new File(activity.getApplicationContext().getCacheDir(), "img");
        dir.mkdirs();
        File picture = new File(dir, "a.png");
        FileOutputStream out = new FileOutputStream(picture);
        // 1024 × 1024 bytes is exactly 1 MiB, shown as "1.00MB"; the empty voice file adds nothing
        // to that.
        out.write(new byte[1024 * 1024]);
        out.close();
        File voice = new File(Constant.filePath() + ".voice/", "a.amr");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        // A known ACache value, checked after the clear to show it is kept.
        ACache.get(activity.getApplicationContext()).put("sysUrl", "http://127.0.0.1/");

        controller.setup();
        TextView size = (TextView) activity.findViewById(R.id.cache_size_tv);
        assertEquals("1.00MB", size.getText().toString());

        activity.findViewById(R.id.clear_cache_btn).performClick();
        assertFalse(picture.exists());
        assertFalse(voice.exists());
        // The settings ACache keeps there (the login, the server) stay.
        assertEquals("http://127.0.0.1/", ACache.get(activity.getApplicationContext()).getAsString("sysUrl"));
        // The cache folders themselves stay.
        assertTrue(activity.getCacheDir().exists());
        // The same TextView read earlier is updated in place once the clear has run.
        assertEquals("0.00MB", size.getText().toString());
    }
}
