/*
 * Caches one Contact per phone number and fills it from the contacts provider's phone lookup. The
 * content observer set up in init marks every cached entry stale on any contacts change. get then
 * reloads a stale entry and, when the reload changed an already known name or lookup uri, passes
 * it to a snapshot of the registered listeners. init must run before get, because load needs the
 * stored application context.
 */
package com.brimetia.mms.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A recipient's number and what the contacts provider's phone lookup knows of it. Contacts are cached by
 * number; invalidateCache marks them stale and the next get reloads them, telling the listeners when the
 * name or contact changed. A lookup is one indexed query, so get loads at once whether or not it may block.
 */
public class Contact {
    public interface UpdateListener {
        void onUpdate(Contact updated);
    }

    private static final String[] LOOKUP_PROJECTION = {
        ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.LOOKUP_KEY
    };
    /**
     * Guarded by its own lock. The same Contact instance is handed out for a number until init
     * clears the map, so callers may hold it and see later reloads.
     */
    private static final HashMap<String, Contact> mCache = new HashMap<String, Contact>();
    private static final HashSet<UpdateListener> mListeners = new HashSet<UpdateListener>();
    private static Context mContext;

    private final String mNumber;
    private String mName;
    private Uri mContactUri;
    /**
     * Starts true so the first get performs the lookup.
     */
    private boolean mIsStale = true;

    private Contact(String number) {
        mNumber = number;
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        synchronized (mCache) {
            mCache.clear();
        }
        synchronized (mListeners) {
            mListeners.clear();
        }
        // A contact saved or changed while the app runs shows on the next get.
        mContext.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        invalidateCache();
                    }
                });
    }

    /**
     * The map lock is released before loading, so a slow lookup for one number does not hold up
     * other numbers; load itself is synchronized on the instance. Listeners are copied out first,
     * so a listener may add or remove listeners while it is being notified.
     */
    public static Contact get(String number, boolean canBlock) {
        Contact contact;
        synchronized (mCache) {
            contact = mCache.get(number);
            if (contact == null) {
                contact = new Contact(number);
                mCache.put(number, contact);
            }
        }
        if (contact.mIsStale && contact.load()) {
            List<UpdateListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<UpdateListener>(mListeners);
            }
            for (UpdateListener l : listeners) {
                l.onUpdate(contact);
            }
        }
        return contact;
    }

    /** The contact's name for this number, or fallback when no contact has it. */
    public static String getContactName(Context context, String number, String fallback) {
        Contact contact = get(number, true);
        return contact.existsInDatabase() ? contact.getName() : fallback;
    }

    public static void invalidateCache() {
        synchronized (mCache) {
            for (Contact c : mCache.values()) {
                c.mIsStale = true;
            }
        }
    }

    public static void addListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.add(l);
        }
    }

    public static void removeListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.remove(l);
        }
    }

    /** Looks the number up; true when a loaded contact changed from what was known before. */
    private synchronized boolean load() {
        // A first load never counts as a change, so listeners only hear of updates to an entry
        // that was already loaded. A number with no contact still stores an empty name, which
        // makes its next reload count as loaded.
        boolean wasLoaded = mName != null;
        String name = "";
        Uri uri = null;
        // An empty number skips the query and ends with an empty name and no uri.
        Cursor c = TextUtils.isEmpty(mNumber) ? null : mContext.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber)),
                LOOKUP_PROJECTION, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    name = c.getString(1);
                    uri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(2));
                }
            } finally {
                c.close();
            }
        }
        // Example: a cached "Ann" reloaded as "Anne" with the same lookup uri gives true. An
        // unchanged name whose contact row disappeared also gives true, because the uri goes from
        // a value to null.
        boolean changed = wasLoaded && !(name.equals(mName) && (uri == null ? mContactUri == null : uri.equals(mContactUri)));
        mName = name;
        mContactUri = uri;
        mIsStale = false;
        return changed;
    }

    public String getNumber() {
        return mNumber;
    }

    /** The contact's name, or the number when there is none. */
    public String getName() {
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    public Uri getUri() {
        return mContactUri;
    }

    /**
     * Reflects the last load. A Contact returned by get has always been loaded at least once.
     */
    public boolean existsInDatabase() {
        return mContactUri != null;
    }
}
