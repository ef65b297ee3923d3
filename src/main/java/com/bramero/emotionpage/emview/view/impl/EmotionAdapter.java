/*
 * Backs the emoji grid with one of two cell lists, chosen at construction. One is the preset face
 * codes plus a trailing "delete" entry; the other is the collected Emoji objects read from
 * preferences. getView tells the two apart by type, String or Emoji, and binds the picture and
 * handlers to match. reload rebuilds the list and must run again whenever the collection changes;
 * the long-press removal path does this itself after deleting.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the emoji grid: either the preset faces followed by a delete key, or the user's
 * collected emojis. A tap reports ItemClick(code, "pre", code) for a face ("delete" for the key)
 * and ItemClick("[name]", packageId, emojiId) for a collected emoji; a long press on a collected
 * one offers to remove it (longClick).
 */
public class EmotionAdapter extends BaseAdapter {

    /**
     * Handed to the listener's longClick. Calling success deletes the pressed emoji from the
     * collection and refreshes the grid.
     */
    public interface longClick {
        void success();
    }

    public interface EmotionItemClickListener {
        void longClick(longClick callback);

        void ItemClick(String model, String num, String id);
    }

    private final Context context;
    private final boolean preset;
    /**
     * Holds only Strings for the preset list and only Emoji objects for the collected list, never
     * a mix.
     */
    private List<Object> cells = new ArrayList<>();
    private EmotionItemClickListener listener;

    public EmotionAdapter(Context context, boolean preset) {
        this.context = context;
        this.preset = preset;
        // Fills the cells at once, so the adapter is ready before any tab switch.
        reload();
    }

    public void setListener(EmotionItemClickListener listener) {
        this.listener = listener;
    }

    public void reload() {
        cells = new ArrayList<>();
        if (preset) {
            cells.addAll(presetEmoji.getInstance().getmFaceMap().keySet());
            cells.add("delete");
        } else {
            cells.addAll(EmDataUtils.getInstance().getColEmjois());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view only when it is an ImageView, which every cell here is.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Converts 36 dp to pixels. At density 2.0, for example, each cell is 72 px square.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        final Object item = cells.get(position);
        if (item instanceof String) {
            final String code = (String) item;
            Integer res = presetEmoji.getInstance().getmFaceMap().get(code);
            // The "delete" entry has no map entry, so the null lookup falls back to the delete
            // picture. Tapping it still reports ItemClick("delete", "pre", "delete").
            cell.setImageResource(res == null ? R.drawable.emoji_delete : res);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.ItemClick(code, "pre", code);
                    }
                }
            });
            // Clears any long-press handler left on a recycled collected cell, so preset and
            // delete cells cannot trigger removal.
            cell.setOnLongClickListener(null);
        } else {
            final Emoji emoji = (Emoji) item;
            // decodeFile gives null when the thumbnail cannot be read, which leaves the cell
            // blank.
            cell.setImageBitmap(BitmapFactory.decodeFile(emoji.getEmThn()));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Wraps the name in brackets, the same form as the preset codes: a name
                        // smile gives "[smile]".
                        listener.ItemClick("[" + emoji.getEmName() + "]", emoji.getEmPkgId(), emoji.getEmId());
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.longClick(new longClick() {
                            @Override
                            public void success() {
                                // Deletes the entry whose package id and emoji id match, then
                                // reloads so the removed cell disappears.
                                EmDataUtils.getInstance().deleteOneColEmjoi(emoji);
                                reload();
                            }
                        });
                    }
                    // Returns true even without a listener, so the long press is consumed and no
                    // click follows it.
                    return true;
                }
            });
        }
        return cell;
    }
}
