/*
 * Writes one sent-box row per non-blank recipient and hands the same text to SmsManager for each.
 * The constructor only stores the inputs. sendMessage validates them, splits long text into parts
 * when needed, and on a refused send marks that row as failed and refreshes the failed-message
 * notification.
 */
package com.brimetia.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Sends a text to each recipient: the message is stored in the sent box of its thread (threadId, or the
 * recipient's thread when not positive) and handed to SmsManager. A message that SmsManager refuses
 * moves to the failed box.
 */
public class SmsMessageSender implements MessageSender {
    private final Context mContext;
    private final String[] mDests;
    private final String mMessageText;
    private final long mThreadId;

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        // A null recipient array becomes empty, so sendMessage throws its own exception instead of
        // a null pointer.
        mDests = dests == null ? new String[0] : dests;
        mMessageText = msgText;
        mThreadId = threadId;
    }

    /** Throws, sending nothing, when there is no text or no recipient. */
    public boolean sendMessage(long token) throws Exception {
        ArrayList<String> dests = new ArrayList<String>();
        for (String dest : mDests) {
            if (!TextUtils.isEmpty(dest)) {
                dests.add(dest);
            }
        }
        if (TextUtils.isEmpty(mMessageText) || dests.isEmpty()) {
            throw new Exception("Null message body or dest.");
        }
        SmsManager smsManager = SmsManager.getDefault();
        // The first element of calculateLength is the number of SMS parts the text needs. For
        // example, 200 plain GSM characters need two parts, so that text is sent as a multipart
        // message.
        boolean multipart = SmsMessage.calculateLength(mMessageText, false)[0] > 1;
        for (String dest : dests) {
            ContentValues values = new ContentValues();
            values.put(Sms.ADDRESS, dest);
            values.put(Sms.BODY, mMessageText);
            values.put(Sms.DATE, System.currentTimeMillis());
            // Sent rows are stored as read and seen, so they never count toward the new-message
            // notification.
            values.put(Sms.READ, 1);
            values.put(Sms.SEEN, 1);
            if (mThreadId > 0) {
                values.put(Sms.THREAD_ID, mThreadId);
            }
            // The row is written before sending, so the conversation shows the message even if
            // SmsManager then refuses it.
            Uri uri = mContext.getContentResolver().insert(Sms.Sent.CONTENT_URI, values);
            try {
                if (multipart) {
                    smsManager.sendMultipartTextMessage(dest, null, smsManager.divideMessage(mMessageText), null, null);
                } else {
                    smsManager.sendTextMessage(dest, null, mMessageText, null, null);
                }
            } catch (RuntimeException e) {
                ContentValues failed = new ContentValues();
                failed.put(Sms.TYPE, Sms.MESSAGE_TYPE_FAILED);
                mContext.getContentResolver().update(uri, failed, null, null);
                MessagingNotification.updateSendFailedNotification(mContext);
            }
        }
        return true;
    }
}
