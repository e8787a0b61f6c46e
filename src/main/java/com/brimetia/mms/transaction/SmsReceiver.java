/*
 * Handles an incoming SMS broadcast. It joins the parts, stores them as one inbox row in the
 * sender's thread, refreshes the new-message notification and, unless switched off, starts the
 * pop-up activity for that thread.
 */
package com.brimetia.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.telephony.SmsMessage;

import com.brimetia.mms.ui.brimeTiaPopMessage;

/**
 * SMS_DELIVER: the message goes to the inbox of the sender's thread, the new-message notification is
 * updated and, unless pref_key_popup_enable is off, the pop-up shows it.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null || msgs.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // Appending the parts in order rebuilds the full text of a long message; the sender is
        // taken from the first part.
        for (SmsMessage msg : msgs) {
            body.append(msg.getDisplayMessageBody());
        }
        String address = msgs[0].getDisplayOriginatingAddress();
        // Finds or creates the sender's thread, so the stored row and the pop-up's data uri point
        // at the same thread.
        long threadId = Telephony.Threads.getOrCreateThreadId(context, address);
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, address);
        values.put(Sms.BODY, body.toString());
        values.put(Sms.DATE, System.currentTimeMillis());
        values.put(Sms.THREAD_ID, threadId);
        context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);

        // isNew true lets this update alert even when a new-message notification is already
        // showing.
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(context, true, false);

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_popup_enable", true)) {
            Intent popup = new Intent(context, brimeTiaPopMessage.class);
            // Required because a receiver's context is not an activity.
            popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popup.setData(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId));
            // The pop-up reads these extras; subject and address both carry the sender's number.
            popup.putExtra("subject", address);
            popup.putExtra("content", body.toString());
            popup.putExtra("threadid", threadId);
            popup.putExtra("address", address);
            popup.putExtra("mmstype", "sms");
            context.startActivity(popup);
        }
    }
}
