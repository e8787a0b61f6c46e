package com.brimetia.mms.data;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Conversation {
    public static void init(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static Conversation from(Context context, Cursor cursor) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static Conversation get(Context context, Uri uri, boolean allowQuery) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static boolean loadingThreads() {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler, long threadId, int token) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void startDelete(AsyncQueryHandler handler, int token, boolean deleteAll, long threadId) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void startDeleteAll(AsyncQueryHandler handler, int token, boolean deleteAll) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void asyncDeleteObsoleteThreads(AsyncQueryHandler handler, int token) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void markAllConversationsAsSeen(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void markAllConversationsAsSeen(Context context, boolean alsoRead) {
        throw new UnsupportedOperationException("issue 3");
    }

    public long getThreadId() {
        throw new UnsupportedOperationException("issue 3");
    }

    public ContactList getRecipients() {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getSnippet() {
        throw new UnsupportedOperationException("issue 3");
    }

    public long getDate() {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean hasUnreadMessages() {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean hasError() {
        throw new UnsupportedOperationException("issue 3");
    }

    public void markAsRead() {
        throw new UnsupportedOperationException("issue 3");
    }
}
