package com.bramero.vwechat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the first-start guide pages; an {@link OnViewChangeListener} set on it is told each
 * page that comes into view.
 */
public class GuideViewPager extends ViewPager {

	private OnViewChangeListener viewChangeListener;

	public GuideViewPager(Context context) {
		this(context, null);
	}

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (viewChangeListener != null) {
					viewChangeListener.onPageSelected(position);
				}
			}
		});
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		viewChangeListener = listener;
	}
}
