package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

/**
 * Screen listing local contacts. A position given to getContactLocation or removeContact refers to
 * the list last passed to showContactLocations.
 */
public interface ILocalContactView extends IActivity {
    /**
     * show numbers to call or send message with
     *
     * @param numbers phone numbers
     */
    void showNumbers(String[] numbers);

    ContactLocationBean getContactLocation(int position);

    /**
     * notify that the contact at position is removed
     *
     * @param position where contact is removed
     */
    void removeContact(int position);

    /**
     * show contacts
     *
     * @param contactNums data of contacts
     */
    void showContactLocations(List<ContactLocationBean> contactNums);

    /**
     * show message to user
     * @param msg string message to show
     */
    void showMessage(String msg);
}
