package com.bramero.vwechat.ui.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The task lists' pull-to-refresh list: the work circle's list
 * (view.workCircleListView.PullToRefreshListView) under this name. The task screens end a
 * refresh with its time through setLastUpdated, setRefreshTime or
 * onRefreshComplete.
 */
public class PullToRefreshListView extends com.bramero.vwechat.view.workCircleListView.PullToRefreshListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLastUpdated(String time) {
        completeRefreshWithTime(time);
    }

    public void setRefreshTime(String time) {
        completeRefreshWithTime(time);
    }

    public void onRefreshComplete(String time) {
        completeRefreshWithTime(time);
    }
}
