/*
 * Holds a ViewPager that fills the frame and gets a new adapter on each setDatas call. Each inner
 * list becomes one page, a four-column GridView over SvcGridViewAdapter. The pager builds pages
 * only when it asks for them and drops them again, so just the pages near the current one exist as
 * views.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zentezo.yellowpage.adapter.SvcGridViewAdapter;
import com.zentezo.yellowpage.entity.ServiceEntity;

import java.util.ArrayList;

/** Pages of service icons: each group of services is one page, a grid of four columns. */
public class GridCycleView extends FrameLayout {
	private final ViewPager pager;

	public GridCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDatas(final ArrayList<ArrayList<ServiceEntity>> pages) {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One page per inner list; an empty outer list gives a pager with no pages.
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				GridView grid = new GridView(getContext());
				grid.setNumColumns(4);
				// The third argument, false, is passed to SvcGridViewAdapter as it stands.
				grid.setAdapter(new SvcGridViewAdapter(getContext(), pages.get(position), false));
				container.addView(grid);
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the grid the pager no longer keeps, pairing with the addView in
				// instantiateItem.
				container.removeView((View) object);
			}
		});
	}
}
