package com.brimetia.mms.ui.emojikeyboard;

public class EmojiParser {
    public static EmojiParser getInstance() {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean checkPluginInstall() {
        throw new UnsupportedOperationException("issue 6");
    }
}
