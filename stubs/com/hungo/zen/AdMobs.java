// Stand-in for the maker's ad module (com.hungo.zen): ads are not rebuilt, so no full-screen ad shows.
package com.hungo.zen;

import android.app.Activity;

public class AdMobs {
    public static void addFullScreen(Activity activity) {
    }
}
