package com.bramero.vwechat.mail.adapter;

import android.view.animation.Animation;

/**
 * Animation listener that clears the adapter's expanded-group marker when the animation ends.
 */
class ContactAdapter$2
		implements Animation.AnimationListener {
	ContactAdapter adapter;

	public void onAnimationEnd(Animation animation) {
		ContactAdapter adapter = this.adapter;
		// Resets to -1, meaning no group, then redraws so rows no longer reflect the clicked
		// group.
		adapter.expandedGroup = -1;
		adapter.notifyDataSetChanged();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {}
}
