/*
 * Presenter contract for a member selector: toggling one entry, paging contacts, bulk selection.
 */
package com.bramero.vwechat.videomeeting.presenter;

import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;

public interface IVideoSelectorPresenter {
    void Click(SelectorModel model);

    void loadMoreData();

    void selectAll(String fixationIds);
}
