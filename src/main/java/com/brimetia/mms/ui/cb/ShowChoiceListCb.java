/*
 * Starts the theme setting screen with the caller's label in its "from" extra, then records an
 * analytics event carrying the same label. Both therefore show where the chooser was opened from.
 */
package com.brimetia.mms.ui.cb;

import android.content.Context;
import android.content.Intent;

import com.brimetia.mms.ui.ThemeSettingUI;
import com.umeng.analytics.MobclickAgent;

/**
 * Opens the theme chooser; label names where it was opened from ("menu", "popup" or the ads
 * dialog's button).
 */
public class ShowChoiceListCb {
    public static void startThemeSetting(Context context, String label) {
        Intent intent = new Intent(context, ThemeSettingUI.class);
        intent.putExtra("from", label);
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "start_theme_setting", label);
    }
}
