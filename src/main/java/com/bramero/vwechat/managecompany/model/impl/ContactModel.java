package com.bramero.vwechat.managecompany.model.impl;

import android.content.AsyncQueryHandler;
import android.provider.ContactsContract;

/**
 * Loads the phone's own contacts: id, display name, sort key and photo, ordered by sort key.
 * The rows arrive in the handler's onQueryComplete.
 */
public class ContactModel {

    public static final String[] PROJECTION = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.SORT_KEY_PRIMARY,
            ContactsContract.Contacts.PHOTO_URI
    };

    public void queryContacts(AsyncQueryHandler handler) {
        handler.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI, PROJECTION,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null,
                ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }
}
