package com.brimetia.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MessageListItem extends LinearLayout {
    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItem getMessageItem() {
        throw new UnsupportedOperationException("issue 5");
    }

    public void enterEditMode() {
        throw new UnsupportedOperationException("issue 5");
    }

    public void leaveEditMode() {
        throw new UnsupportedOperationException("issue 5");
    }
}
