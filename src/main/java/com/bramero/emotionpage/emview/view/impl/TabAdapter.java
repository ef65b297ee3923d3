/*
 * Shows one tab per EmPackage in a RecyclerView and highlights the tab whose package id equals
 * selectedItem. setData supplies the packages along with a LinkedHashMap from package id to an
 * integer position. A tab click reports that package's mapped integer to the itemClickListener.
 * setClickTab and getSize go the other way, from a position back to a tab. Each bind picks a
 * thumbnail source, and when EmDataUtils knows no local image it asks the Empresenter to download
 * one.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.rennodor.mojilibrary.motionlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    /**
     * Tab models in display order, where an adapter position is an index here; setData swaps in
     * the caller's list itself.
     */
    private List<EmPackage> empagdate = new ArrayList<>();
    private Empresenter empresenter;
    /**
     * Package id to integer position, iterated in insertion order; getSize and setClickTab read
     * the values as ascending thresholds, so they must rise with the key order.
     */
    private LinkedHashMap<String, Integer> pageSizeMap = new LinkedHashMap<>();
    /**
     * Package id of the highlighted tab; while it is empty, setData fills it with the first map
     * key.
     */
    private String selectedItem = "";
    private itemClickListener click;

    public interface itemClickListener {
        void onItemClick(int position);
    }

    private EmDataUtils utils = EmDataUtils.getInstance();

    public TabAdapter(Empresenter empresenter) {
        if (this.empresenter == null) {
            this.empresenter = empresenter;
        }
    }

    @Override
    public int getItemCount() {
        return empagdate.size();
    }

    /**
     * Counts leading map values that are at most size and stops at the first larger one. With
     * values 0, 8, 16 and size 10, the first two pass and 16 ends the loop, giving 2; an empty map
     * or a size below the first value gives 0.
     */
    public int getSize(int size) {
        int pos = 0;
        for (String key : pageSizeMap.keySet()) {
            if (size >= pageSizeMap.get(key)) {
                pos++;
            } else {
                break;
            }
        }
         return pos;
    }

    public void setClick(itemClickListener click) {
        this.click = click;
    }

    /**
     * Picks the last key whose value is at most position, with no early stop. With a=0, b=8, c=16
     * and position 10, a then b match, so b is selected; if nothing matches, the old selection
     * stays.
     */
    public void setClickTab(int position) {
        for (String s : pageSizeMap.keySet()) {
            if (position >= pageSizeMap.get(s)) {
                selectedItem = s;
            }
        }
        notifyDataSetChanged();

    }


    public void setClickedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * A selection made earlier is kept across new data, even when its id is not in the new map.
     */
    public void setData(List<EmPackage> material, LinkedHashMap<String, Integer> mMap) {
        this.empagdate = material;
        this.pageSizeMap = mMap;
        if (selectedItem.length() < 1) {
            Iterator<String> it = pageSizeMap.keySet().iterator();
            if (it.hasNext()) {
                selectedItem = it.next();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        holder.tablayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (click != null) {
                    // The mapped Integer is unboxed to int, so every displayed package id must be
                    // a key of pageSizeMap. The listener is told first, then the tab is
                    // highlighted and all tabs repaint.
                    click.onItemClick(pageSizeMap.get((empagdate.get(position).getEmPkgId())));
                }
                setClickedItem(empagdate.get(position).getEmPkgId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (selectedItem.equals(empagdate.get(position).getEmPkgId())) {
            holder.tablayout.setBackgroundResource(R.color.lightgrey);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.tablayout.setBackgroundResource(R.color.whites);
            holder.line.setVisibility(View.VISIBLE);
        }
        // Source order: the two built-in ids load bundled drawables, "-1000" loads its thumbnail
        // field, then a URI from EmDataUtils, and otherwise the thumbnail field plus a download
        // request.
        if (empagdate.get(position).getEmPkgId().equals(EmViewLayout.SHOWTYPE_PREEMOJI)) {
            Glide.with(ctx)
                    .load(R.drawable.f000)
                    .asBitmap()
                    .error(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.tabImage);
        } else if (empagdate.get(position).getEmPkgId().equals(EmViewLayout.SHOWTYPE_COLEMOJI)) {
            Glide.with(ctx)
                    .load(R.drawable.like)
                    .asBitmap()
                    .error(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.tabImage);
        } else if (empagdate.get(position).getEmPkgId().equals("-1000")) {
            Glide.with(ctx)
                    .load(empagdate.get(position).getEmPkgThn())
                    .asBitmap()
                    .error(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.tabImage);
        } else if (utils.getPkgUri(empagdate.get(position).getEmPkgId()) != null) {
            Glide.with(ctx)
                    .load(utils.getPkgUri(empagdate.get(position).getEmPkgId()))
                    .asBitmap()
                    .error(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.tabImage);
        } else {
            // Only this branch shows a placeholder and calls downloadPic, and it runs again on
            // each bind until getPkgUri returns non-null for this id.
            Glide.with(ctx)
                    .load(empagdate.get(position).getEmPkgThn())
                    .asBitmap()
                    .placeholder(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.tabImage);
            empresenter.downloadPic(empagdate.get(position).getEmPkgThn(), "1", empagdate.get(position).getEmPkgId(), "");
        }
    }

    /**
     * Static and shared by every adapter instance; onCreateViewHolder sets it to the application
     * context before any bind reads it, so Glide loads follow the application lifecycle.
     */
    private static Context ctx;

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ctx = parent.getContext().getApplicationContext();
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_view, parent, false));
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabImage;
        LinearLayout tablayout;
        View line;

        public TabViewHolder(View itemView) {
            super(itemView);
            tabImage = (ImageView) itemView.findViewById(R.id.emtion_tab);
            tablayout = (LinearLayout) itemView.findViewById(R.id.tablayout);
            line = itemView.findViewById(R.id.line);
        }
    }
}
