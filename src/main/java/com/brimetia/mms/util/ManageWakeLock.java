/*
 * Holds at most one full and one partial wake lock, each in a static field guarded by the class
 * lock. The acquire methods build their lock through the shared helper on first call and store it.
 * The release methods release it and clear the field, so the next acquire builds a new lock.
 */
package com.brimetia.mms.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * The pop-up's wake locks: a partial one keeps the CPU up until the message shows, a full one
 * turns the screen on. Each is held once however often it is acquired.
 */
public class ManageWakeLock {
    private static final String TAG = "brimetia:popup";
    private static PowerManager.WakeLock mWakeLock = null;
    private static PowerManager.WakeLock mPartialWakeLock = null;

    /**
     * Returns the lock passed in, or a new one with these flags and the shared tag when it is
     * null; the caller stores the result back in its own field.
     */
    private static PowerManager.WakeLock acquire(Context context, PowerManager.WakeLock lock, int flags) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(flags, TAG);
            // The lock is not reference counted, so any number of acquires is undone by the single
            // release in releaseFull or releasePartial.
            lock.setReferenceCounted(false);
        }
        lock.acquire();
        return lock;
    }

    public static synchronized void acquireFull(Context context) {
        mWakeLock = acquire(context, mWakeLock, PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
    }

    public static synchronized void acquirePartial(Context context) {
        mPartialWakeLock = acquire(context, mPartialWakeLock, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public static synchronized void releaseFull() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public static synchronized void releasePartial() {
        if (mPartialWakeLock != null) {
            mPartialWakeLock.release();
            mPartialWakeLock = null;
        }
    }

    public static synchronized void releaseAll() {
        releaseFull();
        releasePartial();
    }
}
