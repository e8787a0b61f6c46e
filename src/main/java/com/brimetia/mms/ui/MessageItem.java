/*
 * Holds one row of a conversation query, read by column name, for MessageListItem to show.
 */
package com.brimetia.mms.ui;

import android.database.Cursor;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;

/**
 * One message row of a conversation: its transport type ("sms"), box type, date and body.
 */
public class MessageItem {
    final String mType;
    final int mBoxId;
    final long mDate;
    public String mBody;

    MessageItem(Cursor cursor) {
        // getColumnIndexOrThrow throws when a column is missing, so every query that feeds this
        // must include all four columns.
        mType = cursor.getString(cursor.getColumnIndexOrThrow(MmsSms.TYPE_DISCRIMINATOR_COLUMN));
        mBoxId = cursor.getInt(cursor.getColumnIndexOrThrow(Sms.TYPE));
        mDate = cursor.getLong(cursor.getColumnIndexOrThrow(Sms.DATE));
        mBody = cursor.getString(cursor.getColumnIndexOrThrow(Sms.BODY));
    }

    public boolean isSms() {
        return "sms".equals(mType);
    }

    /** Received messages sit in the inbox; every other box was written here. */
    public boolean isIncoming() {
        return mBoxId == Sms.MESSAGE_TYPE_INBOX;
    }
}
