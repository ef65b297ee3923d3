/*
 * Tracks the fade state of a fast-scroll index overlay for a ListView. setState moves between
 * hidden, fading in, shown and fading out. It resets scrollProgress (0 hidden, 1 fully visible)
 * and schedules or cancels the single message that IndexScrollerHandler uses to step the fade and
 * redraw listView. listView must be set before a fade starts, since each step invalidates it.
 */
package com.bramero.vwechat.util.widget;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.ListView;

/**
 * 快速滚动
 */
public class IndexScroller {
    ListView listView;

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_SHOWN = 2;
    public static final int STATE_HIDING = 3;

    public static final int FADE_TIMEOUT = 3000;

    /**
     * Created with the default constructor, so it posts to the looper of the thread that
     * constructs this object.
     */
    private Handler handler = new IndexScrollerHandler(this);

    float scrollProgress;

    int state = STATE_HIDDEN;

    void setState(int newState) {
        // Values outside 0 to 3 are ignored and leave the state unchanged.
        if (newState < STATE_HIDDEN || newState > STATE_HIDING) {
            return;
        }
        state = newState;
        switch (state) {
            case STATE_HIDDEN:
                // Cancel any fade effect
                handler.removeMessages(0);
                break;
            case STATE_SHOWING:
                scrollProgress = 0.0f;
                // Start to fade in
                scheduleMessage(0);
                break;
            case STATE_SHOWN:
                // Cancel any fade effect

                handler.removeMessages(0);
                break;
            case STATE_HIDING:
                // Start to fade out after three seconds
                scrollProgress = (float) 1.0;
                scheduleMessage(FADE_TIMEOUT);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the pending message 0 first, so at most one fade step is queued. The delay is in
     * milliseconds on the uptime clock.
     */
    void scheduleMessage(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }
}
