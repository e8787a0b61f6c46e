/*
 * Fills the shared settings frame with a single group: one line with the app's label, and the
 * version in the group's summary. The two statics are helpers for other code: one shows an
 * IosPopupDialog, and the other reads the debug preference, which is off unless stored.
 */
package com.brimetia.mms.ui.iosactivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.brimetia.mms.ui.ios.IosPopupDialog;
import com.dorrotec.mms.core.R;

/** About screen: the app's name and version under the iOS-style navigation bar. */
public class AboutUsActivity extends IosCommonSettingActivity {

    @Override
    protected void setupViews() {
        setTitle(R.string.ios_about_title);
        // If the package lookup fails, the summary shows the version label with nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getController().addLine(getController().addGroup(getString(R.string.ios_version) + " " + version),
                getString(R.string.app_label));
    }

    public static void popupIosDialog(Context context, String title, String text) {
        new IosPopupDialog(context, title, text).show();
    }

    /** Debug dialogs of the pop-up (thread id checks) show only when this is on. */
    public static boolean getDebugOption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_debug_option", false);
    }
}
