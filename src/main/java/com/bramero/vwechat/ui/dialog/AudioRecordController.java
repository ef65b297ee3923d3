/*
 * Records voice clips into files named by a caller-set prefix and a millisecond timestamp, and
 * trims the clip folder when it grows too large. startRecording drops any clip still running,
 * starts a new AudioRecorder and then checks the cache. startTimedRecording adds a Timer that
 * stops the clip after a number of seconds and hands its path to the listener. stopRecording is
 * the single exit: it cancels that timer, stops the recorder and returns its path, so a manual
 * stop or a new start prevents the timed callback.
 */
package com.bramero.vwechat.ui.dialog;

import android.content.Context;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.util.AudioRecorder;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordController {
    private AudioRecorder recorder;
    private Timer timer;
    /**
     * Same pattern as the parser in cleanOldRecords, so the timestamp written into each name can
     * be read back to judge its age.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
    private String filePrefix;
    /**
     * Separates prefix from timestamp; cleanup treats the text after the last occurrence as the
     * timestamp.
     */
    private String separator = "&_#_&";
    private IRecordLisener recordListener;
    private String voiceDir = "h5voice/";
    /**
     * Cache threshold in bytes (16 MiB); below it no file is removed.
     */
    private int cacheLimit = 16777216;

    /**
     * 清除旧的录音记录，默认2天
     */
    private void cleanOldRecords() {
        final File voiceFolder = new File(Constant.filePath() + ".voice/" + voiceDir);
        if (!voiceFolder.exists()) {
            return;
        }
        // a directory's own length says nothing about its content, so add up the files
        long folderSize = 0;
        File[] voiceFiles = voiceFolder.listFiles();
        if (voiceFiles != null) {
            for (File voiceFile : voiceFiles) {
                folderSize += voiceFile.length();
            }
        }
        if (folderSize < cacheLimit) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
                // Moves the cutoff two days back from now; files stamped before it are deleted.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 2);
                for (File file : voiceFolder.listFiles()) {
                    // For a name ending in separator + timestamp + ".amr", the last piece minus
                    // ".amr" is exactly the stamp; a path without the separator stays whole and
                    // fails to parse.
                    String[] fileNameSplit = file.getAbsolutePath().split(separator);
                    String pureFileName = fileNameSplit[fileNameSplit.length - 1].replace(".amr", "");
                    Date timestamp = null;
                    try {
                        timestamp = parseFormat.parse(pureFileName);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Unparseable names are deleted along with old ones.
                    if (timestamp == null || timestamp.before(calendar.getTime())) {
                        file.delete();
                    }
                }
            }
        }).start();

    }

    /**
     * start recording voice
     */
    public void startRecording(Context context) {
        if (recorder != null) {
            // A clip still running is abandoned: stopping also cancels any pending timed stop, and
            // its file is removed.
            String recordPath = stopRecording();
            if (recordPath != null) {
                FileUtils.deleteQuietly(new File(recordPath));
            }
        }
        String filePath = voiceDir + filePrefix + separator + dateFormat.format(new Date()) + ".amr";
        recorder = new AudioRecorder(context, filePath);
        if (!recorder.isRecording) {
            recorder.start();
        }
        // The size check runs on each start on the caller's thread; only the deletion moves to a
        // separate thread.
        cleanOldRecords();
    }

    /**
     * start voice record with certain seconds
     */
    public void startTimedRecording(final Context context, int duration) {
        startRecording(context);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the listener is called off the UI thread.
                String recordPath = stopRecording();
                if (recordListener != null) recordListener.onSuccess(recordPath);
            }
        }, duration * 1000);
    }

    /**
     * stop recording
     */
    public String stopRecording() {
        if (recorder == null) {
            return null;
        }
        if (timer != null) {
            // Cancelling here lets a manual stop keep the timed task from firing and reporting the
            // clip.
            timer.cancel();
            timer = null;
        }

        String recordFilePath = recorder.filePath;
        recorder.stop();
        // Clearing the recorder makes a second call return null and lets startRecording skip its
        // cleanup.
        recorder = null;
        return recordFilePath;
    }

    /**
     * used as the record's prefix
     *
     * @param filePrefix file prefix
     */
    public void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    /**
     * set listener
     *
     * @param listener record listener
     */
    public void setRecordListener(IRecordLisener listener) {
        this.recordListener = listener;
    }
}
