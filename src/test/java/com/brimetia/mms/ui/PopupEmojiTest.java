/*
 * Tests how emoji in message text are turned into images from a separate plug-in package.
 * installPlugin registers the plug-in package with the package-manager shadow and supplies a
 * Resources object for it, which resolves only the given drawable names. spanStarts turns a result
 * into the sorted start offsets of its ImageSpans. With these, the tests check
 * EmojiKeyboard.executeEmojiReplace on its own, and the subject text of a conversation-list row.
 */
package com.brimetia.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.TestHost;
import com.brimetia.mms.ui.emojikeyboard.EmojiKeyboard;
import com.dorrotec.mms.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PopupEmojiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // U+E415, U+2B50 and U+1F0CF (a surrogate pair) are drawn by the plug-in; U+263A is not.
    private static final String TEXT = "a\uE415 \u2B50\uD83C\uDCCF\u263A";

    private static int[] spanStarts(CharSequence s) {
        // Plain text has no spans, so it yields an empty array.
        if (!(s instanceof Spanned)) {
            return new int[0];
        }
        ImageSpan[] spans = ((Spanned) s).getSpans(0, s.length(), ImageSpan.class);
        int[] starts = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            starts[i] = ((Spanned) s).getSpanStart(spans[i]);
        }
        // getSpans returns spans in no guaranteed order, so the offsets are sorted to compare them
        // as a string.
        java.util.Arrays.sort(starts);
        return starts;
    }

    /** The plug-in package with a drawable for each name in `names`. */
    private void installPlugin(final String... names) {
        PackageInfo info = new PackageInfo();
        info.packageName = ConstSetting.EMOJI_PKG_NAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        Resources own = app.getResources();
        // Robolectric hands out this Resources object for the plug-in package, so the emoji code
        // looks up drawables through the overrides below.
        ShadowPackageManager.resources.put(ConstSetting.EMOJI_PKG_NAME,
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        int i = java.util.Arrays.asList(names).indexOf(name);
                        // Any name not listed, any other type, and any other package resolve to 0,
                        // which Android treats as not found.
                        return "drawable".equals(type) && ConstSetting.EMOJI_PKG_NAME.equals(pkg) && i >= 0 ? 0x7f020000 + i : 0;
                    }

                    @Override
                    public Drawable getDrawable(int id) {
                        // Every resolved id draws the same plain color; the tests check only where
                        // the spans fall, not what they show.
                        return new ColorDrawable(Color.YELLOW);
                    }
                });
    }

    @Test
    public void emojiBecomeThePluginsImagesOnlyWithThePluginAndThePrefOn() {
        // Before the plug-in is installed, the text comes back unchanged and without spans.
        assertEquals(TEXT, EmojiKeyboard.executeEmojiReplace(TEXT).toString());
        assertEquals(0, spanStarts(EmojiKeyboard.executeEmojiReplace(TEXT)).length);

        installPlugin("emoji_e415", "emoji_u2b50", "emoji_u1f0cf");
        CharSequence out = EmojiKeyboard.executeEmojiReplace(TEXT);
        // The replacement only adds spans; the characters stay the same.
        assertEquals(TEXT, out.toString());
        // In TEXT, offsets 1, 3 and 4 start the three drawn emoji. The surrogate pair at 4 and 5
        // gets a single span, and the character at offset 6 has no drawable, so it gets none.
        assertEquals("[1, 3, 4]", java.util.Arrays.toString(spanStarts(out)));

        // Turning the preference off stops the replacement even though the plug-in is installed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_emoji_enable", false).commit();
        assertEquals(0, spanStarts(EmojiKeyboard.executeEmojiReplace(TEXT)).length);
        assertNull(EmojiKeyboard.executeEmojiReplace(null));
    }

    @Test
    public void listRowSnippetShowsThePluginsImages() {
        TestHost.install();
        TestHost.insertSms(app, "5551234", TEXT, Telephony.Sms.MESSAGE_TYPE_INBOX, true, 1000L);
        installPlugin("emoji_e415", "emoji_u2b50", "emoji_u1f0cf");
        ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the first thread row after the search header; its subject must carry the same
        // three spans.
        TextView subject = (TextView) list.mListView.getChildAt(1).findViewById(R.id.subject);
        assertEquals("[1, 3, 4]", java.util.Arrays.toString(spanStarts(subject.getText())));
    }
}
