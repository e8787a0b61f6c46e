// Stand-in for the maker's tracker wrapper (com.android.common.inbuymodule): resume/pause go to the
// real analytics package; online values come from the local cache (SharedPreferences
// "online_config") that the online-config service would fill. No server is reached.
package com.android.common.inbuymodule;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class TrackerWrapper {
    public static final String ONLINE_CACHE = "online_config";

    public static void resume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void pause(Context context) {
        MobclickAgent.onPause(context);
    }

    /** The cached online value, "" when absent. */
    public static String getOnlineKeyValue(Context context, String key) {
        String value = context.getSharedPreferences(ONLINE_CACHE, Context.MODE_PRIVATE).getString(key, "");
        return value == null ? "" : value;
    }
}
