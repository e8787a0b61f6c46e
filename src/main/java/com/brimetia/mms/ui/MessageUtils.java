package com.brimetia.mms.ui;

import android.content.Context;

public class MessageUtils {
    public static void handleReadReport(Context context, long threadId, int status, Runnable callback) {
        throw new UnsupportedOperationException("issue 3");
    }
}
