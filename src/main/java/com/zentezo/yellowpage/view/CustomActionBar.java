package com.zentezo.yellowpage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;

/**
 * The title bar of the yellow-page screens: a back button on the left (it closes the screen
 * unless a listener is set) and the title in the middle, on the style's primary colour.
 */
public class CustomActionBar extends RelativeLayout {
	private final TextView back;
	private final TextView title;

	public CustomActionBar(final Context context) {
		super(context);
		setBackgroundColor(StytleConfig.primaryColor);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		back = new TextView(context);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) ((Activity) context).finish();
			}
		});
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(back, backParams);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, pad, 0, pad);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(title, titleParams);
	}

	public void setTextTitle(String text) {
		title.setText(text);
	}

	public void setBackListener(OnClickListener listener) {
		back.setOnClickListener(listener);
	}
}
