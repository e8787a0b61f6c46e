/*
 * Robolectric tests drive the single-conversation screen through its views, the way a user would.
 * Every test first calls TestHost.install, then seeds messages with TestHost.insertSms and opens
 * the screen with open(threadId), passing -1 for a new message. The tests then check the screen's
 * widgets, the SMS provider through count, and the sent-message record in the SmsManager shadow.
 * The message list puts a header at position 0, so the adapter's count minus one is the number of
 * messages, and message i is child 1 + i.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetia.mms.TestHost;
import com.brimetia.mms.util.DraftCache;
import com.dorrotec.mms.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    /**
     * Shared by every test, so seeded messages and typed recipients refer to the same
     * conversation.
     */
    private static final String NUMBER = "+15550002222";
    private Application app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        // The SmsManager shadow keeps the last sent message from earlier tests, so it is cleared
        // here; assertNull on it then means nothing was sent in this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * setup() runs create, start and resume, so the screen is fully shown when the controller is
     * returned.
     */
    private ActivityController<ComposeMessageActivity> open(long threadId) {
        return Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(app, threadId)).setup();
    }

    private static MessageListView list(ComposeMessageActivity a) {
        return (MessageListView) a.findViewById(R.id.compose_list);
    }

    /** The list's message rows (after the header), laid out. */
    private static MessageListItem row(ComposeMessageActivity a, int i) {
        MessageListView l = list(a);
        // The ListView creates child rows only during layout, so a fixed 480x4000 pass is forced.
        // It is tall enough for every row in these tests, including the 21-message case.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 4000);
        // Child 0 is the header, which is why message i sits at child 1 + i.
        return (MessageListItem) l.getChildAt(1 + i);
    }

    private static String body(MessageListItem item) {
        return ((TextView) item.findViewById(R.id.msg_body)).getText().toString();
    }

    /**
     * Counts SMS provider rows that match the selection; a null selection counts every row.
     */
    private int count(String selection, String... args) {
        Cursor c = app.getContentResolver().query(Sms.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void threadShowsMessagesOldestFirstAndIsMarkedRead() {
        // The sent message is inserted first but carries the later date. Showing it second proves
        // the list orders by date, not by insertion order.
        TestHost.insertSms(app, NUMBER, "sent later", Sms.MESSAGE_TYPE_SENT, true, 2000);
        long tid = TestHost.insertSms(app, NUMBER, "received first", Sms.MESSAGE_TYPE_INBOX, false, 1000);
        ComposeMessageActivity a = open(tid).get();

        // Two messages plus the header row make an adapter count of 3.
        assertEquals(2, list(a).getAdapter().getCount() - 1);
        MessageListItem in = row(a, 0), out = row(a, 1);
        assertEquals("received first", body(in));
        assertEquals("sent later", body(out));
        // Masking to the horizontal bits ignores any vertical gravity, so incoming bubbles must be
        // left-aligned and outgoing ones right-aligned.
        assertEquals(Gravity.LEFT, ((LinearLayout) in.findViewById(R.id.msg_bubble)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) out.findViewById(R.id.msg_bubble)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // An existing thread has no recipients field to fill in.
        assertEquals(View.GONE, a.findViewById(R.id.compose_recipients).getVisibility());
        // Only the received message was inserted unread, so zero unread rows means opening the
        // thread marked it read.
        assertEquals(0, count("read=0"));
    }

    @Test
    public void newMessageSendsOnlyWithTextAndRecipient() {
        ComposeMessageActivity a = open(-1).get();
        EditText to = (EditText) a.findViewById(R.id.compose_recipients);
        EditText text = (EditText) a.findViewById(R.id.compose_text);

        // First try: a recipient but no text. Second try: text but an emptied recipient. Neither
        // may send a message or write a row.
        to.setText(NUMBER);
        a.findViewById(R.id.compose_send).performClick();
        text.setText("no recipient");
        to.setText("");
        a.findViewById(R.id.compose_send).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(0, count(null));
        // A new message keeps its recipients field visible after the failed sends.
        assertEquals(View.VISIBLE, to.getVisibility());

        to.setText(NUMBER);
        text.setText("hello");
        a.findViewById(R.id.compose_send).performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // The sent message is stored once, as a sent-type row with the same body.
        assertEquals(1, count("type=? AND body=?", String.valueOf(Sms.MESSAGE_TYPE_SENT), "hello"));
        // The screen now shows the new thread.
        assertEquals("hello", body(row(a, 0)));
        // The text box is cleared after a send.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void recipientPartsAreTrimmedAndEmptyOnesDropped() {
        // This thread already exists for NUMBER, so a new message to NUMBER should land in it.
        long tid = TestHost.insertSms(app, NUMBER, "hi", Sms.MESSAGE_TYPE_INBOX, true, 1000);
        ActivityController<ComposeMessageActivity> c = open(-1);
        EditText to = (EditText) c.get().findViewById(R.id.compose_recipients);
        ((EditText) c.get().findViewById(R.id.compose_text)).setText("hello");
        // Splitting ";" gives only empty parts, so there is no recipient left.
        to.setText(";");
        c.get().findViewById(R.id.compose_send).performClick();
        c.pause().resume();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Even after the pause, the provider still holds only the one inserted message: no sent
        // row and no draft row.
        assertEquals(1, count(null));

        // This gives NUMBER plus a blank part. Trimming the blank part leaves it empty, so it is
        // dropped and the send goes to NUMBER alone.
        to.setText(NUMBER + "; ");
        c.get().findViewById(R.id.compose_send).performClick();
        // The body is stored under the existing thread id rather than a new thread.
        assertEquals(1, count("thread_id=? AND body=?", String.valueOf(tid), "hello"));
        assertEquals(2, count(null));
    }

    @Test
    public void ctrlCCopiesSelectedBodyAndEditModeMarksRows() {
        long tid = TestHost.insertSms(app, NUMBER, "copy me", Sms.MESSAGE_TYPE_INBOX, true, 1000);
        ComposeMessageActivity a = open(tid).get();
        MessageListView l = list(a);
        // This first layout creates the rows that setSelection acts on.
        row(a, 0);
        // Taking focus from the keyboard selects the first selectable row: the header is not one.
        l.setSelection(0);
        // A second layout applies the selection before the key shortcut reads it.
        row(a, 0);
        // Ctrl+C must be consumed by the list and must put the selected row's body on the
        // clipboard.
        assertTrue(l.onKeyShortcut(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C)));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The same mark view is checked across both mode changes, so edit mode has to update the
        // existing rows in place.
        View mark = row(a, 0).findViewById(R.id.msg_select_mark);
        l.setEditMode(true);
        assertEquals(View.VISIBLE, mark.getVisibility());
        l.setEditMode(false);
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void headerDialsAndAddsOrViewsContact() {
        long tid = TestHost.insertSms(app, NUMBER, "hi", Sms.MESSAGE_TYPE_INBOX, true, 1000);
        ActivityController<ComposeMessageActivity> c = open(tid);
        ComposeMessageActivity a = c.get();
        // The call button dials the thread's number as a tel: URI.
        a.findViewById(R.id.sms_call_btn).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getData().toString());

        a.findViewById(R.id.sms_contact_btn).performClick();
        // With no matching contact, the contact button offers to insert or edit a contact.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(a).getNextStartedActivity().getAction());

        // The screen picks up the new contact on resume, which is why the controller is paused and
        // resumed.
        TestHost.addContact("Bob", NUMBER);
        c.pause().resume();
        assertEquals(a.getString(R.string.menu_view_contact),
                ((TextView) a.findViewById(R.id.sms_contact_btn)).getText().toString());
        a.findViewById(R.id.sms_contact_btn).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With a contact known, the button opens it through its contacts lookup URI.
        assertTrue(view.getData().toString().startsWith("content://com.android.contacts/contacts/lookup/"));
    }

    @Test
    public void viewMoreLoadsEarlierMessages() {
        long tid = 0;
        // All 21 messages share one number, so every insert returns the same thread id. Their
        // dates run from 1000 to 1020, with m0 the oldest.
        for (int i = 0; i < 21; i++) {
            tid = TestHost.insertSms(app, NUMBER, "m" + i, Sms.MESSAGE_TYPE_INBOX, true, 1000 + i);
        }
        ComposeMessageActivity a = open(tid).get();
        View more = a.findViewById(R.id.sms_viewmore_btn);
        // The first load shows the 20 newest messages, m1 to m20, oldest first, so m0 is left out
        // and the view-more button is shown.
        assertEquals(20, list(a).getAdapter().getCount() - 1);
        assertEquals("m1", body(row(a, 0)));
        assertEquals(View.VISIBLE, more.getVisibility());

        // The click loads the one earlier message. m0 becomes the first row, and the button hides
        // because nothing older remains.
        more.performClick();
        assertEquals(21, list(a).getAdapter().getCount() - 1);
        assertEquals("m0", body(row(a, 0)));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void draftSurvivesLeavingAndReopening() {
        long tid = TestHost.insertSms(app, NUMBER, "hi", Sms.MESSAGE_TYPE_INBOX, true, 1000);
        ActivityController<ComposeMessageActivity> c = open(tid);
        ((EditText) c.get().findViewById(R.id.compose_text)).setText("unsent words");
        // Running the full teardown shows the draft is saved when the screen is left, not only
        // when it is reopened.
        c.pause().stop().destroy();
        assertTrue(DraftCache.getInstance().hasDraft(tid));

        c = open(tid);
        EditText text = (EditText) c.get().findViewById(R.id.compose_text);
        assertEquals("unsent words", text.getText().toString());
        // Only the one real message is a row; the restored draft text sits in the text box, not in
        // the list.
        assertEquals(1, list(c.get()).getAdapter().getCount() - 1);

        // Emptied, the draft goes away.
        text.setText("");
        // Pausing is enough to save an emptied draft, which deletes it from the cache and leaves
        // no draft-type row in the provider.
        c.pause();
        assertFalse(DraftCache.getInstance().hasDraft(tid));
        assertEquals(0, count("type=?", String.valueOf(Sms.MESSAGE_TYPE_DRAFT)));
    }
}
