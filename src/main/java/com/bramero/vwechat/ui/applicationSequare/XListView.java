/*
 * Adds a text header for pull-to-refresh and a Footer row for load-more to a ListView that acts as
 * its own scroll listener. A refresh starts when a finger lifts more than 60 dp below where it
 * touched down while the header is in view. A load starts on a footer tap or when scrolling stops
 * with the footer in view. The refreshing and loadingMore flags keep each request from being sent
 * twice before the matching stop call.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that reloads when pulled down at its top and loads more through its footer (a tap, or
 * scrolling to the end). The listener is told; it calls stopRefresh and stopLoadMore when done.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** What the list asks its owner to do. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The "load more" row at the end of the list. */
    public static class Footer extends LinearLayout {
        public final TextView contentView;

        public Footer(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            contentView = new TextView(context);
            // 12 dp in pixels: at density 2.0 the padding is 24 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            contentView.setPadding(padding, padding, padding, padding);
            contentView.setText("加载更多");
            addView(contentView);
        }

        public void hide() {
            contentView.setVisibility(View.GONE);
        }

        public void show() {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private static final int PULL_DISTANCE_DP = 60;

    public final Footer footerView;
    private final TextView headerView;
    private IXListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no ACTION_DOWN was seen, so a lone ACTION_UP counts as a pull of 0.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(View.GONE);
        // The header is added as a non-selectable item and occupies position 0, so
        // getFirstVisiblePosition() == 0 means the header row is on screen.
        addHeaderView(headerView, null, false);
        footerView = new Footer(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Because the list registers itself as its scroll listener, a later setOnScrollListener
        // from outside replaces it and ends load-more when scrolling stops.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /** Shows when the list was last brought up to date. */
    public void setRefreshTime(String time) {
        headerView.setText("最后更新：" + time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at 100 px and up at 250 px on a density 2.0 screen gives pulled
                // 150 against needed 120, so a refresh starts if the list is at its top and none
                // is running.
                float pulled = downY < 0 ? 0 : ev.getY() - downY;
                downY = -1;
                float needed = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pulled > needed && getFirstVisiblePosition() == 0 && !refreshing && listener != null) {
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                }
                break;
            default:
                break;
        }
        // The event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // footerView.isEnabled lets a caller block loading without hiding the footer, and
        // loadingMore holds off a second request until stopLoadMore.
        if (pullLoadEnabled && footerView.isEnabled() && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last visible position equals getCount()
        // - 1 only when the footer row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
