package com.brimetia.mms.ui.ios;

import android.content.Context;

public class IosCommonUsed {
    public static void stopWhenBackspace(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
