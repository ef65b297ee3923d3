/*
 * Extends TouchImageView without adding any behavior, forwarding both the code-only constructor
 * and the XML-inflation constructor so the view can be created either way.
 */
package com.leaf.imagebrowse;

import android.content.Context;
import android.util.AttributeSet;

import com.bramero.vwechat.util.custom.TouchImageView;

/**
 * The zoomable picture of the image browser.
 */
public class ZoomImageView extends TouchImageView {

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
