package com.brimetia.mms.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keeps the keyguard off while the pop-up shows (auto unlock) and puts it back.
 */
public class ManageKeyguard {
    private static KeyguardManager.KeyguardLock myKL = null;

    /**
     * Disables the keyguard until reenableKeyguard.
     */
    public static synchronized void initialize(Context context) {
        if (myKL == null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            myKL = km.newKeyguardLock("brimeTiaPopMessage");
        }
        myKL.disableKeyguard();
    }

    public static synchronized void reenableKeyguard() {
        if (myKL != null) {
            myKL.reenableKeyguard();
            myKL = null;
        }
    }
}
