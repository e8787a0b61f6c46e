/*
 * Checks Conversation's delete calls and locked-message query against a freshly installed
 * telephony provider. Each test seeds SMS through TestHost and locks some of them with a direct
 * update. It then calls Conversation's static methods with an AsyncQueryHandler whose
 * onQueryComplete records each cookie with its row count.
 */
package com.brimetia.mms.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import com.brimetia.mms.TestHost;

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
    /**
     * Filled by onQueryComplete in completion order with "cookie:rowcount" strings.
     */
    private final List<Object> cookies = new ArrayList<Object>();
    private AsyncQueryHandler handler;

    @Before
    public void setUp() {
        TestHost.install();
        handler = new AsyncQueryHandler(app.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                cookies.add(cookie + ":" + cursor.getCount());
                cursor.close();
            }
        };
    }

    /**
     * Counts SMS rows that match the selection; a null selection counts them all.
     */
    private int count(String selection, String... args) {
        Cursor c = app.getContentResolver().query(Sms.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void lock(String selection, String... args) {
        ContentValues locked = new ContentValues();
        locked.put(Sms.LOCKED, 1);
        app.getContentResolver().update(Sms.CONTENT_URI, locked, selection, args);
    }

    @Test
    public void deletesKeepLockedMessagesUnlessAsked() {
        long a = TestHost.insertSms(app, "111", "a1", 1, true, 1000);
        TestHost.insertSms(app, "111", "a2", 1, true, 2000);
        TestHost.insertSms(app, "222", "b1", 1, true, 3000);
        // Only the first message of thread a is locked.
        lock("body=?", "a1");

        // With false the locked message survives, so thread a keeps a1 and loses a2.
        Conversation.startDelete(handler, 2, false, a);
        assertEquals(1, count("thread_id=?", String.valueOf(a)));
        Conversation.startDeleteAll(handler, 2, false);
        // Deleting all without the locked flag removes b1 and leaves the locked a1.
        assertEquals(1, count(null));
        Conversation.startDelete(handler, 2, true, a);
        // With true the locked message goes too, so no row is left.
        assertEquals(0, count(null));
    }

    @Test
    public void lockedQueryCarriesThreadIdCookie() {
        long a = TestHost.insertSms(app, "111", "a1", 1, true, 1000);
        long b = TestHost.insertSms(app, "222", "b1", 1, true, 2000);
        lock("thread_id=?", String.valueOf(a));

        Conversation.startQueryHaveLockedMessages(handler, a, 3);
        Conversation.startQueryHaveLockedMessages(handler, b, 3);
        Conversation.startQueryHaveLockedMessages(handler, -1, 3);
        // The cookie is the thread id passed in, and -1 is expected to find a's locked message as
        // well, giving a:1, b:0, -1:1.
        assertEquals("[" + a + ":1, " + b + ":0, -1:1]", cookies.toString());
    }
}
