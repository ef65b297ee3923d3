/*
 * ScrollView that takes over a gesture only when it is mostly vertical, and recognizes two extra
 * gestures. Three quick taps within 550 ms fire clickListener. A swipe that starts near the left
 * edge and travels right past half the screen width fires touchListener. onInterceptTouchEvent
 * forwards every event it sees to onTouchEvent first. The two methods keep parallel counters
 * (clickCount with firstClickTime, tapCount with lastClickTime) while sharing downX and downTime,
 * and either path resets all four fields when it fires or its window expires.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;

public class TolerantScrollView extends ScrollView {
    private int downX;

    private int tapCount;

    private int clickCount;

    private long downTime;

    private long firstClickTime;

    private long lastClickTime;

    private int touchSlop;

    private int totalDeltaX;

    private int totalDeltaY;

    private int lastX;
    private int lastY;
    private int halfScreenWidth;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;


    public TolerantScrollView(Context context) {
        super(context);
        init();
    }


    public TolerantScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TolerantScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Platform minimum drag distance, used as the threshold for treating movement as a
        // vertical scroll.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        WindowManager mWM = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = mWM.getDefaultDisplay().getWidth();
        // Threshold for the edge swipe, taken from the display width once at construction.
        halfScreenWidth = screenWidth/2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs the tap and swipe detection even for events headed to child views; its return value
        // is ignored here.
        onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                totalDeltaX = totalDeltaY = 0;
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                downX = lastX;
                // A down more than 550 ms after the first tap of the window starts a fresh
                // counting window.
                if ((firstClickTime != 0) && (System.currentTimeMillis() - firstClickTime > 550)) {
                    lastClickTime = 0;
                    tapCount = 0;
                    clickCount = 0;
                    firstClickTime = 0;
                }
                downTime = System.currentTimeMillis();
                if (firstClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Totals add up absolute per-event deltas truncated to int. With a slop of 24,
                // three moves of 10 px vertical and about 1 px horizontal give 30 > 24 and under
                // 24, so the scroll view intercepts and children get a cancel.
                int deltaX = (int) (lastX - ev.getX());
                deltaX = Math.abs(deltaX);
                lastX = (int) ev.getX();
                totalDeltaX += deltaX;
                int deltaY = (int) (lastY - ev.getY());
                deltaY = Math.abs(deltaY);
                lastY = (int) ev.getY();
                totalDeltaY += deltaY;
                if ((totalDeltaY > touchSlop) && (totalDeltaX < touchSlop)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Edge swipe: on a 1080 px screen the half width is 540, so a down at x 50 lifted
                // at x 650 moves 600 px and fires touchListener, skipping tap counting.
                if (downX < 100 && null != touchListener && (ev.getX() - downX) > halfScreenWidth) {
                    touchListener.onTouch(this, ev);
                    downX = (int) ev.getX();
                    break;
                }

                long pressTime = System.currentTimeMillis() - downTime;
                // A tap is any release under 70 ms whose rightward x change is below 130. Because
                // the difference is signed, leftward movement always passes.
                if ((ev.getX() - downX) < 130 && pressTime < 70) {
                    clickCount++;
                }
                if (System.currentTimeMillis() - firstClickTime > 550) {
                    lastClickTime = 0;
                    tapCount = 0;
                    clickCount = 0;
                    firstClickTime = 0;
                }
                if (clickCount >= 3 && null != clickListener) {
                    tapCount = 0;
                    lastClickTime = 0;
                    firstClickTime = 0;
                    clickCount = 0;
                    clickListener.onClick(this);
                }

                // Claims the release of a vertical drag so children do not treat it as a click.
                if ((totalDeltaY > touchSlop) && (totalDeltaX < touchSlop)) {
                    return true;
                }
                totalDeltaX = totalDeltaY = 0;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Mirrors the intercept path with its own counters. On an edge swipe it returns false
        // without passing the release to ScrollView.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                if ((lastClickTime != 0) && (System.currentTimeMillis() - lastClickTime > 550)) {
                    lastClickTime = 0;
                    tapCount = 0;
                    clickCount = 0;
                    firstClickTime = 0;
                }
                downTime = System.currentTimeMillis();
                if (lastClickTime == 0) {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (downX < 100 && null != touchListener && (event.getX() - downX) > halfScreenWidth) {
                    touchListener.onTouch(this, event);
                    downX = (int) event.getX();
                    return false;
                }

                long pressTime = System.currentTimeMillis() - downTime;
                if ((event.getX() - downX) < 130 && pressTime < 70) {
                    tapCount++;
                }
                if (System.currentTimeMillis() - lastClickTime > 550) {
                    lastClickTime = 0;
                    tapCount = 0;
                    clickCount = 0;
                    firstClickTime = 0;
                }
                if (tapCount >= 3 && null != clickListener) {
                    tapCount = 0;
                    lastClickTime = 0;
                    firstClickTime = 0;
                    clickCount = 0;
                    clickListener.onClick(this);
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fired after three quick taps; when null, taps are counted but never reported.
     */
    public void setClickListener(OnClickListener l) {
        clickListener = l;
    }


    /**
     * Receives the releasing MotionEvent of a left-edge swipe.
     */
    public void setTouchListener(OnTouchListener l) {
        touchListener = l;
    }
}
