package com.brimetia.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import com.brimetia.mms.TestHost;
import com.brimetia.mms.util.DraftCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> cookies = new ArrayList<Object>();
    private final List<Conversation> rows = new ArrayList<Conversation>();
    private AsyncQueryHandler handler;

    @Before
    public void setUp() {
        TestHost.install();
        handler = new AsyncQueryHandler(app.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                cookies.add(cookie + ":" + cursor.getCount());
                rows.clear();
                while (token == 1 && cursor.moveToNext()) {
                    rows.add(Conversation.from(app, cursor));
                }
                cursor.close();
            }
        };
    }

    private int count(String selection) {
        Cursor c = app.getContentResolver().query(Sms.CONTENT_URI, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void lock(String selection) {
        ContentValues locked = new ContentValues();
        locked.put(Sms.LOCKED, 1);
        app.getContentResolver().update(Sms.CONTENT_URI, locked, selection, null);
    }

    @Test
    public void listsThreadsNewestFirstWithContactNames() {
        TestHost.addContact("Alice", "+15550001111");
        TestHost.insertSms(app, "+15550001111", "hi", 1, false, 2000);
        TestHost.insertSms(app, "5550001111", "again", Sms.MESSAGE_TYPE_SENT, true, 3000);
        TestHost.insertSms(app, "+15550002222", "yo", 1, true, 1000);

        Conversation.startQueryForAll(handler, 1);
        assertEquals(2, rows.size());
        Conversation first = rows.get(0);
        assertEquals("Alice", first.getRecipients().formatNames(","));
        assertEquals("again", first.getSnippet());
        assertTrue(first.hasUnreadMessages());
        assertEquals("+15550002222", rows.get(1).getRecipients().formatNames(","));
        assertFalse(rows.get(1).getRecipients().get(0).existsInDatabase());
    }

    @Test
    public void deletesKeepLockedMessagesUnlessAsked() {
        long a = TestHost.insertSms(app, "111", "a1", 1, true, 1000);
        TestHost.insertSms(app, "111", "a2", 1, true, 2000);
        TestHost.insertSms(app, "222", "b1", 1, true, 3000);
        lock("body='a1'");

        Conversation.startDelete(handler, 2, false, a);
        assertEquals(1, count("thread_id=" + a));
        Conversation.startDeleteAll(handler, 2, false);
        assertEquals(1, count(null));
        Conversation.startDelete(handler, 2, true, a);
        assertNull(Conversation.get(app, a, false));

        long empty = Threads.getOrCreateThreadId(app, "333");
        TestHost.insertSms(app, "444", "d1", 1, true, 4000);
        lock(null);
        Conversation.asyncDeleteObsoleteThreads(handler, 2);
        assertNull(Conversation.get(app, empty, false));
        Conversation.startDeleteAll(handler, 2, true);
        Conversation.startQueryForAll(handler, 1);
        assertEquals(0, rows.size() + count(null));
    }

    @Test
    public void lockedQueryCarriesThreadIdCookie() {
        long a = TestHost.insertSms(app, "111", "a1", 1, true, 1000);
        long b = TestHost.insertSms(app, "222", "b1", 1, true, 2000);
        lock("thread_id=" + a);

        Conversation.startQueryHaveLockedMessages(handler, a, 3);
        Conversation.startQueryHaveLockedMessages(handler, b, 3);
        Conversation.startQueryHaveLockedMessages(handler, -1, 3);
        assertEquals("[" + a + ":1, " + b + ":0, -1:1]", cookies.toString());
    }

    @Test
    public void marksSeenThenReadAndOneThreadRead() {
        long a = TestHost.insertSms(app, "111", "a1", 1, false, 1000);
        TestHost.insertSms(app, "222", "b1", 1, false, 2000);

        Conversation.markAllConversationsAsSeen(app);
        assertEquals(0, count("seen=0"));
        assertEquals(2, count("read=0"));
        Conversation.get(app, a, false).markAsRead();
        assertEquals(1, count("read=0"));
        assertFalse(Conversation.get(app, a, false).hasUnreadMessages());
        Conversation.markAllConversationsAsSeen(app, true);
        assertEquals(0, count("read=0"));
    }

    @Test
    public void draftCacheFollowsDraftSmsAndTellsListeners() {
        DraftCache drafts = DraftCache.getInstance();
        drafts.addOnDraftChangedListener(new DraftCache.OnDraftChangedListener() {
            public void onDraftChanged(long threadId, boolean hasDraft) {
                cookies.add(threadId + ":" + hasDraft);
            }
        });
        long a = TestHost.insertSms(app, "111", "later", Sms.MESSAGE_TYPE_DRAFT, true, 1000);
        drafts.refresh();
        assertTrue(drafts.hasDraft(a));
        drafts.setDraftState(a, false);
        drafts.setDraftState(a, false);
        assertEquals("[" + a + ":true, " + a + ":false]", cookies.toString());
    }
}
