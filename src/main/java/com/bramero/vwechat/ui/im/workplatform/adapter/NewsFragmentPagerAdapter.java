package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments = new ArrayList<>();

	public NewsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	/**
	 * After clear(), containsAll passes only for a non-empty argument, so the net effect is a
	 * replacement of the contents. An empty list leaves the adapter empty.
	 */
	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments.clear();
		if (!this.fragments.containsAll(fragments)) {
			if (fragments.size() > 0) {
				this.fragments.addAll(fragments);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

	}


	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}


	// positions past the end wrap around the fragment count
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 fragments, position 4 uses fragment 1. With none, the modulo throws
		// ArithmeticException.
		position = fragments.size() <= position ?
				position % fragments.size() : position;
		return super.instantiateItem(container, position);
	}

	/**
	 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so setFragments
	 * takes effect.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Identifies each page by its fragment instance rather than its position, so a fragment
	 * passed to setFragments is not confused with an earlier one at the same position.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(fragments.get(position));
	}

}
