/*
 * Shows the photos picked for a new post as swipeable full-screen pages and lets the user delete
 * them before returning to the caller. onCreate reads the screen size, then initData decodes one
 * ImageView per path from the "PhotoList" extra, and initView wires the buttons and builds the
 * pager through setupAdapter. deleteCurrentPhoto keeps photoViews and photoPaths aligned by index,
 * rebuilds the adapter and fixes the "(current/total)" title. The back key, the edit button and
 * deleting the last photo all end in finishWithResult, which returns the remaining paths.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.rennodor.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布说说时选择的图片预览页面
 */
@NBSInstrumented
public class PostTalkPhotoDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener{
    /**
     * Updated on every page change; the delete logic reads the pager's own current item instead.
     */
    public int currentPosition;
    private ViewPager viewPager;
    private List<String> photoPaths;
    private TextView titleView;
    private ViewPagerAdapter adapter;
    /**
     * One view per entry of photoPaths, at the same index; every add and remove must touch both
     * lists.
     */
    private List<View> photoViews = new ArrayList<View>();
    int screenWidth = 0;
    int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PostTalkPhotoDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The screen size is read before initData because it sizes each page: a 1080x1920 display
        // gives 1040x1840 image views.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setContentView(R.layout.activity_photo_detail);
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setupAdapter() {
        // A new adapter is built on every call, so this also refreshes the pager after a delete. Each
        // adapter gets its own copy: the old one, swapped out, still removes the pages it added.
        adapter = new ViewPagerAdapter(new ArrayList<View>(photoViews));
        viewPager.setAdapter(adapter);

        // Each rebuild first jumps to the page named by the "position" extra, which defaults to 0;
        // after a delete, deleteCurrentPhoto moves on to the right page straight after.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
    }

    	 private void deleteCurrentPhoto() { 
         	int n = viewPager.getCurrentItem();
         	// The picked file is deleted from storage as well, not only dropped from the preview.
         	File file = new File(photoPaths.get(n));
            if (file.exists()) {
            	file.delete();
            }
            photoViews.remove(n);
            photoPaths.remove(n); 
            
            // The adapter is rebuilt after both lists shrink, so it sees the new count.
            setupAdapter();

            // With 3 photos, deleting index 2 leaves 2, so n equals the size: the title shows
            // "(2/2)" and the pager moves back to index 1. Deleting index 0 leaves n below the
            // size, so the title shows "(1/2)" and index 0 now holds the next photo. Deleting the
            // only photo leaves 0 and returns an empty list.
            if (n==photoViews.size()) {
            	
				if (photoViews.size() == 0) {
					finishWithResult();
				}else{
					titleView.setText("(" + n + "/" + photoPaths.size() + ")");
	            	viewPager.setCurrentItem(n-1);
				}
			}else{
				titleView.setText("(" + (n+1) + "/" + photoPaths.size() + ")");
            	viewPager.setCurrentItem(n);
			}
    }


    /**
     * Requires a "PhotoList" extra, and decodes every bitmap up front, so memory use grows with
     * the number of photos.
     */
    private void initData() {  
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        photoPaths = getIntent().getStringArrayListExtra(  "PhotoList");
        titleView = (TextView) findViewById(R.id.detail_title);
         	  
        for (int i = 0; i < photoPaths.size(); i++) { 
			ImageView v = new ImageView(this); 
       	    	Bitmap bitmap = ImageUtils.getBitmap(photoPaths.get(i), Constant.ImageValue.getMaxSide(), 1572864L);
			v.setLayoutParams(new ViewGroup.LayoutParams(screenWidth-40, screenHeight-80));
			v.setImageBitmap(bitmap);
			photoViews.add(v);
		}

        viewPager.setOnPageChangeListener(this);
    }

    private void initView() {
        // The title is 1-based, "(page/total)".
        titleView.setText("(1/" + photoPaths.size() + ")"); 
        findViewById(R.id.ll_deletes).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        setupAdapter();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        // The title counts from the position the pager reports, plus one.
        currentPosition = position;
        titleView.setText("(" + (position + 1) + "/" + photoPaths.size() + ")");
        NBSActionInstrumentation.onPageSelectedExit();
    }

    public void finishWithResult() {
    	Intent intent = new Intent();
		// The cast holds only while photoPaths is the ArrayList read from the intent; the caller
		// must check result code 100 and not RESULT_OK.
		intent.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
		setResult(100,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press returns the trimmed list instead of closing without a result;
        // repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.ll_deletes:
			deleteCurrentPhoto();
			break;
		case R.id.btn_edit:
			finishWithResult();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	} 

    @Override
    public void onRestart() {
        // Each lifecycle override only brackets the super call with the monitoring agent's start
        // and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(PostTalkPhotoDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PostTalkPhotoDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PostTalkPhotoDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PostTalkPhotoDetailActivity.class.getName());
        super.onStop();
    }
	
}
