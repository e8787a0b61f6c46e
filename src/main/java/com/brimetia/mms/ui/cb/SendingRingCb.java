package com.brimetia.mms.ui.cb;

import android.content.Context;

public class SendingRingCb {
    public static long getLongKey(Context context, String key, long defValue) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void setLongKey(Context context, String key, long value) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void initDefaultValue(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean IsIos7(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
