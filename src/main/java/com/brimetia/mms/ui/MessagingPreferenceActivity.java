/*
 * Static helpers over the default shared preferences for the bubble style and the bubble text
 * colours; nothing here keeps state between calls.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brimetia.mms.util.HelperPeople;

/**
 * Bubble style preferences: the style name and the text colour ids of incoming and outgoing
 * bubbles.
 */
public class MessagingPreferenceActivity {
    private static final String BUBBLE_STYLE_KEY = "pref_key_bubble_style_name";
    private static final String BUBBLE_STYLE_THEME = "themebubble";

    /**
     * "themebubble" takes its bubbles from the current theme's package; once the current theme is
     * a built-in one or its package was removed, the style goes back to its readers' default.
     */
    public static void reCheckBubbleTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing style reads as null and is left alone; only "themebubble" is checked.
        if (BUBBLE_STYLE_THEME.equals(prefs.getString(BUBBLE_STYLE_KEY, null))) {
            // When the current theme's package is not found, the key is removed rather than
            // overwritten, so its readers fall back to their default.
            // SendingRingCb.initDefaultValue removes the same key.
            if (!HelperPeople.checkApkExist(context, HelperPeople.getCurrentTheme(context))) {
                prefs.edit().remove(BUBBLE_STYLE_KEY).commit();
            }
        }
    }

    public static void saveSmsInTextId(Context context, int id) {
        // Incoming and outgoing colours use separate keys; commit writes at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_key_sms_in_text_id", id).commit();
    }

    public static void saveSmsOutTextId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_key_sms_out_text_id", id).commit();
    }
}
