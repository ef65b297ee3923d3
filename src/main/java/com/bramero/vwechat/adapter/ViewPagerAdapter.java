package com.bramero.vwechat.adapter;

import android.view.View;

import com.bramero.vwechat.ui.im.adapter.AppGridViewPagerAdapter;
import com.bramero.vwechat.view.JazzyViewPager;

import java.util.List;

/**
 * Pages of a JazzyViewPager built from ready views (face pages, theme templates): one page per
 * view.
 */
public class ViewPagerAdapter extends AppGridViewPagerAdapter {

    public ViewPagerAdapter(List<View> views, JazzyViewPager pager) {
        super(views);
    }
}
