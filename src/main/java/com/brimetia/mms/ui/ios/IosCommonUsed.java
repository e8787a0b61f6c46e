/*
 * Static helper for the pop-up's back-key exit path; it delegates to clearAll with false.
 */
package com.brimetia.mms.ui.ios;

import android.content.Context;

import com.brimetia.mms.ui.brimeTiaPopMessage;

public class IosCommonUsed {
    /**
     * Leaving with the back key releases the wake locks the pop-up may still hold; the keyguard
     * is left as it is.
     */
    public static void stopWhenBackspace(Context context) {
        brimeTiaPopMessage.clearAll(false);
    }
}
