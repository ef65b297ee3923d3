package com.bramero.vwechat.ui.im.workCircle;

import android.view.View;

import com.bramero.vwechat.ui.im.adapter.AppGridViewPagerAdapter;

import java.util.List;

/**
 * Pages of a pager built from ready views (task tabs, photo details): one page per view.
 */
public class ViewPagerAdapter extends AppGridViewPagerAdapter {

    public ViewPagerAdapter(List<View> views) {
        super(views);
    }
}
