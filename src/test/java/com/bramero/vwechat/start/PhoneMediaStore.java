package com.bramero.vwechat.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the phone's media store (the system's provider of the "media" authority), as the
 * start's phone has it (AppStart registers it). It keeps the files scanned into it: a scan, which
 * starting an intent with a camera's file output asks for, gives the file its content URI; a
 * query of that URI gives the file's id and path (the columns asked for of _ID and DATA, both if none
 * are named), as does a query of the pictures by path.
 */
public class PhoneMediaStore extends ContentProvider {

    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
            return null;
        }
        if (!paths.contains(path)) {
            paths.add(path);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path) + 1));
        return out;
    }

    /** A file's URI gives its row; the collection gives the rows of the path asked for (DATA = ?), or all. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        String item = uri.getLastPathSegment();
        for (int id = 1; id <= paths.size(); id++) {
            if (TextUtils.isDigitsOnly(item) ? item.equals(String.valueOf(id))
                    : selectionArgs == null || selectionArgs[0].equals(paths.get(id - 1))) {
                cursor.newRow().add(MediaStore.MediaColumns._ID, id).add(MediaStore.MediaColumns.DATA, paths.get(id - 1));
            }
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
