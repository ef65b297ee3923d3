package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.util.AttributeSet;

import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;

/**
 * The work-circle feed list: pull to refresh, and load-more driven by the list's tag (1 more to
 * load, 2 loading, 3 all loaded, 4 empty).
 */
public class WorkCircleListView extends PullToRefreshListView {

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
