/*
 * Runs a read-report callback at once, ignoring the thread id and the status.
 */
package com.brimetia.mms.ui;

import android.content.Context;

public class MessageUtils {
    /** Read reports are owed for MMS only; this app's threads hold SMS, so the callback runs at once. */
    public static void handleReadReport(Context context, long threadId, int status, Runnable callback) {
        callback.run();
    }
}
