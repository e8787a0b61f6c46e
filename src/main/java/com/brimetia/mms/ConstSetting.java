/*
 * Holds static constants only. The two theme tables are arrays of rows whose columns other code
 * reads by position. EMOJI_PKG_NAME is the only value here that can be reassigned at run time.
 */
package com.brimetia.mms;

/**
 * App-wide settings: theme packages, the emoji plug-in, the built-in and online themes and the
 * ids the ads modules are started with.
 */
public class ConstSetting {
    /**
     * Installed theme packages are named with this prefix. Such names contain dots, so under
     * ThemeEle's rule they clear ThemeEle.PREFIX and name their resources by element alone.
     */
    public static final String THEME_PKG_PREFIX = "com.dorrotec.mms7.theme.";
    /** Public key for the billing helper; none is shipped. */
    public static final String mRSAKey = "";
    public static String EMOJI_PKG_NAME = "com.dorrotec.mms7.imessager.emoji";

    public static final String THEME_ADSID = "messaging7_theme";
    public static final String YH_APPID = "messaging7";
    public static final String YH_POPUP_ID = "popupmessage";

    /** Rows: title, preview drawable, theme (prefix or install source), download, rate. */
    public static final String[][] sLocalThemes = {
        {"Flat White", "flatwhite_preview", ThemeEle.DEFAULT, "0", "5"},
        {"Flat Blue", "flatblue_preview", "flatblue_", "0", "5"},
    };

    /**
     * Uses the same columns as sLocalThemes. Here the theme column is THEME_PKG_PREFIX plus the
     * theme's name, with a referrer parameter after the ampersand. The download and rate columns
     * hold counts and ratings as strings.
     */
    public static final String[][] sOnlineThemes = {
        {"Neon Night", "theme_neon_preview", THEME_PKG_PREFIX + "neon&referrer=utm_source%3Dmessaging7", "1200", "4.5"},
        {"Pink Candy", "theme_pink_preview", THEME_PKG_PREFIX + "pink&referrer=utm_source%3Dmessaging7", "800", "4.0"},
    };
}
