/*
 * Starts the camera app with an output file in the .Video folder and a size limit. On its result,
 * the activity hands that file back to the caller only when the file exists and is not empty;
 * otherwise no result is set and the caller receives RESULT_CANCELED.
 */
package com.bramero.vwechat.ui.im.videoRecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bramero.vwechat.Constant;

import java.io.File;

/**
 * Records a video message with the phone's camera app (at most MAX_BYTES) and returns the file as
 * "videoRecorderFile"; cancelled or failed, it returns nothing.
 */
public class VideoRecorderActivity extends Activity {
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    static final long MAX_BYTES = 5L * 1024 * 1024;
    private static final int RECORD = 1;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Constant.filePath() + ".Video/");
        dir.mkdirs();
        file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        capture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_BYTES);
        // A value of 0 asks the camera app for low quality.
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        try {
            startActivityForResult(capture, RECORD);
        } catch (Exception e) {
            // When no app handles video capture, the activity ends at once with no result.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file is checked too, because a camera app may report success without writing to the
        // given path.
        if (requestCode == RECORD && resultCode == RESULT_OK && file.exists() && file.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("videoRecorderFile", file));
        }
        finish();
    }
}
