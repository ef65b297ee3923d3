package com.bramero.vwechat.view.customSeekbar;

/**
 * Told the level the user picked on a {@link CustomSeekbar}.
 */
public interface ResponseOnTouch {
	void onTouchResponse(int level);
}
