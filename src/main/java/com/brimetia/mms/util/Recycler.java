/*
 * Reads the auto delete switch, which is off by default. It also tells whether any conversation
 * thread holds more messages than the per-thread limit, which comes from the default shared
 * preferences.
 */
package com.brimetia.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony.Threads;

/** The old-message limit: auto delete switch and the per-thread SMS limit. */
public class Recycler {
    private static final int DEFAULT_SMS_LIMIT = 500;

    public static boolean isAutoDeleteEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_delete", false);
    }

    /** True when any thread holds more SMS than the limit (pref_key_sms_delete_limit). */
    public static boolean checkForThreadsOverLimit(Context context) {
        int limit = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_key_sms_delete_limit", DEFAULT_SMS_LIMIT);
        // Only thread ids are fetched and the filter does the counting. With the default limit of
        // 500, a thread of 501 messages matches and one of exactly 500 does not.
        Cursor c = context.getContentResolver().query(Threads.CONTENT_URI, new String[] {Threads._ID},
                Threads.MESSAGE_COUNT + ">?", new String[] {String.valueOf(limit)}, null);
        // A null cursor from the resolver counts as no thread over the limit.
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }
}
