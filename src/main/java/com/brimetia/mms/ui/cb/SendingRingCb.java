/*
 * Static helpers over the default shared preferences: long values by key, a reset of the theme,
 * bubble style and fonts, and the pref_key_ios7_style flag.
 */
package com.brimetia.mms.ui.cb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brimetia.mms.ThemeEle;

/**
 * Preference helpers shared by the screens.
 */
public class SendingRingCb {
    public static long getLongKey(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void setLongKey(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Back to the default theme; bubble style and fonts fall back to their readers' defaults.
     */
    public static void initDefaultValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing the keys instead of storing defaults lets each reader pick its own.
        // ConversationListItem.getFontPref then returns null, so initConversationFont drops the
        // loaded font, and MessagingPreferenceActivity.reCheckBubbleTheme finds no style.
        prefs.edit().putString("pref_key_theme_name", ThemeEle.DEFAULT)
                .remove("pref_key_bubble_style_name")
                .remove("pref_key_popup_font_name")
                .remove("pref_key_conv_font_name").commit();
    }

    public static boolean IsIos7(Context context) {
        // Counts as on until the flag is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_ios7_style", true);
    }
}
