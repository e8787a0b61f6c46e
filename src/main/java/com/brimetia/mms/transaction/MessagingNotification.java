/*
 * Builds the two status-bar notifications from the SMS provider's current state rather than from
 * caller data. Each update re-queries the inbox or the failed messages, then posts or cancels a
 * notification under a fixed id. Both use one builder, which creates the high-importance channel
 * on first use from API 26 on and attaches a tap intent to the conversation list.
 */
package com.brimetia.mms.transaction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;

import com.brimetia.mms.data.Contact;
import com.brimetia.mms.ui.ConversationList;
import com.dorrotec.mms.core.R;

/**
 * The status-bar notifications: new (unread, unseen) received messages with their count, and messages that
 * failed to send. Both open the conversation list.
 */
public class MessagingNotification {
    /**
     * Fixed ids let each update replace its own notification, and let cancel remove it, without
     * touching the other one.
     */
    public static final int NEW_MESSAGE_NOTIFICATION_ID = 239;
    public static final int MESSAGE_FAILED_NOTIFICATION_ID = 789;
    private static final String CHANNEL_ID = "messages";

    public static void cancelNotification(Context context, int notificationId) {
        manager(context).cancel(notificationId);
    }

    /**
     * Shows the new messages, or removes the notification when there are none or notifications are off
     * (pref_key_enable_notifications). isNew alerts again; otherwise the notification changes quietly.
     */
    public static void nonBlockingUpdateNewMessageIndicator(Context context, boolean isNew, boolean isStatusMessage) {
        // Runs the query on the caller's thread. Only rows that are both unread and unseen count.
        // The provider's default SMS order puts the newest first, so the first row supplies the
        // sender and text shown.
        Cursor c = context.getContentResolver().query(Sms.Inbox.CONTENT_URI,
                new String[] {Sms.ADDRESS, Sms.BODY}, Sms.READ + "=0 AND " + Sms.SEEN + "=0", null, Sms.DEFAULT_SORT_ORDER);
        int count = c == null ? 0 : c.getCount();
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_enable_notifications", true);
        // When notifications are switched off, a notification already shown is also removed.
        if (count == 0 || !enabled) {
            if (c != null) {
                c.close();
            }
            cancelNotification(context, NEW_MESSAGE_NOTIFICATION_ID);
            return;
        }
        c.moveToFirst();
        String from = Contact.get(c.getString(0), true).getName();
        String body = c.getString(1);
        c.close();
        // Example: one message gives the sender's name as title and the body as text. Three
        // messages give the count string as title, "sender: body" of the newest as text, and 3 as
        // the number. When isNew is false, setOnlyAlertOnce(true) keeps a refresh of an existing
        // notification from alerting again.
        Notification.Builder builder = builder(context)
                .setContentTitle(count == 1 ? from : context.getString(R.string.notification_new_messages, count))
                .setContentText(count == 1 ? body : from + ": " + body)
                .setNumber(count)
                .setOnlyAlertOnce(!isNew)
                .setDefaults(Notification.DEFAULT_ALL);
        manager(context).notify(NEW_MESSAGE_NOTIFICATION_ID, builder.build());
    }

    /** Shows how many messages failed to send, or removes the notification when none did. */
    public static void updateSendFailedNotification(Context context) {
        // Counts every SMS of the failed type across all threads; the count is all the
        // notification shows.
        Cursor c = context.getContentResolver().query(Sms.CONTENT_URI, new String[] {Sms._ID},
                Sms.TYPE + "=?", new String[] {String.valueOf(Sms.MESSAGE_TYPE_FAILED)}, null);
        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        if (count == 0) {
            cancelNotification(context, MESSAGE_FAILED_NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder = builder(context)
                .setContentTitle(context.getString(R.string.notification_send_failed))
                .setContentText(context.getString(R.string.notification_send_failed_count, count))
                .setNumber(count);
        manager(context).notify(MESSAGE_FAILED_NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder builder(Context context) {
        Notification.Builder builder;
        // Channels exist from API 26 on. The channel is created once and later calls reuse it, so
        // changing its importance here does not alter an existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = manager(context);
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Both notifications use request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent. FLAG_IMMUTABLE is required for pending intents from API 31 on.
        Intent intent = new Intent(context, ConversationList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return builder.setSmallIcon(android.R.drawable.stat_notify_chat).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
