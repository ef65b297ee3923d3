package com.bramero.vwechat.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * A stand-in for the phone's contacts provider (the system's "com.android.contacts" authority), as
 * the start's phone has it (AppStart registers it): a new phone's address book, which holds no
 * one. A query answers the columns asked for, with no rows; Robolectric has no provider there and
 * answers null, which no phone does.
 */
public class PhoneContacts extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
