/*
 * Robolectric tests of the 15-day trial for settings changed while unpaid, the restart that
 * follows a wipe, and the change-log and news pop-ups driven by cached online values. startAfter
 * back-dates the trial key, stores a theme and a signature, starts ConversationList and treats a
 * removed signature as the sign of a wipe. Online values are written straight into
 * TrackerWrapper's ONLINE_CACHE preferences, where the shown stub reads them. tearDown restores
 * the static emoji package name and the unpaid state, because both outlive a test.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.common.inbuymodule.TrackerWrapper;
import com.android.common.inbuymodule.UpdateVersion;
import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.TestHost;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.util.HelperPeople;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    /**
     * One day is 86,400,000 ms. The long literal lets days * DAY stay out of int overflow.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Captured when the test is constructed, because a test can have the list overwrite this
     * static.
     */
    private final String emojiPkg = ConstSetting.EMOJI_PKG_NAME;

    @Before
    public void setUp() {
        TestHost.install();
    }

    @After
    public void tearDown() {
        ConstSetting.EMOJI_PKG_NAME = emojiPkg;
        // the purchase state is cached in a static: leave it unpaid for the tests after
        UpdateVersion.saveStatus(app, false);
        HelperPeople.buyTest(app, true);
    }

    /** Starts the list with settings first changed days ago; true when they were wiped. */
    private boolean startAfter(long days) {
        // The extra 60000 ms puts the date a minute past whole days. startAfter(15) is then 15
        // days and one minute old, and startAfter(14) is 14 days and one minute, which is still
        // short of 15.
        prefs.edit().putLong("pref_key_changed_settings_date", System.currentTimeMillis() - days * DAY - 60000)
                .putString("pref_key_theme_name", "flatblue_")
                .putString("pref_key_signature_content", "Bob").commit();
        HelperPeople.buyTest(app, true);
        Robolectric.buildActivity(ConversationList.class).setup();
        // The signature key is taken as the sign that all changed settings were wiped.
        return !prefs.contains("pref_key_signature_content");
    }

    @Test
    public void unpaidSettingsAreWipedAfter15DaysAndTheAppRestarts() {
        assertTrue(startAfter(15));
        assertEquals(ThemeEle.DEFAULT, prefs.getString("pref_key_theme_name", null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The wipe also brings up an alert with this title.
        assertEquals("Free Version now:", shadowOf(dialog).getTitle());

        // OK dismisses the dialog, which restarts the app: an alarm for the list, then exit.
        SecurityManager old = System.getSecurityManager();
        // Permits everything except exit. The restart's System.exit then throws a
        // SecurityException, which is caught below, instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dismissal's work is posted, so the looper must run for the alarm and the exit to
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // Put back in finally, so later tests get the old manager whether or not exit was
            // reached.
            System.setSecurityManager(old);
        }
        // Before exiting, the restart schedules an alarm whose PendingIntent opens
        // ConversationList and is created immutable.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(ConversationList.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isImmutable());
    }

    @Test
    public void settingsStayBefore15DaysOrWhenPaid() {
        // At 14 days the settings stay. Paid, they stay even at 16 days, and neither start shows
        // the free-version alert.
        assertFalse(startAfter(14));
        UpdateVersion.saveStatus(app, true);
        assertFalse(startAfter(16));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void online(String key, String value) {
        app.getSharedPreferences(TrackerWrapper.ONLINE_CACHE, 0).edit().putString(key, value).commit();
    }

    /** Starts the list and its delayed start-up work; the title of a new pop-up, else null. */
    private String startPopupTitle() {
        // The latest dialog before the start is kept, so an unchanged latest dialog afterwards
        // means no new pop-up.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(ConversationList.class).setup();
        // The pop-ups come from start-up work that is delayed, and 500 ms lets it run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog popup = ShadowDialog.getLatestDialog();
        return popup == before ? null : ((TextView) popup.findViewById(My.R.id.ios_title)).getText().toString();
    }

    @Test
    public void changeLogShowsOncePerCarrier() {
        online("changelog_1", "Faster lists");
        online("emoji_pkg", "com.example.emoji");
        assertEquals("ChangeLog", startPopupTitle());
        // without the emoji plug-in, its package name comes from the online values too
        assertEquals("com.example.emoji", ConstSetting.EMOJI_PKG_NAME);
        // A second start on the same carrier shows nothing. Setting a network operator shows the
        // change log again, so the record that it was shown is tied to the carrier.
        assertNull(startPopupTitle());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        assertEquals("ChangeLog", startPopupTitle());
    }

    @Test
    public void newsShowsUntilClosed() {
        // With popup_new_all set, the news pop-up shows on every start until the user dismisses
        // it.
        online("popup_new_all", "true");
        online("new", "Big news");
        assertEquals("Good News", startPopupTitle());
        assertEquals("Good News", startPopupTitle());
        ShadowDialog.getLatestDialog().dismiss();
        // The dismissal's work is posted and must run before the next start, which then shows no
        // pop-up.
        ShadowLooper.idleMainLooper();
        assertNull(startPopupTitle());
    }
}
