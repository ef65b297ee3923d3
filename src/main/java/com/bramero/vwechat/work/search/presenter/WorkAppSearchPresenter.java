/*
 * Search screen actions: look up apps by text, and open a chosen app from a context.
 */
package com.bramero.vwechat.work.search.presenter;

import android.content.Context;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkAppSearchPresenter {
    void search(String content);

    void openApp(CollectionAppDTO collectionAppDTO, Context context);
}
