// Stand-in for the host's contacts provider (authority "com.android.contacts"), registered only by tests and the start command, never in the manifest.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Phone lookup only: content://com.android.contacts/phone_lookup/<number> (ContactsContract.PhoneLookup)
 * gives _id, display_name, lookup and number of the contacts whose number matches as a phone number.
 * Contacts are added by inserting display_name and number into content://com.android.contacts/contacts
 * (ContactsContract.Contacts.CONTENT_URI); the lookup key is the row id.
 */
public class ContactsProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "display_name", "lookup", "number"};
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString() + "/")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String number = uri.getLastPathSegment();
        MatrixCursor result = new MatrixCursor(projection == null ? COLUMNS : projection);
        Cursor c = mHelper.getReadableDatabase().query("contacts", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            if (PhoneNumberUtils.compare(number, c.getString(2))) {
                MatrixCursor.RowBuilder row = result.newRow();
                row.add("_id", c.getLong(0)).add("display_name", c.getString(1))
                        .add("lookup", String.valueOf(c.getLong(0))).add("number", c.getString(2));
            }
        }
        c.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mHelper.getWritableDatabase().insert("contacts", null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update and delete is refused here, and getType below gives null for every URI; the
        // platform provider accepts changes on its contact tables and names a MIME type for its
        // URIs.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }
}
