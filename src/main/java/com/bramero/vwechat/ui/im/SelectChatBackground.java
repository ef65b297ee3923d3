/*
 * Shows the built-in chat backgrounds as a three-column grid of tiles, marks the one stored for
 * this user and chat, and on a tap saves the choice and returns it to the caller. The choice lives
 * in the private chatBackground preferences under two keys per user and task: one holds a type and
 * the other holds a drawable id or a file path. taskId is read from the intent before initView
 * runs, because both keys include it. The selectMark field tracks the visible check mark, so a tap
 * can hide the old mark while showing the new one.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.rennodor.utils.ImageUtils;

import java.io.File;

/**
 * 功能描述:选择聊天背景
 */
@NBSInstrumented
public class SelectChatBackground extends BaseActivity {
	private ACache mCache;
	/**
	 * Set by the first tap so that later taps are ignored until the delayed finish runs.
	 */
	private boolean selected_done = false;
	private String taskId;
	/**
	 * Check-mark view of the tile now shown as selected; null when no tile matches the stored
	 * choice.
	 */
	private RelativeLayout selectMark;
	/**
	 * Drawable ids in grid order; six entries give two rows of three.
	 */
	private int[] bgs = new int[] { R.drawable.im_backbg,
			R.drawable.im_backbg1, R.drawable.im_backbg2,
			R.drawable.im_backbg3, R.drawable.im_backbg4,
			R.drawable.im_backbg5
	};

	//初始化 控件
	private void initView() {
		LinearLayout linearLayout_Parent = (LinearLayout) findViewById(R.id.containerLinearLayout);
		// Clearing the container first means only rows built here remain in it.
		linearLayout_Parent.removeAllViews();
		LinearLayout linearLayout = new LinearLayout(this);
		SharedPreferences preferences = getSharedPreferences("chatBackground", MODE_PRIVATE);
		// The stored type chooses which tile is marked: 0 or absent marks the first background,
		// and 1 marks the stored drawable id. Type 2 with an existing file, or any other value,
		// sets bgid to -1, which matches no tile; type 2 with a missing file keeps the first
		// background.
		int type = preferences.getInt("chatBackgroundType" + LoginUtil.getMemberID() + taskId, 0);
		int bgid = R.drawable.im_backbg;
		if (type == 0) {
			bgid = R.drawable.im_backbg;
		} else if (type == 1) {
			bgid = preferences.getInt(LoginUtil.getMemberID(ctx) + taskId, R.drawable.im_backbg);
		} else if (type == 2) {
			String filePath = preferences.getString(LoginUtil.getMemberID(this)+ taskId, "");
			if(filePath == null || new File(filePath).exists()) {
				bgid = -1;
			}
		} else {
			bgid = -1;
		}

		for (int i = 0; i < bgs.length; i++) {
			// A new row starts at every third index: i = 0 and i = 3 open rows 0 and 1, and i % 3
			// places each tile in column 0, 1 or 2.
			if (i % 3 == 0) {
				linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 30, 10, 0);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setWeightSum(3f);
				linearLayout_Parent.addView(linearLayout, i / 3);
			}

			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.select_chat_bg_item, null);
			// Zero width with weight 1, in a row whose weight sum is 3, gives each tile a third of
			// the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			layout.setLayoutParams(layoutParams);
			linearLayout.addView(layout, i % 3);
			// The item layout is read as image at child 0 and check mark at child 1.
			ImageView child = (ImageView) layout.getChildAt(0);
			child.setImageBitmap(ImageUtils.getBitmap(getResources(), bgs[i], Constant.ImageValue.getValue()));
			if (bgs[i] == bgid) {
				selectMark = (RelativeLayout) layout.getChildAt(1);
			}
			// The tag carries the drawable id so the click handler knows which background was
			// tapped.
			layout.setTag(bgs[i]);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (selected_done) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					selected_done = true;
					final RelativeLayout selectMark2 = (RelativeLayout) ((RelativeLayout) v).getChildAt(1);
					selectMark2.setVisibility(View.VISIBLE);
					if (selectMark != null) {
						selectMark.setVisibility(View.INVISIBLE);
					}
					selectMark = selectMark2;

					final int bgid2 = (Integer) v.getTag();
                    // 保存背景信息，通知上一个界面
					SharedPreferences preferences = getSharedPreferences("chatBackground", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Saving type 1 with the drawable id makes initView mark this tile next time;
					// commit writes synchronously, before the delayed finish.
					editor.putInt(LoginUtil.getMemberID(ctx) + taskId, bgid2);
					editor.putInt("chatBackgroundType" + LoginUtil.getMemberID()+ taskId, 1);
					editor.commit();

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The pause keeps the new check mark visible briefly before the
								// screen closes; the result carries the drawable id and type 1.
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							Intent intent = new Intent();
							intent.putExtra("background", bgid2);
							intent.putExtra("type", 1);
							setResult(RESULT_OK, intent);
							finish();
						}
					}).start();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		// Shows the stored tile's mark once all tiles are built; nothing is marked when bgid
		// matched no tile.
		if(selectMark != null)
			selectMark.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SelectChatBackground.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_chat_background);
		taskId = getIntent().getStringExtra("taskId");
		mCache = ACache.get(this);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Each lifecycle override wraps the superclass call in instrumentation hooks and changes
		// nothing else.
		NBSAppInstrumentation.activityRestartBeginIns(SelectChatBackground.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SelectChatBackground.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SelectChatBackground.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SelectChatBackground.class.getName());
		super.onStop();
	}

}
