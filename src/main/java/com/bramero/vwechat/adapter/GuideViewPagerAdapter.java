package com.bramero.vwechat.adapter;

import android.view.View;

import com.bramero.vwechat.ui.im.adapter.AppGridViewPagerAdapter;

import java.util.List;

/**
 * Pages of the guide screen: one page per given view.
 */
public class GuideViewPagerAdapter extends AppGridViewPagerAdapter {

    public GuideViewPagerAdapter(List<View> views) {
        super(views);
    }
}
