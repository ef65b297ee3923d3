/*
 * Stacks a 7-column emoji grid over a horizontal tab strip. Tapping page 0 shows the preset faces,
 * and any other page reloads and shows the collected emojis. Both adapters are built once and
 * swapped on the one grid. setItemClicklistener hands a single listener to both adapters, so taps
 * report the same way whichever tab is showing.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.empresenter.Empresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The emoji panel under the chat input: a grid of emojis and, below it, a tab strip to switch
 * between the preset faces and the collected emojis.
 */
public class EmViewLayout extends LinearLayout {
    public static final String SHOWTYPE_PREEMOJI = "pre";
    public static final String SHOWTYPE_COLEMOJI = "col";

    private final GridView grid;
    private final EmotionAdapter presetAdapter;
    private final EmotionAdapter collectedAdapter;

    public EmViewLayout(Context context) {
        this(context, null);
    }

    public EmViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        presetAdapter = new EmotionAdapter(context, true);
        collectedAdapter = new EmotionAdapter(context, false);
        grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(presetAdapter);
        // Height 0 with weight 1 gives the grid all the height left over after the tab strip,
        // which wraps its content.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        RecyclerView tabs = new RecyclerView(context);
        tabs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final TabAdapter tabAdapter = new TabAdapter(new Empresenter());
        List<EmPackage> packages = new ArrayList<>();
        packages.add(new EmPackage(SHOWTYPE_PREEMOJI, ""));
        packages.add(new EmPackage(SHOWTYPE_COLEMOJI, ""));
        // Preset is page 0 and collected is page 1, which matches the test in the click handler
        // below.
        LinkedHashMap<String, Integer> firstPage = new LinkedHashMap<>();
        firstPage.put(SHOWTYPE_PREEMOJI, 0);
        firstPage.put(SHOWTYPE_COLEMOJI, 1);
        tabAdapter.setData(packages, firstPage);
        tabAdapter.setClick(new TabAdapter.itemClickListener() {
            @Override
            public void onItemClick(int page) {
                if (page == 0) {
                    grid.setAdapter(presetAdapter);
                } else {
                    // Reload before showing, so emojis collected since the adapter was built
                    // appear in the grid.
                    collectedAdapter.reload();
                    grid.setAdapter(collectedAdapter);
                }
            }
        });
        tabs.setAdapter(tabAdapter);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call this after construction. Until then taps and long presses do nothing, because the
     * adapter skips a null listener.
     */
    public void setItemClicklistener(EmotionAdapter.EmotionItemClickListener listener) {
        presetAdapter.setListener(listener);
        collectedAdapter.setListener(listener);
    }
}
