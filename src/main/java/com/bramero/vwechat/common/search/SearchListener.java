package com.bramero.vwechat.common.search;

/**
 * Told by a CommonSearchLayout when a search is asked for and when the search text is cleared.
 */
public interface SearchListener {

    void onSearch(String text);

    void onClear();
}
