/*
 * Shows one video message's preview picture and, when the video is not stored locally, downloads
 * it while a progress pie tracks the transfer. onCreate fetches the MessageManager for
 * MsgDetailActivity or an unnamed caller, then initView binds the views before loadVideoInfo loads
 * the message and chooses between showing and downloading. downloadVideo runs on a worker thread
 * and reports to the UI thread through handler with what codes 1 (progress), 2 (done, carrying the
 * saved path) and 4 (error). When the download completes, the message content is replaced with the
 * saved path and stored through updateMessage. Each finish call in this class first sets result
 * code 19999.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;

@NBSInstrumented
public class IMShowVideoActivity extends BaseActivity {

	private ImageView videoView;
	private ProgressPieView progressView;
	ImageView picView;
	ACache mCache;
	ChatEntity currentEntity;
	/**
	 * Built from reserve2 only when reserve1 equals "200"; otherwise it stays empty.
	 */
	String videoUrl = "";
	Object messageManagerRef;
	String activityName = "";
	/**
	 * The last whole percentage written by the download thread, read by handler case 1 on the UI
	 * thread.
	 */
	private int progress = 0;
	
	private void downloadVideo(final String videoUrl) {
		new Thread(new Runnable() {

			// State local to one download. lastProgress holds the percentage at the last UI
			// update.
			private float currentProgress = 0;
			private float lastProgress = 0;

			@Override
			public void run() {
				String name = "";
				if (videoUrl != null && videoUrl.length() != 0) {
					// The file name is the text after the last slash, so ".../v/abc.mp4" gives
					// "abc.mp4". With no slash, the whole URL is used.
					name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
				}
				Download.DownloadCallback callback = new Download.DownloadCallback() {
					@Override
					public void onProgress(long current, long total) {
						// The 1f factor forces float division. For example, 300 of 1200 bytes
						// gives 25.0 rather than an integer 0.
						currentProgress = (float) ((1f * current / total) * 100);
						// 进度每增加超过5%才刷新一次
						if (currentProgress - lastProgress > 5) {
							lastProgress = currentProgress;
							// The percentage is truncated to a whole number, so 37.8 becomes 37.
							// Because the check above is strictly greater than 5, a step of
							// exactly 5 points sends nothing.
							progress = (int) currentProgress;
							handler.sendMessage(handler.obtainMessage(1,
									progress));
						}
					}

					@Override
					public void onComplete(String msg) {
						// Code 2 carries the callback's message string, which handler stores as
						// the entity's new content.
						Message message = new Message();
						message.what = 2;
						message.obj = msg;
						handler.sendMessage(message);
					}

					@Override
					public void onError(int errorCode, String msg) {
						Log.e("IMShowVideoActivity", msg + "文件下载及保存时出现异常！");
						// Code 4 only shows a toast, and the progress pie stays on screen.
						handler.sendEmptyMessage(4);
					}
				};
				// Saves into the .Video folder under Constant.filePath(), the same folder
				// loadVideoInfo checks for an existing copy.
				Download.getInstance().download(videoUrl,
						Constant.filePath() + ".Video/", name, callback);
			}
		}).start();
	}

	private void loadVideoInfo() {
		String stringExtra = getIntent().getStringExtra("choice_info");
		if (stringExtra == null || "".equals(stringExtra)) {
			setResult(19999, new Intent());
			finish();
			return;
		}

		String[] split = stringExtra.split("#");
		// The entity is loaded only for MsgDetailActivity or an unnamed caller. In any other case
		// currentEntity stays null and the screen closes just below.
		if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			currentEntity = ((MessageManager) messageManagerRef).getOneDetailInfo(split[0], split[1], new Integer(split[2]));
		}
		if (currentEntity == null) {
			setResult(19999, new Intent());
			finish();
			return;
		}
		if (StringUtils.isNotEmpty(currentEntity.getReserve2())
				&& currentEntity.getReserve1().equals("200")) {
			videoUrl = URLConnect.createNewFileUrl(currentEntity.getReserve2());
		}

		// audioInfo is decoded as Base64 image data for the preview picture. Decode or bitmap
		// errors are swallowed, so bad data leaves the picture unset.
		String audioInfo = currentEntity.getAudioInfo();
		try {
			byte[] decode = Base64.decode(audioInfo, Base64.NO_WRAP);
			if (decode != null && decode.length != 0) {
				picView.setImageBitmap(ImageUtils.getBitmap(decode, 0,
						Constant.ImageValue.defaultValue()));
			}
		} catch (Exception e) {

		}

		// The local copy is looked up by the content's file name inside the .Video folder. For
		// example, content "/a/b/x.mp4" checks ".Video/x.mp4" under filePath().
		String str = Constant.filePath() + ".Video/";
		File file = new File(currentEntity.getContent());
		String path = str + file.getName();
		// Content "temp" forces a download even when a file of that name exists.
		if (currentEntity.getContent().equals("temp")
				|| !new File(path).exists()) {
			// While the download runs, the pie is shown and videoView is hidden; handler case 2
			// swaps them back.
			progressView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			downloadVideo(videoUrl);
		} else {
			progressView.setVisibility(View.GONE);
		}
	}

	private LinearLayout editButton;

	private void initView() {
		videoView = (ImageView) findViewById(R.id.iv_video);
		progressView = (ProgressPieView) findViewById(R.id.progressPieView);
		// The pie shows percentage text while progress changes and switches to its image once
		// progress is complete.
		progressView
				.setOnProgressListener(new ProgressPieView.OnProgressListener() {
					@Override
					public void onProgressChanged(int value, int maxVal) {
						if (!progressView.isTextShowing()) {
							progressView.setShowText(true);
							progressView.setShowImage(false);
						}
					}

					@Override
					public void onProgressCompleted() {
						if (!progressView.isImageShowing()) {
							progressView.setShowImage(true);
						}
						progressView.setShowText(false);
					}
				});

		picView = (ImageView) findViewById(R.id.ll_vedio_pic);
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Passes the entity's current content to an external player as a video URI. After
				// a download, this is the string handed to onComplete.
				intent.setDataAndType(Uri.parse(currentEntity.getContent()),
						"video/*");
				try {
					startActivity(intent);
				} catch (Exception e) {
					showToast("播放失败");
					e.printStackTrace();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				setResult(19999, new Intent());
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages run on
	 * the main looper and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressView.setProgress(progress);
				break;
			// 视频下载完成
			case 2:
				if (currentEntity != null) {
					currentEntity.setContent(msg.obj.toString());
					updateMessage();
				}

				// The preview is decoded again here, exactly as in loadVideoInfo.
				String audioInfo = currentEntity.getAudioInfo();
				try {
					byte[] decode = Base64.decode(audioInfo, Base64.NO_WRAP);
					if (decode != null && decode.length != 0) {
						picView.setImageBitmap(ImageUtils.getBitmap(decode, 0,
								Constant.ImageValue.defaultValue()));
					}
				} catch (Exception e) {

				}
				progressView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				break;
			case 4:
				Toast.makeText(IMShowVideoActivity.this, "视频下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the same condition that set messageManagerRef in onCreate, so the reference is set
	 * whenever this cast runs.
	 */
	void updateMessage() {
		if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			((MessageManager) messageManagerRef).updateMsg(currentEntity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMShowVideoActivity.class.getName()); super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		setContentView(R.layout.im_show_video);
		// Relaxes StrictMode so the main-thread file existence check and Base64 decode in
		// loadVideoInfo raise no policy penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Must run before loadVideoInfo and updateMessage, which branch on activityName and use
		// messageManagerRef.
		activityName = getIntent().getStringExtra("activityName");
		if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			messageManagerRef = MessageManager.getInstance(this);
		}
		
		// initView must come first, because loadVideoInfo writes to picView, progressView and
		// videoView.
		initView();
		loadVideoInfo();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setResult(19999, new Intent());
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		return false;
	}

    @Override public void onRestart() {  NBSAppInstrumentation.activityRestartBeginIns(IMShowVideoActivity.class.getName());  super.onRestart();  NBSAppInstrumentation.activityRestartEndIns(); }

    @Override public void onResume() {  NBSAppInstrumentation.activityResumeBeginIns(IMShowVideoActivity.class.getName());  super.onResume();  NBSAppInstrumentation.activityResumeEndIns(); }

    @Override public void onStart() {  NBSApplicationStateMonitor.getInstance().activityStarted(IMShowVideoActivity.class.getName());   super.onStart();  NBSAppInstrumentation.activityStartEndIns(); }

    @Override public void onStop() {  NBSApplicationStateMonitor.getInstance().activityStopped(IMShowVideoActivity.class.getName());   super.onStop(); }
	
}
