/*
 * Keeps a ViewPager working when its base onInterceptTouchEvent throws IllegalArgumentException or
 * ArrayIndexOutOfBoundsException. The error is logged and the pager reports that it did not
 * intercept, so the child view keeps the gesture.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e("HackyViewPager", "hacky viewpager error1");
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("HackyViewPager", "hacky viewpager error2");
			return false;
		}
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
