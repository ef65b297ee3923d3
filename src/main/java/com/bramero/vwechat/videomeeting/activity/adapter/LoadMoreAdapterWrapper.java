/*
 * Wraps another adapter and adds one footer row after its items. While hasMoreData is true the
 * footer is a loading row, and binding it calls OnLoad.load. Once setHasMoreData(false) is called,
 * the footer becomes a no-more row. Item rows are created and bound by the wrapped adapter at the
 * same positions.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;

public class LoadMoreAdapterWrapper extends BaseAdapter<SelectorModel> {
    private BaseAdapter mAdapter;
    private OnLoad mOnLoad;


    private int mPagePosition = 0;
    private static final int mPageSize = 1;

    private boolean hasMoreData = true;

    public interface OnLoad {
        void load();
    }

    public LoadMoreAdapterWrapper(BaseAdapter adapter, OnLoad onLoad) {
       this.mAdapter = adapter;
       this.mOnLoad = onLoad;
    }

    private void requestData() {
        if (mOnLoad != null) {
            mOnLoad.load();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. With five wrapped items the count is six, and
        // position 5 gets a footer type.
        if (position == getItemCount() - 1) {
            if (hasMoreData) {
                // Layout ids serve as view types so onCreateViewHolder can inflate them directly.
                // The wrapped adapter's own types must differ from these two ids.
                return R.layout.list_item_loading;
            } else {
                return R.layout.list_item_no_more;
            }
        } else {
            return mAdapter.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.list_item_no_more) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreItemVH(view);
        } else if (viewType == R.layout.list_item_loading) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingItemVH(view);
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingItemVH) {
            // Runs every time the loading row is bound, so each scroll into view asks for another
            // load until hasMoreData turns false.
            requestData();
        } else if (!(holder instanceof NoMoreItemVH)) {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // A full refresh is needed so the footer's view type is recomputed from the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row means an empty wrapped adapter still shows the footer, which requests data
        // as soon as it is bound.
        return mAdapter.getItemCount() + 1;
    }

    static class LoadingItemVH extends RecyclerView.ViewHolder {

        public LoadingItemVH(View itemView) {
            super(itemView);
        }
    }

    static class NoMoreItemVH extends RecyclerView.ViewHolder {

        public NoMoreItemVH(View itemView) {
            super(itemView);
        }
    }

}
