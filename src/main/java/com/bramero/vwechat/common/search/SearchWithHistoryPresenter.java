package com.bramero.vwechat.common.search;

/**
 * Drives a search screen with history. As the search box's listener it hands each search to the
 * screen; start shows the history, record saves the current search, end leaves search.
 */
public interface SearchWithHistoryPresenter extends SearchListener {

    /** Enters search: shows the history while the search text is empty. */
    void start();

    /** Saves the current search text at the top of the history. */
    void record();

    /** Leaves search and clears the screen; false when search was not on. */
    boolean end();

    /** Marks search as on or off without touching the screen. */
    void setSearching(boolean searching);
}
