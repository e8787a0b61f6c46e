package com.brimetia.mms.ui.cb;

import android.content.Context;

public class StatusbarCb {
    public static void checkStartStatusbarService(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
