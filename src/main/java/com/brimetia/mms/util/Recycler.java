package com.brimetia.mms.util;

import android.content.Context;

public class Recycler {
    public static boolean isAutoDeleteEnabled(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static boolean checkForThreadsOverLimit(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }
}
