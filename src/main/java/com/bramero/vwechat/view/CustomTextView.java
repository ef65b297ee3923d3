package com.bramero.vwechat.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells whether its text is cut off, so a "more" button can be shown.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True when the text needs more lines than the view shows, or its last line is ellipsized. */
	public boolean isOverflowed() {
		Layout layout = getLayout();
		if (layout == null) {
			return false;
		}
		int lines = layout.getLineCount();
		return lines > getMaxLines() || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
	}
}
