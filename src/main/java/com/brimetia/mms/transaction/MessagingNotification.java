package com.brimetia.mms.transaction;

import android.content.Context;

public class MessagingNotification {
    public static void cancelNotification(Context context, int notificationId) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void nonBlockingUpdateNewMessageIndicator(Context context, boolean isNew, boolean isStatusMessage) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void updateSendFailedNotification(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }
}
