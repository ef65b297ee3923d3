package com.bramero.vwechat.common.search;

/**
 * Marks a list adapter that highlights the search keyword in its rows with a TextViewHighLightUtil.
 */
public interface HighlighterResult {
}
