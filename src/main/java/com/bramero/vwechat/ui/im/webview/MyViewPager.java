/*
 * Keeps a pager from turning pages while the current page's GestureImageView is zoomed, so that
 * view gets the drags and can pan.
 */
package com.bramero.vwechat.ui.im.webview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager of GestureImageViews that does not turn the page while the shown picture is zoomed.
 */
public class MyViewPager extends ViewPager {
    private GestureImageView[] images;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureImages(GestureImageView[] images) {
        this.images = images;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int i = getCurrentItem();
        // Any missing array, out-of-range index or null slot falls through to normal paging.
        if (images != null && i < images.length && images[i] != null && images[i].isZoomed()) {
            return false;
        }
        // An IllegalArgumentException from the base interception is answered as not intercepting.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
