/*
 * Follows SMS through the transaction layer on the providers from TestHost. An incoming PDU should
 * land in the inbox, start the pop-up and post the new-message notification. With the pop-up off,
 * the notification alone counts messages until they are marked seen. A send the platform refuses
 * should land in the failed box with an error flag and its own notification.
 */
package com.brimetia.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brimetia.mms.TestHost;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.ui.ConversationList;
import com.brimetia.mms.ui.brimeTiaPopMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsTransactionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.install();
    }

    /**
     * Lists one box's rows as "thread address body;" entries in cursor order, and returns "" for
     * an empty box.
     */
    private String box(String box) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                new String[] {"thread_id", "address", "body"}, null, null, null);
        String s = "";
        while (c.moveToNext()) {
            s += c.getLong(0) + " " + c.getString(1) + " " + c.getString(2) + ";";
        }
        c.close();
        return s;
    }

    private Notification newMessages() {
        // Returns null when no new-message notification is posted.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID);
    }

    @Test
    public void receivedSmsIsStoredNotifiedAndPoppedUp() {
        TestHost.addContact("Alice", "+15550001111");
        TestHost.deliverSms(app, "+15550001111", "Hello there");

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(brimeTiaPopMessage.class.getName(), popup.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, popup.getFlags());
        long threadId = popup.getLongExtra("threadid", 0);
        // The pop-up's thread id matches the stored inbox row.
        assertEquals(threadId + " +15550001111 Hello there;", box("inbox"));
        // Subject and address both carry the raw number. The thread's recipients and the
        // notification title resolve it to the contact name.
        assertEquals("+15550001111|+15550001111|Hello there|sms", popup.getStringExtra("subject") + "|"
                + popup.getStringExtra("address") + "|" + popup.getStringExtra("content") + "|" + popup.getStringExtra("mmstype"));
        assertEquals("content://mms-sms/conversations/" + threadId, popup.getData().toString());
        assertEquals("Alice", Conversation.get(app, popup.getData(), false).getRecipients().formatNames(","));
        assertEquals("Alice", newMessages().extras.getString(Notification.EXTRA_TITLE));
        // Opening the list clears it.
        Robolectric.buildActivity(ConversationList.class).setup();
        // Building the list activity alone is enough to cancel the notification.
        assertNull(newMessages());
    }

    @Test
    public void notificationCountsNewUntilSeenPopupPrefOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_popup_enable", false).commit();
        TestHost.deliverSms(app, "5550003333", "one");
        TestHost.deliverSms(app, "5550004444", "two");
        // With the pop-up preference off, no activity starts at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Messages from two different senders add up in one notification.
        assertEquals(2, newMessages().number);
        assertEquals("2 new messages", newMessages().extras.getString(Notification.EXTRA_TITLE));
        Conversation.markAllConversationsAsSeen(app);
        assertNull(newMessages());
    }

    @Test
    public void sendThatSmsManagerRefusesIsStoredFailedAndNotified() throws Exception {
        long threadId = TestHost.insertSms(app, "5550005555", "hi", 1, true, 1000);
        // Longer than one SMS: dividing it fails on this host.
        String text = new String(new char[200]).replace('\0', 'x');
        new SmsMessageSender(app, new String[] {"5550005555"}, text, threadId).sendMessage(threadId);
        // The refused send leaves no row in sent, only one in failed under the same thread.
        assertEquals("", box("sent"));
        assertEquals(threadId + " 5550005555 " + text + ";", box("failed"));
        assertTrue(Conversation.get(app, threadId, false).hasError());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(MessagingNotification.MESSAGE_FAILED_NOTIFICATION_ID));
    }
}
