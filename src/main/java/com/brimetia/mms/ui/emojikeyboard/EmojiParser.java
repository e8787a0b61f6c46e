/*
 * Maps code points to drawable names found by reflecting over the fields of R.drawable, then turns
 * text into image spans drawn from the plug-in package's own resources. The name table is built
 * once per instance. The drawables, though, are looked up by name in the installed plug-in on
 * every replace, so a name the plug-in lacks just leaves its character as text. Each init replaces
 * the single shared instance.
 */
package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.util.HelperPeople;
import com.dorrotec.mms7.imessager.emoji.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Knows the emoji the plug-in package (ConstSetting.EMOJI_PKG_NAME) draws: its drawables are
 * named after their code point, emoji_e001 for U+E001 and emoji_u2b50 for U+2B50.
 */
public class EmojiParser {
    /**
     * Replaced on every init.
     */
    private static EmojiParser mInstance = null;

    private final Context mContext;
    /**
     * Code point to drawable name; filled only in the constructor and never changed afterwards.
     */
    private final HashMap<Integer, String> mNames = new HashMap<Integer, String>();

    private EmojiParser(Context context) {
        mContext = context;
        // Each name starting with emoji_ is keyed by the hex after its prefix. emoji_u2b50 drops
        // seven characters to leave 2b50, which is 0x2B50 = 11088. emoji_e001 drops six to leave
        // e001, which is 0xE001 = 57345.
        for (Field field : R.drawable.class.getDeclaredFields()) {
            String name = field.getName();
            if (name.startsWith("emoji_")) {
                String hex = name.substring(name.startsWith("emoji_u") ? 7 : 6);
                mNames.put(Integer.parseInt(hex, 16), name);
            }
        }
    }

    /** Null until EmojiKeyboard.initAllEmoji. */
    public static EmojiParser getInstance() {
        return mInstance;
    }

    static void init(Context context) {
        // The application context is kept, so the instance outlives whichever activity or service
        // called init.
        mInstance = new EmojiParser(context.getApplicationContext());
    }

    Context getContext() {
        return mContext;
    }

    public boolean checkPluginInstall() {
        return HelperPeople.checkApkExist(mContext, ConstSetting.EMOJI_PKG_NAME);
    }

    /**
     * Each emoji the plug-in draws becomes an image span of its drawable; other characters stay.
     */
    CharSequence replace(CharSequence text) {
        Resources res;
        try {
            res = mContext.getPackageManager().getResourcesForApplication(ConstSetting.EMOJI_PKG_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            return text;
        }
        // Every emoji image is a 20 dp square: on a density 2.0 screen that is 40 by 40 pixels.
        int size = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        // Created lazily, so text with no drawable emoji is returned as the same object, uncopied.
        SpannableStringBuilder builder = null;
        for (int i = 0; i < text.length(); ) {
            // Stepping by code point keeps surrogate pairs whole: an emoji above U+FFFF takes two
            // chars, and its span covers both.
            int cp = Character.codePointAt(text, i);
            int end = i + Character.charCount(cp);
            String name = mNames.get(cp);
            // A name known here can still be missing from the plug-in; getIdentifier then gives 0
            // and the character stays as text.
            int id = name == null ? 0 : res.getIdentifier(name, "drawable", ConstSetting.EMOJI_PKG_NAME);
            if (id != 0) {
                Drawable d = res.getDrawable(id);
                d.setBounds(0, 0, size, size);
                if (builder == null) {
                    builder = new SpannableStringBuilder(text);
                }
                builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return builder == null ? text : builder;
    }
}
