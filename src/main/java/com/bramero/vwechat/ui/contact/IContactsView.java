/*
 * Methods the presenter calls to update the screen: the contact and member lists and single rows
 * in them, the search box and its results, the navigation path, the strip of picked heads, the
 * confirm button, the loading indicator and the finish of the pick.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import com.bramero.vwechat.util.Tuple2;

import java.util.List;

/**
 * The contacts browser/picker screen as ContactsPresenter drives it.
 */
public interface IContactsView {

    Context getContext();

    void clearSearchText();

    void complete();

    boolean hasSearchText();

    void refreshContacts();

    void refreshMembers();

    void setConfirmEnabled(boolean enabled);

    void setSearchLayoutVisible(boolean visible);

    void setSelectedHeads(List<SelectedHeadItem> list);

    void showContacts(List<GenericContactItem> items);

    void showLoading(boolean showLoading, String message);

    void showMemberList(List<GenericContactItem> items, int position);

    void showNavigation(List<Tuple2<String, String>> nodes);

    void showSearchResults(boolean show);

    void updateContactItem(int position, ContactItem item);

    void updateMemberItem(int position, GenericContactItem item);
}
