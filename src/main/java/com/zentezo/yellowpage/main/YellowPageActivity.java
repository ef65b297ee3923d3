/*
 * Sets a bare FrameLayout as the screen and, on a fresh start only, adds MainFragment into it by
 * that frame's id.
 */
package com.zentezo.yellowpage.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/** The yellow-pages home, opened by InitUtil: hosts MainFragment. */
public class YellowPageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The fragment transaction needs an id for its container, so the frame is given
		// android.R.id.content + 1.
		container.setId(android.R.id.content + 1);
		setContentView(container);
		// After a restore the fragment manager puts the saved fragment back by itself, so adding
		// here again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), new MainFragment()).commit();
		}
	}
}
