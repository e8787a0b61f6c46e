// Stand-in for the maker's remote module utilities (com.keyboard.common.remotemodule.core.utils):
// names a resource of an installed package as an android.resource URL.
package com.keyboard.common.remotemodule.core.utils;

import android.content.ContentResolver;
import android.content.Context;

public class LocalResUtils {
    public static String assembleInstalledResUrl(Context context, String name, String type, String pkg) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + pkg + "/" + type + "/" + name;
    }
}
