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

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the phone's media store (the system's provider of the "media" authority), as the
 * start's phone has it (AppStart registers it). It keeps the files scanned into it: a scan, which
 * starting an intent with a camera's file output asks for, gives the file its content URI; a
 * query of that URI gives the file's path (DATA).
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

    private String path(Uri uri) {
        int id = (int) ContentUris.parseId(uri);
        return id > 0 && id <= paths.size() ? paths.get(id - 1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        if (path(uri) != null) {
            cursor.addRow(new Object[]{path(uri)});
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
