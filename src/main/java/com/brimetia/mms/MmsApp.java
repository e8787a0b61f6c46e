/*
 * Application entry point. It records the start time, keeps the single instance in a static field
 * and primes the contact, conversation, draft and emoji caches once per process. The static
 * helpers read that instance and return false or an empty string when called before onCreate has
 * run.
 */
package com.brimetia.mms;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.brimetia.mms.data.Contact;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.ui.emojikeyboard.EmojiKeyboard;
import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.util.DraftCache;

public class MmsApp extends Application {
    /** When the process started, for the start-up timing logs. */
    public static long mAppStart = 0L;
    private static MmsApp mApp;

    @Override
    public void onCreate() {
        mAppStart = System.currentTimeMillis();
        super.onCreate();
        mApp = this;
        // The ios R ids must be this package's before any screen uses them.
        new My(this);
        // Contact must be initialised before Conversation. Loading threads resolves recipients
        // through Contact.get, which needs the context that Contact.init stores.
        Contact.init(this);
        Conversation.init(this);
        DraftCache.init(this);
        EmojiKeyboard.initAllEmoji(this);
    }

    public static boolean isDebugBuild() {
        return mApp != null && (mApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The app id the theme module lists themes for. */
    public static String getThemeId() {
        return mApp != null ? mApp.getPackageName() : "";
    }
}
