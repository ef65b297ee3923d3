/*
 * PagerAdapter over a fixed list of prebuilt page views. A page is added to the container when it
 * is instantiated and removed when it is destroyed. The view itself is the key object, matched by
 * identity in isViewFromObject.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AppGridViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public AppGridViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));// 删除页卡
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		if (views == null)
			return 0;
		else
			return views.size(); // 返回页卡的数量
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
		container.addView(views.get(position));// 添加页卡
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
