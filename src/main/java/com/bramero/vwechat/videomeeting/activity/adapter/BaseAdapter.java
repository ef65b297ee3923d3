/*
 * Holds a RecyclerView adapter's rows in one owned list and lets subclasses bind and filter them.
 * Subclasses supply view creation and binding, while row count and the typed click callback live
 * here. updateData clears the list and then refills it through appendData, so a subclass override
 * of appendData decides which rows are kept.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter{

    /**
     * Every method here changes this list in place, so the list returned by getDataSet stays live
     * and edits to it show only after a notify call.
     */
    protected List<T> dataSet = new ArrayList<>();
    public onClickListener<T> listener;

    public void updateData(List dataSet) {
        this.dataSet.clear();
        // Calls the overridable appendData, so a subclass filter applies here; the notify below
        // still fires when the new list is null or empty.
        appendData(dataSet);
        notifyDataSetChanged();
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    /**
     * Copies rows directly instead of going through appendData, so any subclass filter is skipped.
     */
    public void setDataSet(List dataSet) {
        this.dataSet.clear();
        if ((dataSet != null) && (!dataSet.isEmpty())) {
            this.dataSet.addAll(dataSet);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<T> dataSet) {
        if ((dataSet != null) && (!dataSet.isEmpty())) {
            this.dataSet.addAll(dataSet);
            notifyDataSetChanged();
        }
    }

    public void setOnclickListener(onClickListener<T> listener){
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    public interface onClickListener<T>{
        void onClick(T data);
      }
}
