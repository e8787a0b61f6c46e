/*
 * Robolectric tests cover the pop-up shown for incoming SMS, from delivery through to close, reply
 * and reminders. deliver feeds an SMS to TestHost.deliverSms and takes the intent the receiver
 * started. show builds the pop-up activity from that intent and captures its IPhoneDialog, whose
 * views are found by resource name through HelperPeople.getLocalResourceId. The pop-up keeps its
 * message list and timer in statics that outlive each test, so setUp empties them before every
 * test. Preferences written before show choose quick reply, signature, auto unlock and reminders.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimetia.mms.TestHost;
import com.brimetia.mms.ui.emojikeyboard.PageControlView;
import com.brimetia.mms.ui.emojikeyboard.ScrollLayout;
import com.brimetia.mms.ui.ios.IPhoneDialog;
import com.brimetia.mms.util.HelperPeople;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<brimeTiaPopMessage> popup;
    private IPhoneDialog dialog;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        TestHost.addContact("Alice", "5551234");
        // The pop-up's statics outlive each test's application.
        brimeTiaPopMessage.clearAll(true);
        Field timer = brimeTiaPopMessage.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        // The static mTimer field is set to null through reflection, so each test starts without a
        // timer from a previous test.
        timer.set(null, null);
    }

    /** Delivers an SMS; returns the intent the receiver started the pop-up with. */
    private Intent deliver(String from, String body) {
        TestHost.deliverSms(app, from, body);
        // The receiver starts the pop-up from the application context, so the intent is read from
        // the application shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(brimeTiaPopMessage.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void show(String from, String body) {
        started = deliver(from, body);
        popup = Robolectric.buildActivity(brimeTiaPopMessage.class, started).setup();
        // The pop-up draws its content in a dialog, so the views are reached through the most
        // recent dialog.
        dialog = (IPhoneDialog) ShadowDialog.getLatestDialog();
    }

    private View view(View root, String name) {
        return root.findViewById(HelperPeople.getLocalResourceId(app, "id", name));
    }

    private View view(String name) {
        return view(dialog.getWindow().getDecorView(), name);
    }

    private String pageText(int page, String name) {
        // Each received message is one page of the ScrollLayout; the named view is found inside
        // the given page.
        return ((TextView) view(((ScrollLayout) view("pages_scrolllayout")).getChildAt(page), name)).getText().toString();
    }

    private int unread() {
        // Counts unread rows in the SMS inbox.
        Cursor c = app.getContentResolver().query(Sms.Inbox.CONTENT_URI, null, "read=0", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void incomingSmsShowsThePopupAndASecondOneAddsAPageToSwipeTo() {
        show("5551234", "Hello there");
        assertEquals("Alice", pageText(0, "title_view"));
        assertEquals("Hello there", pageText(0, "popup_content_text"));
        PageControlView dots = (PageControlView) view("pages_pagecontrol");
        // With a single message there is nothing to page through, so the page dots are hidden.
        assertEquals(View.GONE, dots.getVisibility());

        // A second SMS reaches the running pop-up through newIntent rather than starting a new
        // activity.
        popup.newIntent(deliver("5559876", "Second one"));
        shadowOf(Looper.getMainLooper()).idle();
        ScrollLayout pages = (ScrollLayout) view("pages_scrolllayout");
        assertEquals(2, pages.getChildCount());
        // The newest message takes page 0, pushing the first one to page 1.
        assertEquals("Second one", pageText(0, "popup_content_text"));
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // A swipe to the left over the message text (the pager takes it from the text's scroller).
        float y = view(pages.getChildAt(0), "popup_container").getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // Four points 20ms apart, moving left from 240 to 40, make a 200px swipe; the first is
        // DOWN, the last UP, and the rest MOVE.
        float[] xs = {240, 200, 120, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0));
        }
        // The swipe moves to screen 1 and selects the second dot.
        assertEquals(1, pages.getCurScreen());
        assertTrue(dots.getChildAt(1).isSelected());
    }

    @Test
    public void aContactSavedBetweenTwoMessagesNamesTheSecondPopup() {
        show("5550007777", "First");
        // With no contact yet, the title shows the raw number.
        assertEquals("5550007777", pageText(0, "title_view"));
        TestHost.addContact("Carol", "5550007777");
        popup.newIntent(deliver("5550007777", "Second"));
        shadowOf(Looper.getMainLooper()).idle();
        // The name is looked up again for each new message, so the contact saved in between names
        // the second page.
        assertEquals("Carol", pageText(0, "title_view"));
    }

    @Test
    public void closeMarksTheThreadRead() {
        show("5551234", "Hello");
        assertEquals(1, unread());
        // The positive button closes the pop-up, marks the message read and finishes the activity.
        dialog.getPositiveView().performClick();
        assertEquals(0, unread());
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void titleTapWithQuickReplyOpensTheThreadAndLetsGoOfThePopupEntries() throws Exception {
        prefs.edit().putBoolean("pref_key_quickreply_switch", true).commit();
        show("5551234", "Hello");
        view(((ScrollLayout) view("pages_scrolllayout")).getChildAt(0), "title_view").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // this checks that the thread screen opened for the delivered thread id.
        assertTrue(next.filterEquals(ComposeMessageActivity.createIntent(app, started.getLongExtra("threadid", 0))));
        assertTrue(popup.get().isFinishing());
        Field entries = brimeTiaPopMessage.class.getDeclaredField("mPopupList");
        entries.setAccessible(true);
        // Opening the thread empties the static list of pop-up entries.
        assertTrue(((List<?>) entries.get(null)).isEmpty());
    }

    /** Quick reply on: Reply shows the field, Send sends what was typed and closes; returns what was sent. */
    private ShadowSmsManager.TextSmsParams quickReply(String typed) {
        // Turns on quick reply and a signature whose content is "Bob".
        prefs.edit().putBoolean("pref_key_quickreply_switch", true).putBoolean("pref_key_signature_sms_enable", true)
                .putString("pref_key_signature_content", "Bob").commit();
        show("5551234", "Hello");
        Button reply = dialog.getNegativeView();
        // With quick reply on, the first click on the negative button shows the text field and
        // renames the button Send.
        reply.performClick();
        EditText edit = (EditText) view("popup_edit_text");
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("Send", reply.getText().toString());
        edit.setText(typed);
        // Clearing here means the result reflects only the Send click that follows.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        reply.performClick();
        assertTrue(popup.get().isFinishing());
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void quickReplySendsTheTypedTextWithTheSignature() {
        ShadowSmsManager.TextSmsParams sent = quickReply("On my way");
        assertEquals("5551234", sent.getDestinationAddress());
        // The signature is appended after a newline.
        assertEquals("On my way\nBob", sent.getText());
    }

    @Test
    public void quickReplyWithEmptyTextSendsNothing() {
        // Empty text sends nothing, even with a signature set, yet the pop-up still finishes.
        assertNull(quickReply(""));
    }

    /** Robolectric keeps one keyguard state for every lock. */
    private boolean keyguardEnabled() {
        // Any new lock reports that one shared state, so a lock made just for the check shows
        // whether another component has disabled the keyguard.
        return shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void replyWithoutQuickReplyOpensTheThreadWhichPutsTheKeyguardBackWhenLeft() {
        // Auto unlock makes the pop-up disable the keyguard while it is shown.
        prefs.edit().putBoolean("pref_auto_screen_unlock_key", true).commit();
        show("5551234", "Hello");
        dialog.getNegativeView().performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.filterEquals(ComposeMessageActivity.createIntent(app, started.getLongExtra("threadid", 0))));
        popup.pause().stop();
        // Leaving the pop-up for the thread keeps the keyguard disabled.
        assertFalse(keyguardEnabled());
        Robolectric.buildActivity(ComposeMessageActivity.class, next).setup().pause();
        // Pausing the thread screen it opened turns the keyguard back on.
        assertTrue(keyguardEnabled());
    }

    @Test
    public void autoUnlockReleasesWakeLocksAfter10sAndRemindersRepeatTheAlertWhileShown() {
        prefs.edit().putBoolean("pref_auto_screen_unlock_key", true)
                .putBoolean("pref_key_message_enable_reminder", true).commit();
        show("5551234", "Hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keyguardEnabled());
        // Showing with auto unlock held a wake lock, and it is released once 10 seconds of looper
        // time have passed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(lock.isHeld());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Each minute tick repeats the alert while the pop-up is shown, which posts one
        // notification.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        popup.pause().stop();
        nm.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the pop-up is stopped, a tick posts nothing.
        assertEquals(0, shadowOf(nm).size());
    }
}
