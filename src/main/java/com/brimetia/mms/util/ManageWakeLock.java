package com.brimetia.mms.util;

import android.content.Context;

public class ManageWakeLock {
    public static synchronized void acquireFull(Context context) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static synchronized void acquirePartial(Context context) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static synchronized void releaseFull() {
        throw new UnsupportedOperationException("issue 6");
    }

    public static synchronized void releasePartial() {
        throw new UnsupportedOperationException("issue 6");
    }

    public static synchronized void releaseAll() {
        throw new UnsupportedOperationException("issue 6");
    }
}
