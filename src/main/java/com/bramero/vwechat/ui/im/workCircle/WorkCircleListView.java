package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;

/**
 * The work-circle feed list: pull to refresh, and load-more driven by the list's tag (1 more to
 * load, 2 loading, 3 all loaded, 4 empty).
 */
public class WorkCircleListView extends PullToRefreshListView {

    /** Message 101 ends the pull-to-refresh state; the feed sends it once a refresh is done. */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                completeRefresh();
            }
        }
    };

    public WorkCircleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkCircleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Marks the list as fully loaded, so scrolling to its end loads nothing more. */
    public void disableLoadMore() {
        setTag(3);
    }
}
