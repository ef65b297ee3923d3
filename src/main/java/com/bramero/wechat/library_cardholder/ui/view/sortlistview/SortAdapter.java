/*
 * Backs the card list with rows showing a name and a company, plus a letter header above the first
 * card of each letter group. getView reuses rows through ViewHolder, rebinds click and long-click
 * handlers that forward to CardHolderMainActivity, and shows the header only where
 * getPositionForSection of the row's section returns that same row. Cards sharing a letter appear
 * under one header only when the list is ordered by that letter. updateListView swaps in a new
 * list and redraws.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Must be non-null: getCount, getView and both section methods dereference it directly.
     */
    private List<CardModel> list = null;
    private CardHolderMainActivity activity;

    /**
     * The activity is used both to inflate rows and to receive the detail and delete requests.
     */
    public SortAdapter(CardHolderMainActivity activity,
                       List<CardModel> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Keeps the reference it is given rather than copying it; notifyDataSetChanged makes the
     * ListView ask for getCount and getView again.
     */
    public void updateListView(List<CardModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different card once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final CardModel mContent = list.get(position);
        // Only a fresh row pays for inflation and the three findViewById lookups; a recycled row
        // gets its holder back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_lv_card, null);
            viewHolder.nameTxt = (TextView) view
                    .findViewById(R.id.tv_name);
            viewHolder.orgTxt = (TextView) view
                    .findViewById(R.id.tv_org);
            viewHolder.letterTxt = (TextView) view
                    .findViewById(R.id.tv_catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Listeners are rebound on every call so recycled views use the current position
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press opens a confirmation dialog from the listener held by
                // InterfaceService, and only its OK button deletes. Returning true consumes the
                // long press, so the click handler does not also fire.
                InterfaceService.getListener().deleteCard(activity, new ModelInterface.AlertDlgOkBtnOnClickListener() {
                    @Override
                    public void onClick() {
                        // The card id is read from the list when OK is pressed, using the position
                        // captured when the row was bound.
                        activity.delCard(list.get(position).getBusiCardId());
                    }
                });
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoDetailActivity(position);
            }
        });

        // For sort letters A, A, B: row 1 has section 65, the first match is row 0, so its header
        // is hidden; row 2 has section 66, its first match is row 2, so "B" is shown.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.letterTxt.setVisibility(View.VISIBLE);
            viewHolder.letterTxt.setText(mContent.getSortLetter());
        } else {
            viewHolder.letterTxt.setVisibility(View.GONE);
        }

        viewHolder.nameTxt.setText(this.list.get(position).getName());
        viewHolder.orgTxt.setText(this.list.get(position).getCompany());

        return view;

    }


    public int getSectionForPosition(int position) {
        // The section is the char code of the first sort-letter character, e.g. "A" gives 65; an
        // empty sort letter throws StringIndexOutOfBoundsException.
        return list.get(position).getSortLetter().charAt(0);
    }


    /**
     * Scans from the top on each call and compares the upper-cased first character, returning -1
     * when no card matches. getView calls it once per row, so its cost grows with the list length.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        String  sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Caches the row's three TextViews in the view tag so recycled rows skip findViewById.
     */
    final static class ViewHolder {
        TextView letterTxt;
        TextView nameTxt;
        TextView orgTxt;
    }

}
