/*
 * Robolectric tests of choosing a theme from the conversation list, opening a store page for an
 * online theme, and the ads-dialog clicks that lead to the theme chooser. startList builds
 * ConversationList and empties the queue of started activities, so the next getNextStartedActivity
 * shows only what the test's own action started. A chooser intent is identified by its
 * ThemeSettingUI target and its "from" extra, which names the entry point: "menu", "download" or
 * "popup". One test also checks that a theme chosen while unpaid dates the trial and is reset 15
 * days later.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.TestHost;
import com.brimetia.mms.ThemeEle;
import com.dorrotec.mms.core.R;
import com.sms.common.thememodule.data.SmsThemeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.install();
    }

    private ConversationList startList() {
        ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
        // getNextStartedActivity removes one intent from the queue each time, so the loop with an
        // empty body ends when the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start-up opened (default SMS app request)
        }
        return list;
    }

    private static void assertChooser(Intent intent, String from) {
        assertEquals(ThemeSettingUI.class.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
    }

    /** Options menu Theme: the settings screen (startActivityIfNeeded), the theme chooser on top. */
    private ListView openChooserFromMenu() {
        shadowOf(startList()).clickMenuItem(ConversationList.MENU_THEME);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertChooser(intent, "menu");
        // The chooser is built from the captured intent, so it sees the same "from" extra. Its
        // list is the first child of the content view.
        ThemeSettingUI ui = Robolectric.buildActivity(ThemeSettingUI.class, intent).setup().get();
        return (ListView) ((ViewGroup) ui.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int color(int drawableId) {
        // Both drawables are expected to be plain ColorDrawables, otherwise the cast fails.
        return ((ColorDrawable) app.getDrawable(drawableId)).getColor();
    }

    @Test
    public void secondBuiltInThemeIsStoredAndStylesTheListAfterRestart() {
        ListView themes = openChooserFromMenu();
        // Four entries, with the second built-in theme at position 1.
        assertEquals(4, themes.getCount());
        assertEquals("flatblue_", ((SmsThemeInfo) themes.getItemAtPosition(1)).mPkg);

        // The list calls its item-click listener with a null view, position 1 and id 1.
        themes.performItemClick(null, 1, 1);
        assertEquals("flatblue_", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_key_theme_name", ThemeEle.DEFAULT));
        assertEquals("It will resart after 2 seconds!", ShadowToast.getTextOfLatestToast());
        // The restart (System.exit) is only scheduled, never run here.
        assertEquals(2000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis());

        // A second list started in the same process plays the restarted app. It must read the
        // stored theme and colour its root and navigation bar from that theme's drawables.
        ConversationList list = startList();
        assertEquals(color(R.drawable.flatblue_conv_bg),
                ((ColorDrawable) list.mRootLinear.getBackground()).getColor());
        assertEquals(color(R.drawable.flatblue_nav_bg),
                ((ColorDrawable) list.mApplestyleNav.getBackground()).getColor());

        // Chosen while unpaid, the theme dated the trial: 15 days on, the list wipes it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The trial date was written when the theme was chosen, so it must lie within the last
        // minute.
        long chosen = prefs.getLong("pref_key_changed_settings_date", 0);
        assertTrue(System.currentTimeMillis() - chosen < 60000);
        // The date moves back 15 days (1,296,000,000 ms) and the next list start resets the theme
        // to DEFAULT. The long literal keeps the product out of int range.
        prefs.edit().putLong("pref_key_changed_settings_date", chosen - 15 * 24 * 3600 * 1000L).commit();
        startList();
        assertEquals(ThemeEle.DEFAULT, prefs.getString("pref_key_theme_name", null));
    }

    @Test
    public void onlineThemeOpensItsStorePage() {
        ListView themes = openChooserFromMenu();
        // Position 2 is an online theme. It opens a market details link for a package that starts
        // with THEME_PKG_PREFIX and does not store or restart, since no toast appears.
        themes.performItemClick(null, 2, 2);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=" + ConstSetting.THEME_PKG_PREFIX));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsClicksOtherThanCustomOpenTheChooser() {
        ConversationList list = startList();
        // The "custom" click starts nothing, while "download" and the custom button both open the
        // chooser, each tagged with its own "from" value.
        list.onAdsDialogClick("app", "theme", null, "custom");
        assertNull(shadowOf(app).getNextStartedActivity());
        list.onAdsDialogClick("app", "theme", null, "download");
        assertChooser(shadowOf(app).getNextStartedActivity(), "download");
        list.onAdsDlgCustomBtnClick();
        assertChooser(shadowOf(app).getNextStartedActivity(), "popup");
    }
}
