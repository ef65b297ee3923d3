/*
 * Single-text-row adapter, created only through its Builder, that shows items from a list of
 * ISimpleString objects or plain strings. Row text comes from showString() for ISimpleString, from
 * the string itself, or from toString() otherwise, and a null item shows as empty. Layout and text
 * view ids default to simple_text_layout and textId. build replaces these defaults only with
 * positive ids held in the Builder.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ISimpleString;

import java.util.List;

public class SimpleSingleChoiceAdpter extends BaseAdapter {
    private List items;
    private int layoutId = R.layout.simple_text_layout;
    private int textViewId = R.id.textId;

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, null);
            holder = new ViewHolder();
            try {
                // The catch covers a failed cast; a missing id leaves textView null, and the check
                // below then leaves the row without text instead of crashing.
                holder.textView = (TextView) view.findViewById(textViewId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder.textView != null) {
            Object item = getItem(i);
            // Text comes from showString() for an ISimpleString, the value itself for a String, or
            // toString() otherwise, for example an Integer 7 shows "7".
            String value = "";
            if (item != null) {
                if (item instanceof ISimpleString) {
                    value = ((ISimpleString) item).showString();
                } else if (item instanceof String) {
                    value = (String) item;
                } else {
                    value = item.toString();
                }
            }
            holder.textView.setText(value);
        }

        return view;
    }

    /**
     * Private, so instances come only from Builder.build().
     */
    private SimpleSingleChoiceAdpter(List list) {
        items = list;
    }

    private class ViewHolder {
        TextView textView;

    }

    private void setIds(int layoutId, int textViewId) {
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    private void setLayoutId(int layoutId) {
        setIds(layoutId, this.textViewId);
    }

    public static class Builder {
        private List items;
        private int layoutId;
        private int textId;

        /**
         * Takes a list of ISimpleString; setItems takes plain strings and replaces any list given
         * earlier.
         */
        public Builder(List<? extends ISimpleString> list) {
            items = list;
        }

        public Builder() {
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public SimpleSingleChoiceAdpter build() {
            SimpleSingleChoiceAdpter adpter = new SimpleSingleChoiceAdpter(items);
            // Both ids positive replace the layout and the text view id. A positive layout id
            // alone goes through setLayoutId, which keeps the current text view id. Otherwise both
            // defaults stay.
            if (layoutId > 0 && textId > 0) {
                adpter.setIds(layoutId, textId);
            } else if (layoutId > 0) {
                adpter.setLayoutId(layoutId);
            }
            return adpter;
        }

    }
}
