/*
 * Base adapter that inflates one layout per row and pairs each row view with a BaseViewHolder
 * stored as the view's tag. getView either reuses a recycled view with its holder, or inflates a
 * new one and gets a holder from the subclass through createViewHolder. In both cases it then
 * calls bindView to fill the row for the position.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommonAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private int layoutId;

    protected Context context;

    public CommonAdapter(Context context, int layoutId) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder baseViewHolder;
        if (isHolderReusable()) {
            // When a subclass opts in through isHolderReusable, a recycled view whose holder is
            // marked stale is re-inflated. By default (false), any recycled view is reused, stale
            // or not.
            if (convertView == null || ((BaseViewHolder) convertView.getTag()).stale) {
                convertView = inflater.inflate(layoutId, null);
                baseViewHolder = createViewHolder(convertView);
            } else {
                baseViewHolder = (BaseViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                baseViewHolder = createViewHolder(convertView);
            } else {
                baseViewHolder = (BaseViewHolder) convertView.getTag();
            }
        }
        baseViewHolder.bindView(position, convertView, parent);
        return convertView;
    }

    public abstract BaseViewHolder createViewHolder(View view);

    protected boolean isHolderReusable() {
        return false;
    }


    public abstract class BaseViewHolder {

        protected boolean stale;

        public BaseViewHolder(View view) {
            // Setting the tag here is what lets getView cast convertView.getTag() back to a
            // holder.
            view.setTag(this);
        }

        protected abstract void bindView(int position, View convertView, ViewGroup parent);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
}
