/*
 * Lets other apps read files from the app's private files folder through content URIs. getUri
 * turns a file into a URI that holds only its name, and openFile maps that name back onto the
 * files folder. Every other provider operation is empty, and the MIME type is always PNG.
 */
package com.brimetia.mms.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the snapshot PNGs of the app's files folder, read-only, as
 * content://AUTHORITY/<file name>, so that the app that a snapshot is shared with can read it.
 */
public class SnapshotProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dorrotec.mms7.imessager.snapshot";

    /**
     * Only the file name goes into the URI, so openFile finds the file only when it sits directly
     * in the files folder.
     */
    public static Uri getUri(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
        // The requested mode is ignored, and every open is read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
