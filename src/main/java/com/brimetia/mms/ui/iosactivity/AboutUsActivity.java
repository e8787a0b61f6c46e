package com.brimetia.mms.ui.iosactivity;

import android.app.Activity;
import android.content.Context;

public class AboutUsActivity extends Activity {
    public static void popupIosDialog(Context context, String title, String text) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static boolean getDebugOption(Context context) {
        throw new UnsupportedOperationException("issue 7");
    }
}
