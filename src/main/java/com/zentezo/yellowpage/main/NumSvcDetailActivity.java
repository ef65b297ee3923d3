/*
 * Reads a serialized NumberEntity from the intent and lists its text fields and phone numbers in a
 * vertical layout. addLine builds each row and skips empty values. Each phone row gets a click
 * handler that passes its number to ApplicationUtils.openDialer.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * The details of one listing (the "entity" extra): its name, address and website, and its
 * numbers; tapping a number opens the dialer with it.
 */
public class NumSvcDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NumberEntity entity = (NumberEntity) getIntent().getSerializableExtra("entity");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CustomActionBar bar = new CustomActionBar(this);
		String title = getIntent().getStringExtra("title");
		// The title extra comes first, then the entity's name, then an empty string. With no title
		// extra and a name "A", the bar shows "A".
		bar.setTextTitle(title != null ? title : entity != null ? entity.getName() : "");
		root.addView(bar);
		// With no entity in the intent, only the bar is shown.
		if (entity != null) {
			addLine(root, entity.getName());
			addLine(root, entity.getAddress());
			addLine(root, entity.getWebsite());
			if (entity.getPhones() != null) {
				// final lets each anonymous listener capture its own entry, so tapping a row dials
				// that row's number.
				for (final PhonesEntity phone : entity.getPhones()) {
					TextView line = addLine(root, phone.getPhone());
					// An empty or null number gives no row, so there is nothing to attach a
					// listener to.
					if (line != null) {
						line.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ApplicationUtils.openDialer(NumSvcDetailActivity.this, phone.getPhone());
							}
						});
					}
				}
			}
		}
		setContentView(root);
	}

	private TextView addLine(LinearLayout root, String text) {
		// Returns null instead of adding a blank row, so callers must check the result before
		// using it.
		if (text == null || text.length() == 0) return null;
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(17);
		// setPadding takes pixels, while setTextSize(float) above takes sp.
		view.setPadding(32, 24, 32, 24);
		root.addView(view);
		return view;
	}
}
