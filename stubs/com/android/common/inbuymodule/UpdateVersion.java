// Stand-in for the maker's update and statistics module (com.android.common.inbuymodule): install
// date, days of use, the stored purchase status, country, and events handed to the real analytics
// package. The update check has no server here, so it offers no update.
package com.android.common.inbuymodule;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

public class UpdateVersion {
    private static final String PREFS = "update_version";
    private static final String KEY_FIRST_INSTALL = "first_install";
    private static final String KEY_STATUS = "purchase_status";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setFirstInstall(Context context, String key) {
        setFirstInstall(context, key, System.currentTimeMillis());
    }

    /** Records the first-install date once; key names the setting the caller dates it by. */
    public static void setFirstInstall(Context context, String key, long date) {
        if (!prefs(context).contains(KEY_FIRST_INSTALL)) {
            prefs(context).edit().putLong(KEY_FIRST_INSTALL, date).commit();
        }
    }

    public static int getUserDays(Context context) {
        long first = prefs(context).getLong(KEY_FIRST_INSTALL, System.currentTimeMillis());
        return (int) (Math.abs(System.currentTimeMillis() - first) / (24 * 3600 * 1000L));
    }

    public static void saveStatus(Context context, boolean bought) {
        prefs(context).edit().putBoolean(KEY_STATUS, bought).commit();
    }

    public static boolean getStatus(Context context) {
        return prefs(context).getBoolean(KEY_STATUS, false);
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static void checkUpdateWhenStart(Context context) {
    }

    public static void onEventOpenActivity(Context context, String name) {
        event(context, "open_activity", "name", name);
    }

    public static void onEventPopupNews(Context context) {
        event(context, "popup_news", "show", "1");
    }

    public static void onEventNotlicense(Context context) {
        event(context, "not_license", "show", "1");
    }

    public static void onEventUploadEx(Context context, String event, String key, String type, String value, String extra) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        map.put("type", type);
        map.put("extra", extra);
        MobclickAgent.onEvent(context, event, map);
    }

    public static void onEventClickSuggest(Context context, String pkg, String position) {
        event(context, "click_suggest", position, pkg);
    }

    public static void onEventClickSuggestYhAds(Context context, String type, String pkg, String title) {
        event(context, "click_suggest_yh_" + type, "pkg", pkg);
    }

    private static void event(Context context, String event, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value == null ? "" : value);
        MobclickAgent.onEvent(context, event, map);
    }
}
