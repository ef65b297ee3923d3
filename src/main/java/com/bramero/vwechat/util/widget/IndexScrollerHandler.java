/*
 * Steps the IndexScroller fade each time message 0 arrives, based on its current state. Fading in
 * moves scrollProgress a fifth of the remaining way to 1 every 10 ms and snaps to 1 once past 0.9.
 * One more tick in the shown state then switches to fading out after FADE_TIMEOUT. Fading out
 * removes a fifth of the progress per tick and snaps to 0 below 0.1.
 */
package com.bramero.vwechat.util.widget;

import android.os.Handler;
import android.os.Message;

class IndexScrollerHandler extends Handler {
    IndexScroller indexScroller;

    IndexScrollerHandler(IndexScroller indexScroller) {
        this.indexScroller = indexScroller;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (indexScroller.state) {
            case IndexScroller.STATE_SHOWING:
                // Fade in effect
                indexScroller.scrollProgress += (1 - indexScroller.scrollProgress) * 0.2;
                if (indexScroller.scrollProgress > 0.9) {
                    indexScroller.scrollProgress = 1;
                    // setState clears the queue, but the scheduleMessage below queues another
                    // tick, and that tick in the shown state starts the hide timer.
                    indexScroller.setState(IndexScroller.STATE_SHOWN);
                }

                indexScroller.listView.invalidate();
                indexScroller.scheduleMessage(10);
                break;

            case IndexScroller.STATE_SHOWN:
                // If no action, start to hide
                indexScroller.setState(IndexScroller.STATE_HIDING);
                break;
            case IndexScroller.STATE_HIDING:
                // Fade out effect
                indexScroller.scrollProgress -= indexScroller.scrollProgress * 0.2;
                if (indexScroller.scrollProgress < 0.1) {
                    indexScroller.scrollProgress = 0;
                    indexScroller.setState(IndexScroller.STATE_HIDDEN);
                }

                indexScroller.listView.invalidate();
                // After reaching hidden this still queues one tick, which falls to default and
                // does nothing.
                indexScroller.scheduleMessage(10);
                break;
            default:
                break;
        }
    }
}
