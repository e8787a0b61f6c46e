package com.brimetia.mms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PictureSelectActivity {
    public static Drawable getConversationBackDrawable(Context context, String fileName) {
        throw new UnsupportedOperationException("issue 5");
    }
}
