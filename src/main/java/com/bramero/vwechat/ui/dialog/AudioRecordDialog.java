/*
 * Hold-to-talk voice recording dialog. Pressing the record button starts an AudioRecorder and a
 * Timer that polls ten times a second, redrawing the level image on the UI thread and ending the
 * clip itself once maxSeconds is reached. Releasing or cancelling the touch goes through
 * finishRecording, which stops the timer, dismisses the dialog and stops the recorder, then
 * deletes a clip shorter than minSeconds or passes its path to the listener when one is set. The
 * maximum length comes from the tag given to show(), and the lifecycle overrides wrap the
 * framework calls with NBS instrumentation hooks.
 */
package com.bramero.vwechat.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.AudioRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * use to record audio
 * Show's parameter : max record time
 */
@NBSInstrumented
public class AudioRecordDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Shared by every instance of the dialog; show() overwrites it from its tag, and
	 * startRecordingSession turns it into a tick limit.
	 */
	static int maxSeconds = 60;
	/**min record time,unit second*/
	static int minSeconds = 1;
	private String filePath = "";
	private String fileDir = "";
	/**listener for result */
	private IRecordLisener listener;
	private AudioRecorder recorder;
	private Button recordButton;
	private View levelBackground;
	private ImageView levelImage;
	private Timer timer;
	/**
	 * Number of 100 ms polls since the press; with ticksPerSecond 10 it measures the clip length
	 * for both the minimum and the maximum check.
	 */
	private int elapsedTicks = 0;
	private int ticksPerSecond = 10;
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		dismiss();
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(AudioRecordDialog.class.getName());
		super.onCreate(savedInstanceState);
		// Translucent, title-less theme so the dialog layout appears over the screen behind it.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		NBSFragmentSession.fragmentOnCreateEnd(AudioRecordDialog.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog", container);
		View view = inflater.inflate(R.layout.webview_audio_dialog, container, false);

		this.levelBackground = view.findViewById(R.id.audio_bg);
		this.levelImage = (ImageView) view.findViewById(R.id.audio_level);
		this.recordButton = (Button) view.findViewById(R.id.audio_record);
		bindTouchListener();

		// A tap on the dialog's root view dismisses it; touches on the record button are consumed
		// in onTouch and do not reach this.
		view.setOnClickListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog");
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int motionEventAction = motionEvent.getAction();

		// Pressing starts a clip and lifting or a cancelled gesture ends it; returning true keeps
		// every touch event of the button here.
		switch (motionEventAction) {
		case MotionEvent.ACTION_DOWN:
			startRecordingSession();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishRecording();
			break;
		}
		return true;
	}

	@Override
	public void show(FragmentManager manager, String url) {
		super.show(manager, url);
		// The views exist only after onCreateView, so these resets take effect when the same
		// dialog is shown again.
		if (null != recordButton) {
			recordButton.setText("按住 说话");
		}
		if (null != levelBackground) {
			levelBackground.setVisibility(View.GONE);
		}
		try {
		    // The tag doubles as the limit in seconds: "30" gives 300 ticks, while a null or
		    // non-numeric tag throws and falls back to 60.
		    maxSeconds = Integer.parseInt(url);
		} catch (Exception e) {
		    maxSeconds = 60;
        }
		
	}
	
	private void bindTouchListener() {
		recordButton.setOnTouchListener(this);
	}

	private void finishRecording() {
		recordButton.setText("按住 说话");
		// Stopping the poller first prevents further volume updates and timed finishes from this
		// session.
		if (null != timer) {
			timer.cancel();
		}
		dismiss();
		recorder.stop();
		// With minSeconds 1 the bar is 10 ticks: a release after about 0.5 s leaves the count near
		// 6 (one poll at the start plus one every 100 ms), so the clip is discarded.
		if (elapsedTicks < minSeconds * ticksPerSecond) {
			// Too short!!!
			showTooShortToast();
			deleteFile(filePath);
		} else if (!recorder.isRecording) {
			// Delivery happens only when the recorder reports it is no longer recording after
			// stop().
			if (null != listener) {
				listener.onSuccess(filePath);
			}
			// The delivered file now belongs to the listener and must not be deleted here.
			filePath = null;
		}
	}

	private void showTooShortToast() {
		// Builds a centred toast from an icon above white 14 sp text on the record background.
		Toast toast = new Toast(getActivity());
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.voice_to_short);
		// 将ImageView加入到Layout中
		ll.addView(iv);

		TextView tv = new TextView(getActivity());
		tv.setText("时间太短   录音失败");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		ll.addView(tv);
		ll.setGravity(Gravity.CENTER);// 设置内容居中
		ll.setBackgroundResource(R.drawable.record_bg);
		toast.setView(ll);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void startRecordingSession() {
        /** 改变 微信录音背景 为 按下 后的背景 */
	    recordButton.setBackgroundResource(R.drawable.fu_press_saypre);
        recordButton.setText("松开 结束");
		this.levelBackground.setVisibility(View.VISIBLE);
		this.levelImage.setImageResource(R.drawable.record_animate_01);

		// In case we already have one for some reason
		if (null != filePath) {
			deleteFile(filePath);
		}
		filePath = fileDir + "_" + System.currentTimeMillis() + ".amr";
		elapsedTicks = 0;
		recorder = new AudioRecorder(getActivity(), filePath);
		// The recorder's reported path replaces the one built above, so later deletion and the
		// listener use the path the recorder holds.
		filePath = recorder.filePath;
		if (!recorder.isRecording) {
			recorder.start(); // 开始录音
		}

		// Start polling the volume level every 100ms
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The post-increment compares the count before this tick: with maxSeconds 60 the
				// 601st run, about 60 s after the press, cancels the task and ends the clip.
				if (elapsedTicks++ >= maxSeconds * ticksPerSecond) {
					// views may only be touched on the UI thread
					cancel();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finishRecording();
						}

					});
				} else if (null != recorder) {
					// Otherwise each tick reads the recorder's level and redraws the meter on the
					// UI thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateVolumeLevel(recorder.getVolumeLevel());
						}

					});
				}

			}
		}, 0, 1000 / ticksPerSecond);

	}
	
	void updateVolumeLevel(double level) {
		// Maps the level to one of 14 frames on widening bands: 300 shows frame 02, 1000 frame 04,
		// anything above 28000 frame 14.
		if (level < 200.0) {
			levelImage.setImageResource(R.drawable.record_animate_01);
		} else if (level > 200.0 && level < 400) {
			levelImage.setImageResource(R.drawable.record_animate_02);
		} else if (level > 400.0 && level < 800) {
			levelImage.setImageResource(R.drawable.record_animate_03);
		} else if (level > 800.0 && level < 1600) {
			levelImage.setImageResource(R.drawable.record_animate_04);
		} else if (level > 1600.0 && level < 3200) {
			levelImage.setImageResource(R.drawable.record_animate_05);
		} else if (level > 3200.0 && level < 5000) {
			levelImage.setImageResource(R.drawable.record_animate_06);
		} else if (level > 5000.0 && level < 7000) {
			levelImage.setImageResource(R.drawable.record_animate_07);
		} else if (level > 7000.0 && level < 10000.0) {
			levelImage.setImageResource(R.drawable.record_animate_08);
		} else if (level > 10000.0 && level < 14000.0) {
			levelImage.setImageResource(R.drawable.record_animate_09);
		} else if (level > 14000.0 && level < 17000.0) {
			levelImage.setImageResource(R.drawable.record_animate_10);
		} else if (level > 17000.0 && level < 20000.0) {
			levelImage.setImageResource(R.drawable.record_animate_11);
		} else if (level > 20000.0 && level < 24000.0) {
			levelImage.setImageResource(R.drawable.record_animate_12);
		} else if (level > 24000.0 && level < 28000.0) {
			levelImage.setImageResource(R.drawable.record_animate_13);
		} else if (level > 28000.0) {
			levelImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * Only an existing file is deleted.
	 */
	protected void deleteFile(String realPath) {
		File file = new File(realPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * These lifecycle overrides report each stage to the NBS instrumentation around the superclass
	 * call and add no behaviour of their own.
	 */
	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(AudioRecordDialog.class.getName(), isVisible());
		super.onPause();
	}

	@Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AudioRecordDialog.class.getName(),"com.bramero.vwechat.ui.dialog.AudioRecordDialog");
    }

    @Override
    public void setUserVisibleHint(boolean NBSIsVisibleToUser) {

        // Reports the visibility change to the instrumentation before the framework records it.
        NBSFragmentSession.setUserVisibleHint(NBSIsVisibleToUser,AudioRecordDialog.class.getName());

        super.setUserVisibleHint(NBSIsVisibleToUser);
    }
}
