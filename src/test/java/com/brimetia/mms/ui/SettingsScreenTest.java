/*
 * Robolectric tests of the message settings screen, the about screen and the theme-bubble check,
 * run through real activities and the default SharedPreferences. Each test starts an activity with
 * start, lets the main looper run for a set time, then reads the screen by walking the view tree
 * under mainContainer with texts, line and toggle, and checks the preferences that clicks write.
 * setUp and unpaid reset state that outlives one test: the stored preferences, the billing
 * singleton, the purchase state and the static close listener. Timing checks count from a clock
 * value taken before the activity starts, because layout frames move the clock on.
 */
package com.brimetia.mms.ui;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.inbuymodule.InappBuy;
import com.android.common.inbuymodule.UpdateVersion;
import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.ui.ios.IPhoneDialog;
import com.brimetia.mms.ui.ios.IosPopupDialog;
import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.ui.iosactivity.AboutUsActivity;
import com.brimetia.mms.ui.iosactivity.MessageSettingActivity;
import com.brimetia.mms.util.HelperPeople;
import com.dorrotec.mms.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Preference key for the time settings were first changed while unpaid. The tests expect it to
     * be set after the first unpaid change, to stay the same after later changes, and to be absent
     * when paid.
     */
    private static final String TRIAL = "pref_key_changed_settings_date";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each test starts with no stored switches, signature or trial date.
        prefs.edit().clear().commit();
        // The shown InappBuy clears its active flag and listener here, so isActive turns true only
        // when the screen itself starts the purchase query.
        InappBuy.getInstance(app).dispose();
    }

    @After
    public void unpaid() {
        UpdateVersion.saveStatus(app, false);
        HelperPeople.buyTest(app, true);
        // The close listener is static, so a listener left set would also count closes in later
        // tests.
        IosPopupDialog.setCloseListener(null);
    }

    /**
     * setup runs create, start and resume. Idling the main looper for ms then runs the delayed
     * posts that fall due in that window, and ms of 0 runs only what is due now.
     */
    private static <T extends Activity> T start(Class<T> cls, long ms) {
        T a = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
        return a;
    }

    /** Titles and summaries shown, top to bottom. */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.findViewById(My.R.id.mainContainer), out);
        return out;
    }

    /**
     * Walks the tree depth-first in child order. It skips CompoundButtons, which are TextViews
     * too, and also hidden views and empty views, so a list size counts only visible, non-empty
     * labels.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView && !(v instanceof CompoundButton)
                && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
    }

    private static CompoundButton toggle(Activity a, String title) {
        return line(a, title).findViewById(My.R.id.toggleButton1);
    }

    /**
     * Searches exactly two levels: the groups directly under mainContainer, then their rows. Every
     * row of a group must hold a header view, and a non-group child directly under the container
     * is skipped.
     */
    private static View line(Activity a, String title) {
        ViewGroup main = a.findViewById(My.R.id.mainContainer);
        for (int i = 0; i < main.getChildCount(); i++) {
            View group = main.getChildAt(i);
            if (!(group instanceof ViewGroup)) continue;
            for (int j = 0; j < ((ViewGroup) group).getChildCount(); j++) {
                View line = ((ViewGroup) group).getChildAt(j);
                if (title.equals(((TextView) line.findViewById(My.R.id.header)).getText().toString())) {
                    return line;
                }
            }
        }
        // A missing title fails the test here instead of handing null to the caller.
        throw new AssertionError("no line " + title);
    }

    /** Runs the main looper until t0 + ms (layout frames move the clock on by themselves). */
    private static void idleUntil(long t0, long ms) {
        // The idle length is the distance left to t0 + ms. For example, with t0 = 1000 and the
        // clock already at 1180 after setup frames, idleUntil(t0, 250) idles 70 ms to reach 1250.
        ShadowLooper.idleMainLooper(t0 + ms - SystemClock.uptimeMillis(), MILLISECONDS);
    }

    @Test
    public void unpaidShowsBuyGroupAfter200msThenTheOthersAfter1200ms() {
        // Taken before the activity is built, so the delays the screen schedules while it is
        // created are measured from this point.
        long t0 = SystemClock.uptimeMillis();
        MessageSettingActivity a = start(MessageSettingActivity.class, 0);
        assertEquals("Settings", ((TextView) a.findViewById(My.R.id.ios_title)).getText().toString());
        // Nothing is shown at first, because the setting groups are added by delayed posts.
        assertTrue(texts(a).isEmpty());
        // While unpaid, the screen starts the purchase query as it opens.
        assertTrue(InappBuy.getInstance(a).isActive());
        // By 250 ms only the first group is present, and its third text is the buy-pro summary.
        idleUntil(t0, 250);
        assertEquals(Arrays.asList("Black background", "Background image",
                app.getString(R.string.pref_summary_buy_pro), "Emoji"), texts(a));
        // At 1150 ms the rest is still not there, and by 1300 ms it is. This brackets the second
        // post near 1200 ms.
        idleUntil(t0, 1150);
        assertEquals(4, texts(a).size());
        idleUntil(t0, 1300);
        List<String> all = texts(a);
        // Eighteen visible texts in all. The four picked indexes pin the order of the later
        // groups.
        assertEquals(18, all.size());
        assertEquals(Arrays.asList("Quick reply", "Signature", "Debug messages",
                app.getString(R.string.pref_extra_template_timestamp_desc)),
                Arrays.asList(all.get(6), all.get(13), all.get(16), all.get(17)));
    }

    @Test
    public void switchesChangeWhatTheAppReadsAndTheFirstUnpaidChangeDatesTheTrial() {
        // 1200 ms lets every group be built before rows are searched.
        MessageSettingActivity a = start(MessageSettingActivity.class, 1200);
        CompoundButton quick = toggle(a, "Quick reply");
        CompoundButton popup = toggle(a, "Pop-up for new messages");
        assertFalse(quick.isChecked());
        assertTrue(popup.isChecked());
        // The first unpaid change both stores the switch and writes the trial date.
        quick.performClick();
        assertTrue(prefs.getBoolean("pref_key_quickreply_switch", false));
        long first = SendingRingCb.getLongKey(app, TRIAL, 0L);
        assertTrue(first > 0);

        // Time passes before the later changes, which must leave the first trial date as it was.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        popup.performClick();
        // The debug switch is read back through AboutUsActivity.getDebugOption instead of a
        // preference key.
        toggle(a, "Debug messages").performClick();
        assertFalse(prefs.getBoolean("pref_key_popup_enable", true));
        assertTrue(AboutUsActivity.getDebugOption(app));
        assertEquals(first, SendingRingCb.getLongKey(app, TRIAL, 0L));

        // Clicking the signature row opens an IPhoneDialog. The first child of its frame_container
        // is the text field, and the positive button stores the text and shows it as the row's
        // summary at index 14.
        line(a, "Signature").performClick();
        IPhoneDialog prompt = (IPhoneDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(My.R.id.frame_container)).getChildAt(0)).setText("Ann");
        prompt.getPositiveView().performClick();
        assertEquals("Ann", prefs.getString("pref_key_signature_content", ""));
        assertEquals(Arrays.asList("Signature", "Ann"), texts(a).subList(13, 15));
    }

    @Test
    public void paidShowsBubbleGroupAndDatesNoTrial() {
        // Paid before the activity starts, so the screen starts no purchase query and swaps the
        // buy summary for the bubble-style summary.
        UpdateVersion.saveStatus(app, true);
        HelperPeople.buyTest(app, true);
        // 200 ms is enough for the first group only.
        MessageSettingActivity a = start(MessageSettingActivity.class, 200);
        assertFalse(InappBuy.getInstance(a).isActive());
        assertEquals(Arrays.asList("Black background", "Background image",
                app.getString(R.string.pref_summary_bubble_style), "Emoji"), texts(a));
        toggle(a, "Black background").performClick();
        assertTrue(prefs.getBoolean("pref_key_mms_black_background", false));
        // A change made while paid never writes a trial date.
        assertFalse(prefs.contains(TRIAL));
    }

    @Test
    public void aboutShowsNameAndVersionAndPopupCloseRunsTheListenerSetAfterIt() {
        AboutUsActivity a = start(AboutUsActivity.class, 0);
        assertEquals(Arrays.asList("Messages", "Version 1.0"), texts(a));
        final int[] closed = {0};
        // The listener is set after the pop-up is already open and is still called. The pop-up
        // therefore reads the static listener when it closes, not when it opens.
        AboutUsActivity.popupIosDialog(a, "ChangeLog", "Fixed things");
        IosPopupDialog.setCloseListener(new IosPopupDialog.OnCloseListener() {
            public void onClose() {
                closed[0]++;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Fixed things", ((TextView) d.findViewById(My.R.id.body_text)).getText().toString());
        d.findViewById(My.R.id.buttonLeft).performClick();
        // The close work is posted, so the looper must run before the dialog stops showing and the
        // count changes.
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals(1, closed[0]);
        AboutUsActivity.popupIosDialog(a, "Good News", "New themes");
        // Cancelling the second pop-up calls the same listener too, which brings the count to 2.
        // The listener stays set across pop-ups.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, closed[0]);
    }

    @Test
    public void themeBubbleStaysOnlyWhileTheCurrentThemesPackageIsInstalled() {
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.theme";
        shadowOf(app.getPackageManager()).installPackage(theme);
        prefs.edit().putString("pref_key_theme_name", "com.example.theme")
                .putString("pref_key_bubble_style_name", "themebubble").commit();
        // The bubble style "themebubble" is kept while the package named in pref_key_theme_name is
        // installed. After the package is deleted, the same call removes the bubble key entirely
        // instead of setting another value.
        MessagingPreferenceActivity.reCheckBubbleTheme(app);
        assertEquals("themebubble", prefs.getString("pref_key_bubble_style_name", ""));
        shadowOf(app.getPackageManager()).deletePackage("com.example.theme");
        MessagingPreferenceActivity.reCheckBubbleTheme(app);
        assertFalse(prefs.contains("pref_key_bubble_style_name"));
    }
}
