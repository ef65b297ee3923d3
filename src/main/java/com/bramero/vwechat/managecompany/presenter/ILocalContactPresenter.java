/*
 * Contract for the local contact list: searching, filtering by name and selecting an item.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface ILocalContactPresenter {

    void search(String str);

    void filterByName(String str);

    void selectItem(int position);

}
