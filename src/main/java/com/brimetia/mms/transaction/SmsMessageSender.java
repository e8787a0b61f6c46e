package com.brimetia.mms.transaction;

import android.content.Context;

public class SmsMessageSender implements MessageSender {
    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean sendMessage(long token) throws Exception {
        throw new UnsupportedOperationException("issue 3");
    }
}
