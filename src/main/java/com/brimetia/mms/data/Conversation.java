/*
 * Keeps one Conversation object per thread id, built and refreshed from rows of the provider's
 * simple threads listing. init reloads the whole cache at start-up and sets loadingThreads
 * meanwhile. from and get update the cached object in place from a cursor row, which also resolves
 * recipients through ContactList and Contact. The static start helpers hand queries and deletes to
 * the caller's AsyncQueryHandler, whose tokens and cookies let its callbacks tell results apart.
 * The mark methods write read and seen flags, then refresh the new-message notification.
 */
package com.brimetia.mms.data;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import com.brimetia.mms.transaction.MessagingNotification;

import java.util.HashMap;

/**
 * A message thread of the telephony provider, cached by thread id. Rows come from the provider's
 * conversations in ALL_THREADS_PROJECTION order.
 */
public class Conversation {
    private static final Uri mAllThreadsUri =
            Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static final Uri LOCKED_URI = Uri.parse("content://mms-sms/locked");
    private static final String[] ALL_THREADS_PROJECTION = {
        Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, Threads.SNIPPET,
        Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR, Threads.HAS_ATTACHMENT
    };
    /**
     * Column positions in ALL_THREADS_PROJECTION. Reordering the projection without updating these
     * makes fillFromCursor read the wrong columns.
     */
    private static final int ID = 0, DATE = 1, RECIPIENT_IDS = 3, SNIPPET = 4, READ = 6, ERROR = 7;
    private static final String DEFAULT_SORT_ORDER = "date DESC";

    /**
     * Its lock also guards mLoadingThreads.
     */
    private static final HashMap<Long, Conversation> mCache = new HashMap<Long, Conversation>();
    private static boolean mLoadingThreads;

    private final Context mContext;
    private long mThreadId;
    private ContactList mRecipients = new ContactList();
    private long mDate;
    private String mSnippet;
    private boolean mHasUnreadMessages;
    private boolean mHasError;

    private Conversation(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Fills the cache anew from every thread in the provider. */
    public static void init(Context context) {
        synchronized (mCache) {
            // The address cache is cleared along with the thread cache, so recipients are read
            // afresh from the canonical-address table during this reload.
            mLoadingThreads = true;
            mCache.clear();
            ContactList.clearAddressCache();
        }
        // Runs on the caller's thread. Every row also resolves its recipients, so start-up cost
        // grows with the number of threads and recipients.
        Cursor c = context.getContentResolver().query(mAllThreadsUri, ALL_THREADS_PROJECTION, null, null, null);
        try {
            // A null cursor leaves the cache empty. The finally block clears the loading flag even
            // if a row throws.
            while (c != null && c.moveToNext()) {
                from(context, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            synchronized (mCache) {
                mLoadingThreads = false;
            }
        }
    }

    public static boolean loadingThreads() {
        synchronized (mCache) {
            return mLoadingThreads;
        }
    }

    /** The conversation of the cursor's current row, from the cache and brought up to date with the row. */
    public static Conversation from(Context context, Cursor cursor) {
        // Cached objects are reused, so binding the same thread again gets the same instance with
        // refreshed fields.
        long threadId = cursor.getLong(ID);
        Conversation conv;
        synchronized (mCache) {
            conv = mCache.get(threadId);
            if (conv == null) {
                conv = new Conversation(context);
                mCache.put(threadId, conv);
            }
        }
        // Filled outside the map lock because filling runs provider queries. The object's own lock
        // makes getRecipients wait until the fill has finished.
        conv.fillFromCursor(cursor);
        return conv;
    }

    /** The conversation of a content://mms-sms/conversations/<threadId> uri; null when there is no such thread. */
    public static Conversation get(Context context, Uri uri, boolean allowQuery) {
        if (uri == null) {
            return null;
        }
        // ContentUris.parseId reads the last path segment, so a uri ending in /42 looks up thread
        // 42. A last segment that is not a number makes it throw.
        return get(context, ContentUris.parseId(uri), allowQuery);
    }

    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        // Queries the single row for this id. A thread that no longer exists gives null but leaves
        // any cached object in place.
        Cursor c = context.getContentResolver().query(mAllThreadsUri, ALL_THREADS_PROJECTION,
                Threads._ID + "=?", new String[] {String.valueOf(threadId)}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? from(context, c) : null;
        } finally {
            c.close();
        }
    }

    private synchronized void fillFromCursor(Cursor c) {
        mThreadId = c.getLong(ID);
        mDate = c.getLong(DATE);
        mSnippet = c.getString(SNIPPET);
        // The provider's read column is 0 when the thread has unread messages, so 0 maps to true
        // here.
        mHasUnreadMessages = c.getInt(READ) == 0;
        mHasError = c.getInt(ERROR) != 0;
        // Resolving recipients queries the canonical-address table for uncached ids and loads
        // stale contacts, so this call can block.
        mRecipients = ContactList.getByIds(mContext, c.getString(RECIPIENT_IDS), false);
    }

    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        // Cancels any still-pending operation with the same token, so repeated calls do not stack
        // up results.
        handler.cancelOperation(token);
        handler.startQuery(token, null, mAllThreadsUri, ALL_THREADS_PROJECTION, null, null, DEFAULT_SORT_ORDER);
    }

    /** Queries the locked messages of a thread, or of all threads for -1; the cookie is the thread id as a Long. */
    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler, long threadId, int token) {
        handler.cancelOperation(token);
        Uri uri = threadId == -1 ? LOCKED_URI : ContentUris.withAppendedId(LOCKED_URI, threadId);
        handler.startQuery(token, Long.valueOf(threadId), uri, ALL_THREADS_PROJECTION, null, null, DEFAULT_SORT_ORDER);
    }

    /** Deletes a thread's messages; locked ones only when deleteAll. */
    public static void startDelete(AsyncQueryHandler handler, int token, boolean deleteAll, long threadId) {
        Uri uri = ContentUris.withAppendedId(Threads.CONTENT_URI, threadId);
        // The selection does the filtering: null lets the provider delete every message of the
        // thread, while locked=0 leaves locked messages untouched.
        handler.startDelete(token, null, uri, deleteAll ? null : Sms.LOCKED + "=0", null);
    }

    public static void startDeleteAll(AsyncQueryHandler handler, int token, boolean deleteAll) {
        handler.startDelete(token, null, Threads.CONTENT_URI, deleteAll ? null : Sms.LOCKED + "=0", null);
    }

    /** Removes threads that have no messages left. */
    public static void asyncDeleteObsoleteThreads(AsyncQueryHandler handler, int token) {
        handler.startDelete(token, null, Threads.OBSOLETE_THREADS_URI, null, null);
    }

    public static void markAllConversationsAsSeen(Context context) {
        markAllConversationsAsSeen(context, false);
    }

    /** Marks every received message seen, and read too when alsoRead; the notification follows. */
    public static void markAllConversationsAsSeen(Context context, boolean alsoRead) {
        ContentValues values = new ContentValues();
        values.put(Sms.SEEN, 1);
        if (alsoRead) {
            values.put(Sms.READ, 1);
        }
        // Only inbox rows are touched. With alsoRead the selection becomes seen=0 OR read=0, so a
        // message that was already seen but is still unread is also marked read.
        context.getContentResolver().update(Sms.Inbox.CONTENT_URI, values,
                alsoRead ? Sms.SEEN + "=0 OR " + Sms.READ + "=0" : Sms.SEEN + "=0", null);
        // Passes isNew false, so the notification is rebuilt or removed from the updated flags
        // without alerting again.
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(context, false, false);
    }

    public long getThreadId() {
        return mThreadId;
    }

    public synchronized ContactList getRecipients() {
        return mRecipients;
    }

    public long getDate() {
        return mDate;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean hasUnreadMessages() {
        return mHasUnreadMessages;
    }

    public boolean hasError() {
        return mHasError;
    }

    /** Marks the thread's messages read and seen, and updates the new-message notification. */
    public void markAsRead() {
        ContentValues values = new ContentValues();
        values.put(Sms.READ, 1);
        values.put(Sms.SEEN, 1);
        // The selection limits the update to rows that still need it.
        mContext.getContentResolver().update(ContentUris.withAppendedId(Threads.CONTENT_URI, mThreadId),
                values, Sms.READ + "=0 OR " + Sms.SEEN + "=0", null);
        // The cached flag is set directly rather than re-read, so it stays false until the
        // thread's row is loaded again.
        mHasUnreadMessages = false;
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(mContext, false, false);
    }
}
