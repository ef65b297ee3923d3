/*
 * Stores each history as a JSON array string in one preferences file, under historyKey joined to
 * the login number, so each screen and each login keep separate lists. onSearch and onClear store
 * the latest text, mark search as on and pass the text to the view. start shows the stored list
 * only while no text is pending. end resets the state and clears the view.
 */
package com.bramero.vwechat.common.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last searches of one search screen (named by historyKey) per login number, newest
 * first and at most MAX_HISTORY of them, in the app's preferences.
 */
public class SearchWithHistoryPresenterImpl implements SearchWithHistoryPresenter {

    /**
     * record drops the oldest entries beyond this count.
     */
    static final int MAX_HISTORY = 10;

    private final SearchHistoryView view;
    private final String historyKey;
    private boolean searching;
    /**
     * Latest text from onSearch; empty while no search text is pending.
     */
    private String lastText = "";

    public SearchWithHistoryPresenterImpl(SearchHistoryView view, String historyKey) {
        this.view = view;
        this.historyKey = historyKey;
    }

    private SharedPreferences prefs() {
        return VWeChatApplication.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    private String key() {
        // For example, historyKey "group" and login number "100" give the key "group_100".
        return historyKey + "_" + LoginUtil.getLN();
    }

    List<String> loadHistory() {
        // A missing entry parses as the empty array, and a null parse result is replaced with an
        // empty list.
        List<String> list = JSON.parseArray(prefs().getString(key(), "[]"), String.class);
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    public void start() {
        searching = true;
        if (lastText.length() == 0) {
            view.showSearchHistory(loadHistory());
        }
    }

    @Override
    public void record() {
        String text = view.getSearchText();
        // Falls back to the last reported search when the box text is null or blank.
        if (text == null || text.trim().length() == 0) {
            text = lastText;
        }
        text = text.trim();
        if (text.length() == 0) {
            return;
        }
        List<String> history = loadHistory();
        // Removing an equal entry first moves a repeated search to the top instead of duplicating
        // it: recording a with [b, a, c] stored gives [a, b, c].
        history.remove(text);
        history.add(0, text);
        // With ten entries stored, a new text makes eleven, and the oldest one is dropped.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        // apply writes in the background; the next loadHistory still sees the new value through
        // the same preferences object.
        prefs().edit().putString(key(), JSON.toJSONString(history)).apply();
    }

    @Override
    public boolean end() {
        // Nothing to leave, so state and view are left untouched.
        if (!searching) {
            return false;
        }
        searching = false;
        lastText = "";
        view.clear();
        return true;
    }

    @Override
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    @Override
    public void onSearch(String text) {
        lastText = text == null ? "" : text;
        searching = true;
        view.onSearchTextChanged(lastText);
    }

    @Override
    public void onClear() {
        // Clearing is reported as an empty search, so lastText is reset and the view receives
        // empty text.
        onSearch("");
    }
}
