/*
 * Entry point for emoji display: initAllEmoji builds the shared parser, and executeEmojiReplace
 * hands text to it only when every check passes. The order matters, because before initAllEmoji
 * the parser is null and every text comes back unchanged.
 */
package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EmojiKeyboard {
    /** Called at every app start: the parser then reads this start's preferences and packages. */
    public static void initAllEmoji(Context context) {
        EmojiParser.init(context);
    }

    /**
     * Emoji become the plug-in's images; the text comes back as it is without the parser, with
     * pref_key_emoji_enable off or without the plug-in.
     */
    public static CharSequence executeEmojiReplace(CharSequence text) {
        EmojiParser parser = EmojiParser.getInstance();
        // Empty text and a null parser return before any preference or package lookup, so no call
        // is ever made on a null parser.
        if (TextUtils.isEmpty(text) || parser == null
                || !PreferenceManager.getDefaultSharedPreferences(parser.getContext())
                        .getBoolean("pref_key_emoji_enable", true)
                || !parser.checkPluginInstall()) {
            return text;
        }
        return parser.replace(text);
    }
}
