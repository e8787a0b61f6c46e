// Stand-in for the host's telephony provider (authorities "sms" and "mms-sms"), registered only by tests and the start command, never in the manifest.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SMS and threads on SQLite, following android.provider.Telephony's contract: content://sms[/box][/id],
 * content://mms-sms/conversations[/threadId | /obsolete], canonical-addresses, canonical-address/id,
 * threadID?recipient=..., locked[/threadId]. A thread's date, snippet, message_count, read and error
 * follow its messages; a thread left without messages is removed.
 */
public class TelephonyProvider extends ContentProvider {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");
    private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

    private static final int SMS = 1, SMS_ID = 2, SMS_BOX = 3, SMS_BOX_ID = 4, CONVERSATIONS = 5,
            CONVERSATION = 6, OBSOLETE = 7, ADDRESSES = 8, ADDRESS = 9, THREAD_ID = 10, LOCKED = 11,
            LOCKED_THREAD = 12;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI("sms", null, SMS);
        sMatcher.addURI("sms", "#", SMS_ID);
        for (String box : BOXES.subList(1, BOXES.size())) {
            sMatcher.addURI("sms", box, SMS_BOX);
            sMatcher.addURI("sms", box + "/#", SMS_BOX_ID);
        }
        sMatcher.addURI("mms-sms", "conversations", CONVERSATIONS);
        sMatcher.addURI("mms-sms", "conversations/obsolete", OBSOLETE);
        sMatcher.addURI("mms-sms", "conversations/#", CONVERSATION);
        sMatcher.addURI("mms-sms", "canonical-addresses", ADDRESSES);
        sMatcher.addURI("mms-sms", "canonical-address/#", ADDRESS);
        sMatcher.addURI("mms-sms", "threadID", THREAD_ID);
        sMatcher.addURI("mms-sms", "locked", LOCKED);
        sMatcher.addURI("mms-sms", "locked/#", LOCKED_THREAD);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The sms table holds only these columns; the platform table also has columns such
                // as person, status, subject and service_center, so a projection or value naming
                // them fails here.
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER, body TEXT, locked INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                        + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                        + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, error INTEGER DEFAULT 0,"
                        + " has_attachment INTEGER DEFAULT 0, type INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Where w = new Where(selection, selectionArgs);
        String table = "sms";
        switch (sMatcher.match(uri)) {
            // A bare conversations URI reads the threads table here, whatever its query
            // parameters; the platform provider gives the threads table only for simple=true and
            // otherwise lists the newest message of each thread.
            case CONVERSATIONS:
                table = "threads";
                break;
            case CONVERSATION:
                // Only SMS rows are listed, each tagged with transport_type 'sms'; the platform
                // provider also merges the thread's MMS messages into this list.
                table = "(SELECT *, 'sms' AS transport_type FROM sms)";
                messages(uri, w);
                break;
            case ADDRESS:
                w.and("_id = ?", uri.getLastPathSegment());
                // fall through
            case ADDRESSES:
                table = "canonical_addresses";
                break;
            case THREAD_ID:
                long threadId = getOrCreateThread(db, uri.getQueryParameters("recipient"));
                return db.rawQuery("SELECT _id FROM threads WHERE _id = ?", new String[] {String.valueOf(threadId)});
            case LOCKED_THREAD:
                w.and("thread_id = ?", uri.getLastPathSegment());
                // fall through
            case LOCKED:
                w.and("locked = 1", null);
                return db.query("sms", new String[] {"_id"}, w.sql, w.args(), null, null, null, "1");
            default:
                messages(uri, w);
        }
        Cursor c = db.query(table, projection, w.sql, w.args(), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), table.equals("sms") ? SMS_URI : MMS_SMS_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int match = sMatcher.match(uri);
        if (match != SMS && match != SMS_BOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues(initial);
        if (match == SMS_BOX) {
            values.put("type", BOXES.indexOf(uri.getPathSegments().get(0)));
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        Long threadId = values.getAsLong("thread_id");
        if ((threadId == null || threadId <= 0) && values.getAsString("address") != null) {
            threadId = getOrCreateThread(db, Arrays.asList(values.getAsString("address")));
            values.put("thread_id", threadId);
        }
        long id = db.insert("sms", null, values);
        if (threadId != null) {
            updateThread(db, threadId);
        }
        notifyChange();
        return ContentUris.withAppendedId(SMS_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changeMessages(uri, new Where(selection, selectionArgs), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (sMatcher.match(uri) == OBSOLETE) {
            int count = mHelper.getWritableDatabase().delete("threads",
                    "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id NOT NULL)", null);
            if (count > 0) {
                notifyChange();
            }
            return count;
        }
        return changeMessages(uri, new Where(selection, selectionArgs), null);
    }

    /** Updates (values) or deletes (null) the uri's messages, then brings their threads in step. */
    private int changeMessages(Uri uri, Where w, ContentValues values) {
        messages(uri, w);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Set<Long> threads = new HashSet<Long>();
        Cursor c = db.query(true, "sms", new String[] {"thread_id"}, w.sql, w.args(), null, null, null, null);
        while (c.moveToNext()) {
            threads.add(c.getLong(0));
        }
        c.close();
        int count = values == null ? db.delete("sms", w.sql, w.args()) : db.update("sms", values, w.sql, w.args());
        for (long threadId : threads) {
            updateThread(db, threadId);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** Narrows w to the messages the uri names: sms[/box][/id], conversations (all) or conversations/threadId. */
    private static void messages(Uri uri, Where w) {
        List<String> segments = uri.getPathSegments();
        switch (sMatcher.match(uri)) {
            case SMS_BOX: case SMS_BOX_ID:
                w.and("type = ?", String.valueOf(BOXES.indexOf(segments.get(0))));
                // fall through
            case SMS: case SMS_ID:
                if (!segments.isEmpty() && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                    w.and("_id = ?", uri.getLastPathSegment());
                }
                break;
            case CONVERSATION:
                w.and("thread_id = ?", uri.getLastPathSegment());
                break;
            case CONVERSATIONS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null for every URI in this stub, while the platform SMS provider names a
        // directory or item MIME type for its URIs.
        return null;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }

    /** A thread's figures from its messages (drafts count for date and snippet only); removed when it has none. */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        String[] id = {String.valueOf(threadId)};
        if (DatabaseUtils.queryNumEntries(db, "sms", "thread_id = ?", id) == 0) {
            db.delete("threads", "_id = ?", id);
            return;
        }
        db.execSQL("UPDATE threads SET"
                + " date = (SELECT date FROM sms WHERE thread_id = ?1 ORDER BY date DESC LIMIT 1),"
                + " snippet = (SELECT body FROM sms WHERE thread_id = ?1 ORDER BY date DESC LIMIT 1),"
                + " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND type != 3),"
                + " read = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND type = 1 AND read = 0) = 0,"
                + " error = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND type = 5) > 0"
                + " WHERE _id = ?1", id);
    }

    /** The thread whose recipients are these addresses (compared as phone numbers), created when absent. */
    private long getOrCreateThread(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<Long>();
        for (String address : recipients) {
            long found = -1;
            Cursor c = db.query("canonical_addresses", null, null, null, null, null, null);
            while (found < 0 && c.moveToNext()) {
                if (address.equalsIgnoreCase(c.getString(1)) || PhoneNumberUtils.compare(address, c.getString(1))) {
                    found = c.getLong(0);
                }
            }
            c.close();
            if (found < 0) {
                ContentValues v = new ContentValues();
                v.put("address", address);
                found = db.insert("canonical_addresses", null, v);
            }
            if (!ids.contains(found)) {
                ids.add(found);
            }
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[] {"_id"}, "recipient_ids = ?", new String[] {recipientIds}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", recipientIds);
        v.put("date", System.currentTimeMillis());
        return db.insert("threads", null, v);
    }

    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(SMS_URI, null);
        context.getContentResolver().notifyChange(MMS_SMS_URI, null);
    }

    /** A selection with its arguments, ANDed with further conditions. */
    private static class Where {
        String sql;
        final List<String> args = new ArrayList<String>();

        Where(String selection, String[] selectionArgs) {
            sql = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }

        void and(String condition, String arg) {
            sql = sql == null ? condition : sql + " AND " + condition;
            if (arg != null) {
                args.add(arg);
            }
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }
}
