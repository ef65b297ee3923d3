/*
 * Contract the search screen drives: search runs a keyword query, and refresh reloads recent-call
 * data.
 */
package com.bramero.vwechat.ui.voip.search.presenter;

public interface IVoipSearchPresenter {
    void search(String key);

    void refresh();
}
