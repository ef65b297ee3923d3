/*
 * Full-screen dialog that records an MP4 clip while the user holds down the record view, over a
 * camera preview on a SurfaceView. The surface callbacks drive the camera: creation opens camera
 * id 0, a size change starts the preview, and destruction releases it. A press inside the record
 * view builds a MediaRecorder on the unlocked camera and starts a countdown timer. Lifting the
 * finger, or the timer filling the bar, stops recording and shows the cancel and confirm buttons.
 * Confirm hands the last output path to the listener, while cancel and back delete that file; the
 * camera, recorder, timer and outputPath fields are shared by all these paths.
 */
package com.bramero.vwechat.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class VideoRecordDialog extends DialogFragment implements View.OnClickListener, SurfaceHolder.Callback,
        View.OnTouchListener {
    private View backButton;
    private View cameraButton;
    private ProgressBar countdownBar;
    private View cancelButton;
    private View recordingView;
    private View configButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Maximum clip length in seconds; with ticksPerSecond it sets the progress bar maximum, 10 ×
     * 60 = 600 ticks.
     */
    private int durationSeconds = 60;
    private Timer timer;
    /**
     * Timer ticks per second; the timer period is 1000 / ticksPerSecond milliseconds, so 10 gives
     * a 100 ms tick.
     */
    private int ticksPerSecond = 10;
    private MediaRecorder mediaRecorder;
    /**
     * Currently open camera; null before the surface is created, after release, or when attaching
     * the preview surface failed.
     */
    private Camera camera;
    /**
     * Info for the open camera, refreshed by openCamera; switchCamera compares its facing value to
     * find a camera facing the other way.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Start of every output file name, followed by an underscore and the current time in
     * milliseconds.
     */
    private String filePrefix = "10000000000";

    private IRecordLisener recordListener;

    /**
     * Path stored by the last createOutputPath call; confirm reports it to the listener, and
     * cancel and back delete the file at it.
     */
    private String outputPath;

    /**
     * Swaps the record view for the cancel and confirm buttons once a clip has been taken.
     */
    private void showConfirmButtons() {
        cancelButton.setVisibility(View.VISIBLE);
        configButton.setVisibility(View.VISIBLE);
        recordingView.setVisibility(View.INVISIBLE);
    }

    /**
     * The preview callback is cleared and the preview stopped before release, and the field is
     * nulled so a second call does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops and releases the recorder, then relocks the camera so the app regains control of it
     * from MediaRecorder. If stop throws IllegalStateException, for example on a recorder that
     * never started, the same reset, release and relock run without stop, so the field is still
     * cleared.
     */
    private void releaseRecorder() {
        if (mediaRecorder == null)
            return;
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            camera.lock();
            mediaRecorder = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            mediaRecorder.release();
            camera.lock();
            mediaRecorder = null;
        }
    }

    // The progress bar advances ticksPerSecond times a second; recording stops when it is full.
    private void startCountdown() {
        // With the defaults the maximum is 10 × 60 = 600, so the bar fills after 60 seconds of
        // holding.
        countdownBar.setMax(ticksPerSecond * durationSeconds);
        countdownBar.setProgress(0);
        timer = new Timer();
        // The task runs on the Timer's own thread, first with no delay, so the stop work below is
        // posted to the UI thread before it touches the recorder and views.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                countdownBar.setProgress(countdownBar.getProgress() + 1);
                if (countdownBar.getProgress() >= countdownBar.getMax()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The timer is cancelled first so no further ticks run once the bar is
                            // full; the UI then ends up as it does after a finger lift inside the
                            // view.
                            cancelTimer();
                            stopRecording();
                            cameraButton.setVisibility(View.VISIBLE);
                            showConfirmButtons();
                        }
                    });
                }
            }
        }, 0, 1000 / ticksPerSecond);
    }

    /**
     * Any leftover recorder is released first. The camera must be unlocked before setCamera so
     * MediaRecorder can use it, and sources, format, encoders, size, preview surface and output
     * file are set before prepare and start, as MediaRecorder requires. On any failure the
     * recorder is reset, released and set to null and the camera relocked; onTouch checks that
     * null to skip the countdown.
     */
    private void startRecording() {
        if (mediaRecorder != null)
            releaseRecorder();
        mediaRecorder = new MediaRecorder();
        // Stores a fixed 90 degree rotation hint in the file, whichever camera or screen
        // orientation is in use.
        mediaRecorder.setOrientationHint(90);
        camera.unlock();
        mediaRecorder.setCamera(camera);
        try {
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // createOutputPath also stores the new path in outputPath, which confirm, cancel and
            // back use afterwards.
            mediaRecorder.setOutputFile(createOutputPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.reset();
            mediaRecorder.release();
            camera.lock();
            mediaRecorder = null;
        }
    }

    /**
     * Cancels the scheduled ticks; the Timer reference is kept, and startCountdown replaces it
     * with a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Same teardown as releaseRecorder, but the camera lock is null-checked and any exception is
     * caught. MediaRecorder.stop can throw a RuntimeException when no data was captured, such as
     * after a very short press, and the catch still leaves mediaRecorder null.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                if (camera != null)
                    camera.lock();
                mediaRecorder = null;
            } catch (Exception e) {
                mediaRecorder.reset();
                mediaRecorder.release();
                if (camera != null)
                    camera.lock();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Restores the record view and hides the confirm buttons after dismissing, so a later show
     * starts in the ready-to-record state.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        resetUi();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.video_cancle :
                if (outputPath != null)
                    FileUtils.deleteQuietly(new File(outputPath));
                resetUi();
                break;
            case R.id.video_config :
                dismiss();
                if (recordListener != null)
                    recordListener.onSuccess(outputPath);
                break;
            case R.id.video_back :
                dismiss();
                if (outputPath != null)
                    FileUtils.deleteQuietly(new File(outputPath));
                break;
            case R.id.video_camera :
                switchCamera();
                break;
            default :
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls from the instrumentation agent wrap this and the other lifecycle methods
        // around the superclass calls.
        NBSTraceEngine.startTracingInFragment(VideoRecordDialog.class.getName());
        super.onCreate(savedInstanceState);
        // Uses a translucent theme without a title bar for the dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        NBSFragmentSession.fragmentOnCreateEnd(VideoRecordDialog.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog", container);
        // Every control is looked up here; bindListeners then wires them and registers the surface
        // callback that opens the camera.
        View view = inflater.inflate(R.layout.h5_video_record_dialog, container, false);
        surfaceView = (SurfaceView) view.findViewById(R.id.video_surface);
        surfaceHolder = surfaceView.getHolder();
        backButton = view.findViewById(R.id.video_back);
        cameraButton = view.findViewById(R.id.video_camera);
        countdownBar = (ProgressBar) view.findViewById(R.id.video_countdown);
        cancelButton = view.findViewById(R.id.video_cancle);
        recordingView = view.findViewById(R.id.video_recording);
        configButton = view.findViewById(R.id.video_config);
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog");
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                if (!isTouchInside(event, v)) {
                    return false;
                }
                startRecording();
                if (mediaRecorder == null) {
                    return false;
                }
                startCountdown();
                // The camera switch button is hidden while recording.
                cameraButton.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                cameraButton.setVisibility(View.VISIBLE);
                cancelTimer();
                stopRecording();
                // Releasing inside the view shows cancel and confirm; releasing outside only
                // empties the bar, leaving the record view ready for another press.
                if (isTouchInside(event, v)) {
                    showConfirmButtons();
                } else {
                    countdownBar.setProgress(0);
                }
                break;
            case MotionEvent.ACTION_MOVE :
            default :
                break;
        }
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Receives the output path when the user confirms; if it is left null, confirm only dismisses.
     */
    public void setRecordListener(IRecordLisener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera id 0 is opened each time the surface is created.
        openCamera(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released when the surface goes away and is reopened on the next
        // surfaceCreated.
        releaseCamera();
    }

    /**
     * Opens the first camera id whose facing differs from the current cameraInfo and starts its
     * preview; with one camera, or all cameras facing the same way, nothing changes. Example: with
     * the back camera at id 0 open and a front camera at id 1, id 0 is skipped and id 1 opened.
     */
    private void switchCamera() {
        // Without the view (cameraButton null), falls back to opening camera id 0.
        if (cameraButton == null) {
            openCamera(0);
            return;
        }
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int cameraId = 0; cameraId < numberOfCameras; ++cameraId) {
                Camera.getCameraInfo(cameraId, info);
                if (info.facing != cameraInfo.facing) {
                    openCamera(cameraId);
                    startPreview();
                    break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void startPreview() {
        if (camera != null) {
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    camera.setDisplayOrientation(90);
                } else {
                    camera.setDisplayOrientation(0);
                }
                if (Build.VERSION.SDK_INT >= 14)
                    parameters.setRecordingHint(true);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The record view takes a touch listener rather than a click listener because recording
     * follows press and release.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordingView.setOnTouchListener(this);
        configButton.setOnClickListener(this);
        surfaceHolder.addCallback(this);
    }

    /**
     * Returns the layout to the ready-to-record state: cancel and confirm hidden, bar emptied,
     * record view shown. The null checks let dismiss call it before the view has been created.
     */
    private void resetUi() {
        if (configButton != null)
            cancelButton.setVisibility(View.GONE);
        if (configButton != null) {
            configButton.setVisibility(View.GONE);
        }
        if (countdownBar != null) {
            countdownBar.setProgress(0);
        }
        if (recordingView != null)
            recordingView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the folder Constant.filePath() plus Video, creating it if needed, then the name
     * filePrefix_millis.mp4, and stores and returns that path. Example: at currentTimeMillis 1234
     * the name is 10000000000_1234.mp4. Returns null when the folder cannot be created or an
     * exception is thrown.
     */
    public String createOutputPath() {
        File outFile;
        // Cleared first so that a failed call leaves null rather than the previous clip's path.
        outputPath = null;
        try {
            String resPath = "";
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                resPath = Environment.getExternalStorageDirectory() + File.separator;
            }
            if (resPath != null) {
                outFile = new File(Constant.filePath() + "Video");
                if (!outFile.exists()) {
                    if (!outFile.mkdirs()) {
                        return null;
                    }
                }
                outputPath = outFile.getAbsolutePath() + "/" + filePrefix + "_"
                        + System.currentTimeMillis() + ".mp4";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputPath;
    }

    /**
     * The event's coordinates are relative to the view, so the bounds are 0 to width and 0 to
     * height, and points exactly on the edge count as inside.
     */
    private boolean isTouchInside(MotionEvent event, View v) {
        double x = event.getX();
        double y = event.getY();
        double x_out = v.getWidth();
        double y_out = v.getHeight();
        if ((x < 0) || (y < 0) || (x > x_out) || (y > y_out)) {
            return false;
        }
        return true;
    }

    /**
     * Releases any open camera, opens the given camera id, copies its info into cameraInfo and
     * attaches the preview surface. If attaching fails, the camera is released and left null, so
     * startPreview skips it. The parameter is used as a camera id.
     */
    private void openCamera(int cameraDirection) {
        if (camera != null) {
            releaseCamera();
        }
        camera = Camera.open(cameraDirection);
        Camera.getCameraInfo(cameraDirection, cameraInfo);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception exception) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VideoRecordDialog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VideoRecordDialog.class.getName(),
                isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VideoRecordDialog.class.getName(),
                "com.bramero.vwechat.ui.dialog.VideoRecordDialog");
    }
}
