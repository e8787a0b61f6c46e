package com.brimetia.mms.ui;

import android.content.Context;

public class MessagingPreferenceActivity {
    public static void reCheckBubbleTheme(Context context) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void saveSmsInTextId(Context context, int id) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void saveSmsOutTextId(Context context, int id) {
        throw new UnsupportedOperationException("issue 7");
    }
}
