/*
 * Sizes a GridView or ListView to the summed height of its items so every item can show at once
 * without the view scrolling. Each method builds items through the adapter's getView with no
 * recycled view, measures them unconstrained, and writes the total into the view's layout params.
 * Both return without change when no adapter is set.
 */
package com.bramero.wechat.library_cardholder.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewResetUtil {
    /**
     * 重置grid view的高度，使所有item同时可见
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Treats each group of five items as one row and measures only its first item: 12 items
        // measure items 0, 5 and 10, giving three row heights.
        for (int i = 0 ;i < listAdapter.getCount(); i+=5) {
            View listItem = listAdapter.getView(i, null, gridView);
            // Zero for both specs means UNSPECIFIED with size 0, so each item reports its natural
            // size.
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        // The grid's layout params must be MarginLayoutParams or this cast throws
        // ClassCastException; the margins are 8 pixels left and right.
        ViewGroup.MarginLayoutParams mParams =(ViewGroup.MarginLayoutParams)params;
        mParams.setMargins(8,0,8,0);
        gridView.setLayoutParams(params);
    }

    /**
     * 重置list view的高度，使所有item同时可见
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i,null,listView);
            // Gives each item wrap-content params so the measurement comes from the item's own
            // content.
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items: 4 items with a 2-pixel divider add 6; an
        // empty adapter yields height 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() -  1));

        listView.setLayoutParams(params);
    }
}
