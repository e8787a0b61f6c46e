package com.brimetia.mms.ui;

public class MessageItem {
    public String mBody;

    public boolean isSms() {
        throw new UnsupportedOperationException("issue 5");
    }
}
