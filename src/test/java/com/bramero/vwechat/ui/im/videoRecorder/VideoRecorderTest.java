/*
 * Runs VideoRecorderActivity under Robolectric: setup starts the system video capture for a
 * result, and the result that comes back decides what the activity returns to its own caller.
 */
package com.bramero.vwechat.ui.im.videoRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** "Send a video": the recorder hands the recorded file back, capped at 5 MB; a cancel gives nothing. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void recordedFileComesBackAndACancelReturnsNothing() throws Exception {
        VideoRecorderActivity activity = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The size limit is 5 × 1024 × 1024 = 5,242,880 bytes.
        assertEquals(5L * 1024 * 1024, capture.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        // The file the camera is told to write; the test puts three bytes there so it exists when
        // the OK result arrives.
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream fos = new FileOutputStream(out);
        fos.write(new byte[]{1, 2, 3});
        fos.close();
        // The data intent is null, so the file handed back can only come from the output the
        // activity chose itself.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(out, shadow.getResultIntent().getSerializableExtra("videoRecorderFile"));

        VideoRecorderActivity cancelled = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        ShadowActivity s2 = shadowOf(cancelled);
        s2.receiveResult(s2.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // On a cancel the activity sets no result intent at all.
        assertNull(s2.getResultIntent());
    }
}
