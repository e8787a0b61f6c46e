/*
 * One KeyguardLock is shared through a static field. initialize creates it on first use and
 * disables the keyguard. reenableKeyguard restores the keyguard and clears the field, so the next
 * initialize builds a fresh lock.
 */
package com.brimetia.mms.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keeps the keyguard off while the pop-up shows (auto unlock) and puts it back.
 */
public class ManageKeyguard {
    private static KeyguardManager.KeyguardLock mKL = null;

    /**
     * Disables the keyguard until reenableKeyguard.
     */
    public static synchronized void initialize(Context context) {
        if (mKL == null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            mKL = km.newKeyguardLock("brimeTiaPopMessage");
        }
        mKL.disableKeyguard();
    }

    public static synchronized void reenableKeyguard() {
        // Does nothing when initialize has not been called since the last reenable.
        if (mKL != null) {
            mKL.reenableKeyguard();
            mKL = null;
        }
    }
}
