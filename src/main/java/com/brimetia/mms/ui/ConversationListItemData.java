/*
 * Snapshot of one conversation for a list row. The thread id, snippet, formatted date and the
 * unread, error and draft flags are fixed at construction, while the sender names are formatted
 * from the kept recipient list on each getFrom. ConversationListItem.bind reads all of these, and
 * its onUpdate calls getFrom again.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.brimetia.mms.data.ContactList;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.util.DraftCache;

/**
 * What a conversation list row shows, taken from a Conversation. The sender is read from the
 * recipients on every call, so a contact update shows on the next getFrom.
 */
public class ConversationListItemData {
    private final long mThreadId;
    private final ContactList mRecipients;
    private final String mSubject;
    private final String mDate;
    private final boolean mHasUnread;
    private final boolean mHasError;
    private final boolean mHasDraft;

    public ConversationListItemData(Context context, Conversation conv) {
        mThreadId = conv.getThreadId();
        mRecipients = conv.getRecipients();
        // A thread whose newest message has no text has a null snippet.
        mSubject = conv.getSnippet() == null ? "" : conv.getSnippet();
        // Today's messages show the time, older ones the date.
        long when = conv.getDate();
        mDate = DateUtils.formatDateTime(context, when, DateUtils.isToday(when)
                ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mHasUnread = conv.hasUnreadMessages();
        mHasError = conv.hasError();
        // Reads the cache that ComposeMessageActivity.saveDraft sets, as it stands at this
        // construction.
        mHasDraft = DraftCache.getInstance().hasDraft(mThreadId);
    }

    public long getThreadId() {
        return mThreadId;
    }

    public boolean hasError() {
        return mHasError;
    }

    public boolean hasUnread() {
        return mHasUnread;
    }

    public boolean hasDraft() {
        return mHasDraft;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Names are joined with ", ", the same way as the compose screen's title.
     */
    public String getFrom() {
        return mRecipients.formatNames(", ");
    }
}
