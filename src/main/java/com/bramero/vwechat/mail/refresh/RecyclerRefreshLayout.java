/*
 * Wraps SwipeRefreshLayout so the mail lists can pass their own listener type, a style and a drag
 * converter. The converter is used only once, in a search for the raw drag whose converted travel
 * reaches the refresh distance, and that drag becomes the trigger distance. The style only fixes
 * where the indicator stops.
 */
package com.bramero.vwechat.mail.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around the mail lists' RecyclerView. The drag that starts a refresh is the one
 * whose converted travel reaches the refresh distance.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {
    private static final int REFRESH_DISTANCE_DP = 64;

    public enum RefreshStyle {
        NORMAL
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** NORMAL: the indicator slides down with the list. */
    public void setRefreshStyle(RefreshStyle style) {
        // The style argument is not read, so the indicator always ends at twice the refresh
        // distance, 128dp in pixels (384px at density 3).
        setProgressViewEndTarget(false, (int) (REFRESH_DISTANCE_DP * 2 * getResources().getDisplayMetrics().density));
    }

    public void setDragDistanceConverter(ResistanceDragDistanceConvert converter) {
        float refreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
        int drag = 0;
        // Steps the raw drag by 4px until its converted travel reaches the refresh distance,
        // capped at 10000px. Example at density 2 (128px) with maxScrollDistance 512: a drag of
        // 148 converts to 148*(1-0.1445)=126.6, which is short, while 152 gives
        // 152*(1-0.1484)=129.4, so the trigger distance is 152px.
        while (drag < 10000 && converter.convert(drag, refreshDistance) < refreshDistance) {
            drag += 4;
        }
        setDistanceToTriggerSync(drag);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forwards the platform callback to the mail lists' own listener type.
                listener.onRefresh();
            }
        });
    }
}
