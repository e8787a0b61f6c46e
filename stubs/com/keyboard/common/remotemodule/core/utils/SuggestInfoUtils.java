// Stand-in for the maker's remote module utilities (com.keyboard.common.remotemodule.core.utils):
// install sources of the form "pkg&referrer=...", the installed check and the store page.
package com.keyboard.common.remotemodule.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SuggestInfoUtils {
    private static final String REFERRER = "&referrer=";

    public static String getPkgNameFromInstallSource(String source) {
        if (Utils.isStringNull(source)) {
            return "";
        }
        int index = source.indexOf(REFERRER);
        return index < 0 ? source : source.substring(0, index);
    }

    public static boolean isApkInstalled(Context context, String pkg) {
        if (Utils.isStringNull(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the source's package, naming the app and place it came from. */
    public static void goToInstallApk(Context context, String source, String fromPkg, String sourceId) {
        String pkg = getPkgNameFromInstallSource(source);
        String referrer = source.contains(REFERRER) ? source.substring(source.indexOf(REFERRER) + REFERRER.length())
                : "utm_source%3D" + sourceId + "%26utm_medium%3D" + fromPkg;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg + "&referrer=" + referrer));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
