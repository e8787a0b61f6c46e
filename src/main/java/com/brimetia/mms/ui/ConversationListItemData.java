package com.brimetia.mms.ui;

import android.content.Context;

import com.brimetia.mms.data.Conversation;

public class ConversationListItemData {
    public ConversationListItemData(Context context, Conversation conv) {
        throw new UnsupportedOperationException("issue 4");
    }

    public long getThreadId() {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean hasError() {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getSubject() {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getFrom() {
        throw new UnsupportedOperationException("issue 4");
    }
}
