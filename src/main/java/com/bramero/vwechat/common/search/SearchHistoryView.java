package com.bramero.vwechat.common.search;

import java.util.List;

/**
 * A search screen with a history of past searches, driven by SearchWithHistoryPresenter.
 * The screens name two of the calls in several ways; the presenter calls showSearchHistory and
 * onSearchTextChanged, which hand on to the other names a screen may implement instead.
 */
public interface SearchHistoryView {

    /** Clears the shown results and leaves search. */
    void clear();

    /** The text in the search box. */
    default String getSearchText() {
        return "";
    }

    /** Shows the past searches, newest first. */
    default void showSearchHistory(List<String> history) {
        showHistory(history);
    }

    default void showHistory(List<String> history) {
    }

    /** The search text changed; an empty text means "show the history again". */
    default void onSearchTextChanged(String text) {
        onTextChanged(text);
    }

    default void onTextChanged(String text) {
        onSearchTextChange(text);
    }

    default void onSearchTextChange(String text) {
        onSearch(text);
    }

    default void onSearch(String text) {
    }
}
