/*
 * Shows a swipeable gallery of the image messages in one chat session, opened at the image the
 * caller picked. The "choice_info" extra is split on "#" into a session id, a session tag and a
 * number, which are used to fetch the chosen message. loadImageData then loads the session's image
 * messages, sorts them, and fills four parallel lists for IMShowImagePagerAdapter, where index i
 * of each list belongs to the i-th message. setupViewPager must run after setContentView so the
 * pager view exists, and setListeners must run after setupViewPager so viewPager is set. The back
 * key or a tap on the pager removes the cached "bitmapTemp" entry and closes the screen.
 */
package com.bramero.vwechat.ui.im.operate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.adapter.IMShowImagePagerAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class IMShowImageActivity extends Activity {

	private ViewPager viewPager;
	/**
	 * Index of the page to open at. It is set to the chosen message's position in the sorted list,
	 * then kept in step with the selected page.
	 */
	private int currentPosition;
	IMShowImagePagerAdapter pagerAdapter = null;
	/**
	 * The four lists run in parallel, with one entry per sorted chat entity, and are handed to the
	 * adapter together, so they must stay equal in length and order.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> audioInfos = new ArrayList<String>();
	private ArrayList<String> suffixes = new ArrayList<String>();
	private ArrayList<String> showImages = new ArrayList<String>();
	
	private List<ChatEntity> chatEntities = null;
	String sessionId;
	String sessionTag;
	public MessageManager messageManager;
	ChatEntity currentEntity;
	ACache cache;
	/**
	 * Holds the MessageManager only when the caller is MsgDetailActivity or gave no activity name;
	 * in any other case it stays null.
	 */
	Object messageManagerRef;
	String activityName = "";

	private void loadImageData() {
		String stringExtra = getIntent().getStringExtra("choice_info");
		if (stringExtra == null || "".equals(stringExtra)) {
			finish();
			return;
		}
		
		// The expected form is id#tag#number. For example, "s1#t1#7" gives sessionId "s1",
		// sessionTag "t1" and 7 as the third argument to getOneDetailInfo.
		String[] split = stringExtra.split("#");
		sessionId = split[0];
		sessionTag = split[1];
		
		activityName = getIntent().getStringExtra("activityName");
		if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			messageManagerRef = MessageManager.getInstance(this);
		}
		
		// Entities are loaded only for these two caller cases. For any other activityName,
		// chatEntities stays null and the screen finishes just below.
		if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			currentEntity = ((MessageManager) messageManagerRef).getOneDetailInfo(split[0], split[1], new Integer(split[2]));
			
			messageManager = MessageManager.getInstance(this);
			
			chatEntities = messageManager.getListImgs(sessionId, sessionTag);
		}
		if (chatEntities == null) {
			finish();
			return;
		}
		
		// Sorting uses ChatEntity's natural ordering, so both the page order and the start
		// position found below follow that ordering rather than load order.
		Collections.sort(chatEntities);
		int i = 0;
		for (ChatEntity ent : chatEntities) {
			String imageUrl = ent.getContent();
			String audioInfo = ent.getAudioInfo();
			String showImage = ent.getShowImage();
			String tvInfoDes = ent.getTvInfoDes();
			String suffix = "";
			// The suffix is the text after the last dot, so "clip.mp4" gives "mp4". With no dot,
			// lastIndexOf returns -1 and the whole string is kept.
			if (!StringUtils.isEmpty(tvInfoDes)) {
				suffix = tvInfoDes.substring(tvInfoDes.lastIndexOf(".") + 1,
						tvInfoDes.length());
			}
	
			// These three lists get an entry for every entity, null values included, so their
			// indexes line up with imagePaths.
			showImages.add(showImage);
			suffixes.add(suffix);
			audioInfos.add(audioInfo);
			// The local file is preferred. If it is gone and reserve2 is set, a URL built from
			// reserve2 is used; otherwise the missing local path is kept as is.
			if (new File(imageUrl).exists()) {
				imagePaths.add(imageUrl);
			} else if (!StringUtils.isEmpty(ent.getReserve2())) {
				imageUrl = URLConnect.createNewFileUrl(ent.getReserve2());
				imagePaths.add(imageUrl);
			} else {
				imagePaths.add(imageUrl);
			}
			// Matching by uuid picks the starting page. If no uuid matches, currentPosition keeps
			// its default of 0.
			if (ent.getUuid().equals(currentEntity.getUuid())) {
				currentPosition = i;
			}
			i++;
		}
	}

	private void setupViewPager() {
		loadImageData();
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// Keeps one page on each side of the current one alive, which limits how many image pages
		// are held at once.
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new IMShowImagePagerAdapter(imagePaths, audioInfos,
				suffixes, showImages, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMShowImageActivity.class.getName()); super.onCreate(savedInstanceState);
		setContentView(R.layout.work_show_image_1);
		cache = ACache.get(this);
		ActivityManager.addActivity(this);
		setupViewPager();
		setListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseLayouts is called from both onStop and onDestroy, so a finishing activity asks
		// the adapter twice.
		pagerAdapter.releaseLayouts();
		ActivityManager.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press closes the screen. Any other key returns false
		// without calling the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			cache.remove("bitmapTemp");
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		return false;
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(IMShowImageActivity.class.getName());
		super.onStop();
		pagerAdapter.releaseLayouts();
	}

	private void setListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				NBSActionInstrumentation.onPageSelectedEnter(position, this);
				currentPosition = position;
				NBSActionInstrumentation.onPageSelectedExit();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				cache.remove("bitmapTemp");
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

    @Override public void onRestart() {  NBSAppInstrumentation.activityRestartBeginIns(IMShowImageActivity.class.getName());  super.onRestart();  NBSAppInstrumentation.activityRestartEndIns(); }

    @Override public void onResume() {  NBSAppInstrumentation.activityResumeBeginIns(IMShowImageActivity.class.getName());  super.onResume();  NBSAppInstrumentation.activityResumeEndIns(); }

    @Override public void onStart() {  NBSApplicationStateMonitor.getInstance().activityStarted(IMShowImageActivity.class.getName());   super.onStart();  NBSAppInstrumentation.activityStartEndIns(); }

}
