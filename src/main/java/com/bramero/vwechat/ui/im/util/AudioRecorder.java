package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.bramero.vwechat.Constant;

import java.io.File;

/**
 * Records a voice message as AMR. A bare file name is placed in the app's ".voice" folder; a
 * path with a folder is used as given. failed is set when the recorder could not be prepared or
 * started; filePath is where the recording goes.
 */
public class AudioRecorder {
    public String filePath;
    public boolean isRecording;
    public boolean failed;
    private MediaRecorder mediaRecorder;

    public AudioRecorder(Context context, String fileName) {
        File file = new File(fileName);
        if (file.getParentFile() == null) {
            file = new File(Constant.filePath() + ".voice/", fileName);
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        filePath = file.getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
        } catch (Exception e) {
            failed = true;
        }
    }

    public void start() {
        if (failed || isRecording) {
            return;
        }
        try {
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            failed = true;
        }
    }

    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            if (isRecording) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            failed = true;
        } finally {
            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /** The loudest level since the last call (0 to 32767), 0 when not recording. */
    public double getAmplitude() {
        if (!isRecording || mediaRecorder == null) {
            return 0;
        }
        try {
            return mediaRecorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
    }

    public double getVolumeLevel() {
        return getAmplitude();
    }
}
