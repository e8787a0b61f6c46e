package com.brimetia.mms.util;

import android.content.Context;

public class ManageKeyguard {
    public static synchronized void initialize(Context context) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static synchronized void reenableKeyguard() {
        throw new UnsupportedOperationException("issue 6");
    }
}
