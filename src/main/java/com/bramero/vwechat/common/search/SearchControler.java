package com.bramero.vwechat.common.search;

import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

/**
 * What a generic search screen searches: it is handed to the screen in an Intent, bound to it,
 * and gives the title, the results, their adapter and what a click on a result does. The screen
 * calls bind, showResult, setVoiceSearch and shouldAdjustLayout, which hand on to bindActivity,
 * updateResults and the search flag.
 */
public interface SearchControler extends Parcelable {

    void bindActivity(IActivity activity);

    default void bind(IActivity activity) {
        bindActivity(activity);
    }

    String getTitle();

    /** Whether the search was started by voice. */
    void setSearchEnabled(boolean enabled);

    boolean isSearchEnabled();

    default void setVoiceSearch(boolean voice) {
        setSearchEnabled(voice);
    }

    /** A voice search lays the search box out for voice input. */
    default boolean shouldAdjustLayout() {
        return isSearchEnabled();
    }

    List search(String keyword);

    void updateResults(List results);

    default void showResult(List results) {
        updateResults(results);
    }

    ListAdapter getAdapter();

    AdapterView.OnItemClickListener getOnItemClickListener();
}
