// Stand-in for the maker's ad module (com.hungo.zen): ads are not rebuilt, so starting it does nothing.
package com.hungo.zen;

import android.content.Context;

public class GrowZen {
    public static void start(Context context) {
    }
}
