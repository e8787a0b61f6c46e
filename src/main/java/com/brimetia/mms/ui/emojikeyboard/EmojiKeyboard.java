package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;

public class EmojiKeyboard {
    public static void initAllEmoji(Context context) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static CharSequence executeEmojiReplace(CharSequence text) {
        throw new UnsupportedOperationException("issue 6");
    }
}
