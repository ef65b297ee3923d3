/*
 * Splits a copied app list into pages of eight, each shown as a grid run by a DragAdapterUn over
 * that page's subList. notifyDataSetChanged makes the next getItemPosition calls, one per page,
 * return POSITION_NONE, so the pages are rebuilt. The click listener is passed in when a page is
 * built, so it must be set first.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.view.AutoGridView;

import java.util.ArrayList;
import java.util.List;

public class TopAppAdpter extends PagerAdapter {

    private List<CollectionAppDTO> appList;
    private OnItemClick itemClickListener;

    private int itemsToRefresh = 0;

    public void setApps(List<CollectionAppDTO> list) {
        appList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (appList == null)
            return 0;
        // Rounds up, so 17 apps make 2 full pages plus 1 more, giving 3.
        return appList.size() / 8 + (appList.size() % 8 == 0 ? 0 : 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Counts down the pages still to be rebuilt after the last notifyDataSetChanged.
        if (itemsToRefresh > 0) {
            itemsToRefresh--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = (AutoGridView) LayoutInflater.from(container.getContext()).inflate(R.layout.top_app_grid, null);
        view.setAdapter(new DragAdapterUn(view.getContext(), getPageItems(position), itemClickListener));
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        itemsToRefresh = getCount();
        super.notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<CollectionAppDTO> getPageItems(int page) {
        int start = page * 8;
        // The last page ends at the list size. With 17 apps, page 2 covers only index 16.
        int end = start + 8 > appList.size() ? appList.size() : start + 8;
        return appList.subList(start, end);
    }
}
