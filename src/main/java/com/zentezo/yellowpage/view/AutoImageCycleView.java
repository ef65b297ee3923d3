/*
 * Wraps one AutoScrollViewPager that fills the whole frame, set to cycle and to turn on a fixed
 * interval. Each new list of ads replaces the pager's adapter and starts the turning at once. The
 * pause and resume calls go straight to the pager, so the owner can stop it while the banner is
 * hidden.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentezo.yellowpage.adapter.AutoImageCyclePagerAdapter;
import com.zentezo.yellowpage.entity.ADsEntity;

import java.util.ArrayList;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/** The home page's ad banner: the ads' images in a pager that turns by itself while cycling. */
public class AutoImageCycleView extends FrameLayout {
	private final AutoScrollViewPager pager;

	public AutoImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new AutoScrollViewPager(context);
		// The wait between automatic page turns.
		pager.setInterval(4000);
		pager.setCycle(true);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageResources(ArrayList<ADsEntity> ads) {
		pager.setAdapter(new AutoImageCyclePagerAdapter(getContext(), ads));
		// A new list of ads replaces the whole adapter and restarts the turning, so the caller
		// does not need to start the cycle again.
		startCycle();
	}

	public void startCycle() {
		pager.startAutoScroll();
	}

	public void stopCycle() {
		pager.stopAutoScroll();
	}
}
