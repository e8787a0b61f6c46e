/*
 * Refreshes the new-message indicator only while the notifications preference is on. A preference
 * that was never stored counts as on.
 */
package com.brimetia.mms.ui.cb;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brimetia.mms.transaction.MessagingNotification;

/**
 * Status-bar notification of unread messages, when its preference is on.
 */
public class StatusbarCb {
    public static void checkStartStatusbarService(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_enable_notifications", true)) {
            MessagingNotification.nonBlockingUpdateNewMessageIndicator(context, false, false);
        }
    }
}
