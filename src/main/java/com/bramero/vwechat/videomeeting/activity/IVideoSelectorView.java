/*
 * Defines what a video-contact selector screen offers to the code driving it: replacing or
 * appending the contact list, reading data and setting the selection, refreshing, toasts, showing
 * a contact selection and a has-more state.
 */
package com.bramero.vwechat.videomeeting.activity;

import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;

import java.util.List;

public interface IVideoSelectorView {

    void addContactsList(List<SelectorModel> selectorModels);

    void setContactsList(List<SelectorModel> selectorModels);

    List<SelectorModel> getDataSet();

    void setSelectedList(List<SelectorModel> list);

    void notifyDataSetChanged();

    void showToast(String text);

    void contactSelect_Show(boolean isItem, SelectorModel selectorModel);

    void showHasMore(boolean isHasMore);
}
