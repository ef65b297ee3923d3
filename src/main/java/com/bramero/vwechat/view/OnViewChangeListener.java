package com.bramero.vwechat.view;

/**
 * Told which page of a guide is showing.
 */
public interface OnViewChangeListener {
	void onPageSelected(int position);
}
