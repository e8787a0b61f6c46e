/*
 * Robolectric tests drive the conversation list through touches, clicks, menus and the search
 * header, then check rows, navigation-bar state and started intents. setUp seeds two threads:
 * Alice's number, saved as a contact, with an unread message dated now, and 5559876 with a read
 * message one minute earlier. It also makes this app the default SMS package. start opens a
 * subclass of the list that records startActivityIfNeeded, then idles the main looper so queued
 * list updates reach the views. Position 0 is the search header, so thread rows begin at position
 * 1 and rows() subtracts that header from the adapter count.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.brimetia.mms.TestHost;
import com.brimetia.mms.ui.iosactivity.AboutUsActivity;
import com.brimetia.mms.ui.iosactivity.MessageSettingActivity;
import com.brimetia.mms.util.DraftCache;
import com.dorrotec.mms.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.InputStream;

/** The conversation list as a user runs it, on the stand-in providers. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    /**
     * These fields are filled by setUp and start and used by the helpers; alice and bob hold the
     * thread ids that insertSms returns.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ConversationList act;
    private BrimeTiaSmsListView list;
    private long alice, bob;

    @Before
    public void setUp() {
        TestHost.install();
        // Makes the shadow telephony report this app as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        TestHost.addContact("Alice", "5551234");
        long now = System.currentTimeMillis();
        alice = TestHost.insertSms(app, "5551234", "Hello there", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now);
        bob = TestHost.insertSms(app, "5559876", "Meeting at noon", Telephony.Sms.MESSAGE_TYPE_INBOX, true, now - 60000);
    }

    private void start() {
        act = Robolectric.buildActivity(RecordingList.class).setup().get();
        list = act.mListView;
        idle();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so asynchronous list updates and dialog
        // results take effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at a list position (0 is the search header). */
    private ConversationListItem row(int pos) {
        // getChildAt counts only visible children, so the list position is shifted by the first
        // visible position.
        return (ConversationListItem) list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int rows() {
        return list.getAdapter().getCount() - 1;
    }

    private Intent started() {
        // Each call removes the next started intent from the shadow's queue; it is null when none
        // is left.
        return shadowOf(act).getNextStartedActivity();
    }

    /** A touch on the list at the middle of the row at pos, x from its left. */
    private void touch(int action, float x, int pos) {
        View r = row(pos);
        long t = SystemClock.uptimeMillis();
        // The event is placed at the row's vertical middle, in list coordinates, with the given
        // action and x.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, r.getTop() + r.getHeight() / 2f, 0));
        idle();
    }

    private void tap(int pos) {
        // A DOWN and UP at the same point, with no movement between them, is a tap.
        touch(MotionEvent.ACTION_DOWN, list.getWidth() / 2f, pos);
        touch(MotionEvent.ACTION_UP, list.getWidth() / 2f, pos);
    }

    private void swipeRow1() {
        // Starting 10px from the right edge and moving 100px left makes a horizontal swipe on the
        // first thread row.
        float x = list.getWidth() - 10;
        touch(MotionEvent.ACTION_DOWN, x, 1);
        touch(MotionEvent.ACTION_MOVE, x - 100, 1);
        touch(MotionEvent.ACTION_UP, x - 100, 1);
    }

    private void clickDialogPositive() {
        // The confirmation dialog's positive button has its own id, so it is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.brimetia_dialog_pos).performClick();
        idle();
    }

    @Test
    public void listShowsThreadsNewestFirstWithNamesSnippetsMarksAndUnreadTitle() {
        // A draft dated 1L is added to 5559876's thread, so that row should show the draft mark.
        TestHost.insertSms(app, "5559876", "unsent", Telephony.Sms.MESSAGE_TYPE_DRAFT, true, 1L);
        // A message without text (null snippet) lists too.
        TestHost.insertSms(app, "5550000", null, Telephony.Sms.MESSAGE_TYPE_INBOX, true, 2L);
        // The draft cache is refreshed from the provider so the list knows the new draft exists.
        DraftCache.getInstance().refresh();
        start();
        // Three threads: Alice's, which is newest, then 5559876, then 5550000.
        assertEquals(3, rows());
        // The body-less message lists with an empty snippet rather than failing.
        assertEquals("", text(row(3), R.id.subject));
        assertEquals("Alice", text(row(1), R.id.from));
        assertEquals("Hello there", text(row(1), R.id.subject));
        assertTrue(shown(row(1), R.id.unread));
        assertFalse(text(row(1), R.id.date).isEmpty());
        assertEquals("5559876", text(row(2), R.id.from));
        assertFalse(shown(row(2), R.id.unread));
        assertTrue(shown(row(2), R.id.draft) && !shown(row(1), R.id.draft));
        // Only Alice's message is unread, so the title shows a count of 1.
        assertEquals("Messages (1)", text(act.mApplestyleNav, R.id.nav_title));
    }

    @Test
    public void searchFiltersMapsRowsAndCancelRestores() {
        start();
        ConversationHeaderSearchView header = act.mheaderView;
        // A touch on the header row starts the search, which hides the navigation bar.
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        assertEquals(View.GONE, act.mApplestyleNav.getVisibility());
        ((TextView) header.findViewById(R.id.search_editview)).setText("MEE");
        idle();
        // "MEE" matches "Meeting at noon" regardless of case, so only 5559876's thread is left.
        assertEquals(1, rows());
        assertEquals("5559876", text(row(1), R.id.from));
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        // Clicking filtered row 1 must open bob's thread, so filtered positions map back to the
        // right thread ids.
        assertEquals(bob, Long.parseLong(started().getData().getLastPathSegment()));
        header.findViewById(R.id.search_delete).performClick();
        // Clearing the search text brings back both threads.
        assertEquals(2, rows());
        ((TextView) header.findViewById(R.id.search_editview)).setText("al");
        // "al" matches only Alice's thread.
        assertEquals(1, rows());
        header.findViewById(R.id.search_cancel).performClick();
        idle();
        assertEquals(View.VISIBLE, act.mApplestyleNav.getVisibility());
        assertEquals(2, rows());
    }

    @Test
    public void searchTurnsSwipesOffAndADeleteThenLeavesTheOtherMatches() {
        TestHost.insertSms(app, "5550000", "Old one", Telephony.Sms.MESSAGE_TYPE_INBOX, true, 1L);
        start();
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        ((TextView) act.mheaderView.findViewById(R.id.search_editview)).setText("555");
        idle();
        // The "555" filter leaves two of the three threads.
        assertEquals(2, rows());
        swipeRow1();
        // While searching, a swipe does not show the row's Delete button.
        assertFalse(shown(row(1), R.id.delete_btn));
        list.showContextMenuForChild(row(1));
        // Item 2 of the row's context menu deletes; the confirmation dialog appears after idling.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        clickDialogPositive();
        // After the delete the list stays filtered, leaving the one other match.
        assertEquals(1, rows());
        assertEquals("5550000", text(row(1), R.id.from));
    }

    @Test
    public void rowTapOpensItsThreadAndComposeOpensANewMessage() {
        start();
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        Intent open = started();
        assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        // The thread id travels as the last path segment of the intent data.
        assertEquals(alice, Long.parseLong(open.getData().getLastPathSegment()));
        act.mApplestyleNav.findViewById(R.id.nav_new).performClick();
        Intent compose = started();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        // A new message is opened without any data URI.
        assertNull(compose.getData());
    }

    @Test
    public void swipeShowsDeleteATapHidesItAndDeletingTheLastRowLeavesEdit() {
        start();
        TextView edit = (TextView) act.mApplestyleNav.findViewById(R.id.nav_edit);
        // The enabled color is saved here, so the later check can tell that a disabled Edit button
        // looks different.
        int enabledColor = edit.getCurrentTextColor();
        swipeRow1();
        assertTrue(shown(row(1), R.id.delete_btn));
        // A revealed Delete button switches the navigation bar to Done.
        assertTrue(shown(act.mApplestyleNav, R.id.nav_done));
        tap(1);
        assertFalse(shown(row(1), R.id.delete_btn));
        // A tap that hides Delete is used up and does not open the thread.
        assertNull(started());

        swipeRow1();
        // Deleting row 1 removes Alice's thread, the newest, leaving 5559876.
        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(1, rows());
        assertEquals("5559876", text(row(1), R.id.from));
        swipeRow1();
        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(0, rows());
        assertTrue(shown(act.mApplestyleNav, R.id.nav_edit));
        // With no rows left, the list leaves edit mode, and Edit is shown but disabled and
        // recolored.
        assertFalse(edit.isEnabled());
        assertNotEquals(enabledColor, edit.getCurrentTextColor());
    }

    @Test
    public void editModeIndicatorsDeleteButtonAndDone() {
        start();
        act.mApplestyleNav.findViewById(R.id.nav_edit).performClick();
        idle();
        // Edit mode shows a delete indicator on every row, and Done replaces Edit.
        assertTrue(shown(row(1), R.id.delete_indicator) && shown(row(2), R.id.delete_indicator));
        assertTrue(shown(act.mApplestyleNav, R.id.nav_done));
        // A tap on a row's indicator reveals that row's Delete button.
        row(1).findViewById(R.id.delete_indicator).performClick();
        assertTrue(shown(row(1), R.id.delete_btn));
        // Another row's indicator hides the first row's Delete; a tap on that row hides its own.
        row(2).findViewById(R.id.delete_indicator).performClick();
        assertFalse(shown(row(1), R.id.delete_btn));
        tap(2);
        assertFalse(shown(row(2), R.id.delete_btn));
        assertNull(started());

        row(1).findViewById(R.id.delete_indicator).performClick();
        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(1, rows());
        // After a delete, the remaining row stays in edit mode.
        assertTrue(shown(row(1), R.id.delete_indicator));
        act.mApplestyleNav.findViewById(R.id.nav_done).performClick();
        // Done hides the indicators and brings back Edit.
        assertFalse(shown(row(1), R.id.delete_indicator));
        assertTrue(shown(act.mApplestyleNav, R.id.nav_edit));

        // The last delete leaves edit mode: a thread that arrives then is a plain row.
        act.mApplestyleNav.findViewById(R.id.nav_edit).performClick();
        row(1).findViewById(R.id.delete_indicator).performClick();
        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        // The thread inserted after the last delete must appear as a normal row, because that
        // delete ended edit mode.
        TestHost.insertSms(app, "5550000", "New", Telephony.Sms.MESSAGE_TYPE_INBOX, false, 1L);
        idle();
        assertEquals(1, rows());
        assertFalse(shown(row(1), R.id.delete_indicator));
    }

    @Test
    public void contextMenuDeleteAsksThenDeletesThatThread() {
        start();
        list.showContextMenuForChild(row(2));
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first two context-menu items are View and Add to contacts; item 2 is the delete.
        assertEquals("View", menu.getAdapter().getItem(0).toString());
        assertEquals("Add to contacts", menu.getAdapter().getItem(1).toString());
        menu.clickOnItem(2);
        idle();
        clickDialogPositive();
        assertEquals(1, rows());
        // The confirmed delete removes row 2, 5559876's thread, leaving Alice's.
        assertEquals("Alice", text(row(1), R.id.from));
    }

    /** Robolectric does not record startActivityIfNeeded; this list starts the activity as the platform would. */
    public static class RecordingList extends ConversationList {
        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Always starts the activity and returns true, so every launch goes into the shadow's
            // queue of started intents.
            startActivity(intent);
            return true;
        }
    }

    @Test
    public void optionsMenuItems() throws Exception {
        start();
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        // The menu is built into a RoboMenu and each item is selected in turn, checking the
        // activity it starts.
        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_PREFERENCES));
        assertEquals(MessageSettingActivity.class.getName(), started().getComponent().getClassName());
        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_ABOUTUS));
        assertEquals(AboutUsActivity.class.getName(), started().getComponent().getClassName());
        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_THEME));
        assertEquals(ThemeSettingUI.class.getName(), started().getComponent().getClassName());
        assertEquals(MessageSettingActivity.class.getName(), started().getComponent().getClassName());
        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_SNAPSHOT));
        // The snapshot item shares an image through a chooser. The wrapped send intent carries the
        // image as a content URI in EXTRA_STREAM.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", png.getScheme());
        InputStream in = app.getContentResolver().openInputStream(png);
        // Reads the first two bytes of the shared stream, to show the URI resolves to written
        // image data.
        assertEquals(0x89, in.read());
        assertEquals('P', in.read());
        in.close();

        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_MARK_ALL_READ));
        idle();
        // Mark-all-read leaves no unread SMS rows.
        Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "read = 0", null, null);
        assertEquals(0, c.getCount());
        c.close();
        // With nothing unread, the title loses its count.
        assertEquals("Messages", text(act.mApplestyleNav, R.id.nav_title));
        act.onOptionsItemSelected(menu.findItem(ConversationList.MENU_DELETE_ALL));
        idle();
        // Delete-all asks for confirmation first; only the positive click empties the list.
        clickDialogPositive();
        assertEquals(0, rows());
    }

    @Test
    public void backKeyMovesTheTaskToTheBack() {
        start();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back moves the task to the back instead of finishing the list.
        assertTrue(shadowOf(act).isTaskMovedToBack());
    }

    @Test
    public void adapterHidesErrorMarksFromTheFifthErroredBindAndForGoodFromTheTenth() {
        // A failed message dated 1L makes 5550000 the oldest thread, at adapter position 2 of the
        // wrapped adapter, which has no header.
        TestHost.insertSms(app, "5550000", "Not sent", Telephony.Sms.MESSAGE_TYPE_FAILED, true, 1L);
        start();
        // The cursor is taken from the adapter wrapped inside the header adapter, so that fresh
        // adapters can bind the same threads.
        Cursor threads = ((ConversationListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
        ConversationListAdapter adapter = new ConversationListAdapter(act, threads);
        // The first bind of the failed thread shows the error mark.
        View item = adapter.getView(2, null, list);
        assertTrue(shown(item, R.id.error));
        for (int i = 2; i <= 10; i++) {
            // The view is rebound for binds 2 through 10. The mark shows for binds 2 to 4 and is
            // hidden from bind 5 on.
            assertEquals(i < 5, shown(adapter.getView(2, item, list), R.id.error));
        }
        // A brand-new adapter also hides the mark after those ten binds, so the bind count is kept
        // outside any one adapter instance.
        assertFalse(shown(new ConversationListAdapter(act, threads).getView(2, null, list), R.id.error));
    }
}
