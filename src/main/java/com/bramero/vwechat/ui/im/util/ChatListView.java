package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The message list of a chat: when the user scrolls to the top and stops, it asks its
 * OnRefreshListener for older messages, once at a time, until setLoadOver(true) says there are
 * no more. The owner forwards its scroll callbacks to onScroll / onScrollStateChanged.
 * currentPosition is the first visible row.
 */
public class ChatListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public int currentPosition;
    private OnRefreshListener refreshListener;
    private boolean loading;
    private boolean loadOver;
    private int defaultSize = 15;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Rows per page; a first page shorter than this means there is nothing older. */
    public void setDefaultSize(int size) {
        defaultSize = size;
    }


    public void setLoadOver(boolean over) {
        loadOver = over;
    }



    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentPosition = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentPosition == 0) {
            startLoading();
        }
    }

    /** Asks for older messages unless a load is running or all are loaded. */
    public void startLoading() {
        if (loading || loadOver || refreshListener == null) {
            return;
        }
        loading = true;
        refreshListener.onRefresh();
    }

    public void stopLoading() {
        loading = false;
    }

    public void onRefreshComplete() {
        loading = false;
    }

    /** "true" also marks that nothing older is left. */
    public void onRefreshComplete(String noMore) {
        loading = false;
        if ("true".equals(noMore)) {
            loadOver = true;
        }
    }
}
