package com.brimetia.mms.ui.cb;

import android.content.Context;

public class ShowChoiceListCb {
    public static void startThemeSetting(Context context, String label) {
        throw new UnsupportedOperationException("issue 8");
    }
}
