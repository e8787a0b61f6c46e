/*
 * Keeps the set of thread ids that have a draft SMS and tells registered listeners when a thread
 * gains or loses one. init creates the shared instance and loads it from the provider. refresh
 * reloads the whole set while setDraftState changes one thread, and both report only real changes.
 * The set is guarded by the instance lock and the listener list by its own lock; listeners are
 * always called outside both.
 */
package com.brimetia.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Which threads hold a draft (an SMS of type draft). Listeners hear every change of a thread's state.
 */
public class DraftCache {
    public interface OnDraftChangedListener {
        void onDraftChanged(long threadId, boolean hasDraft);
    }

    private static DraftCache mInstance;

    private final Context mContext;
    /**
     * Replaced whole by refresh rather than edited, so the old set can be diffed after the swap.
     */
    private HashSet<Long> mDraftSet = new HashSet<Long>();
    private final ArrayList<OnDraftChangedListener> mListeners = new ArrayList<OnDraftChangedListener>();

    private DraftCache(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Each call replaces the instance, so listeners registered on the previous one are no longer
     * called.
     */
    public static void init(Context context) {
        mInstance = new DraftCache(context);
        mInstance.refresh();
    }

    public static DraftCache getInstance() {
        return mInstance;
    }

    /** Reads the draft threads from the provider again and reports each thread whose state changed. */
    public void refresh() {
        HashSet<Long> drafts = new HashSet<Long>();
        Cursor c = mContext.getContentResolver().query(Sms.Draft.CONTENT_URI,
                new String[] {Sms.THREAD_ID}, null, null, null);
        // A null cursor leaves the new set empty, so every known draft is then reported as gone.
        if (c != null) {
            while (c.moveToNext()) {
                drafts.add(c.getLong(0));
            }
            c.close();
        }
        HashSet<Long> old;
        // The query runs outside the lock and only the swap is guarded, so hasDraft never sees a
        // half-filled set.
        synchronized (this) {
            old = mDraftSet;
            mDraftSet = drafts;
        }
        // Removed threads are reported before added ones. Example: old {1, 2} and new {2, 3}
        // report 1 as false, then 3 as true.
        for (long threadId : old) {
            if (!drafts.contains(threadId)) {
                notifyListeners(threadId, false);
            }
        }
        for (long threadId : drafts) {
            if (!old.contains(threadId)) {
                notifyListeners(threadId, true);
            }
        }
    }

    public synchronized boolean hasDraft(long threadId) {
        return mDraftSet.contains(threadId);
    }

    public void setDraftState(long threadId, boolean hasDraft) {
        boolean changed;
        synchronized (this) {
            // add and remove return whether the set changed, so repeating the same state notifies
            // nobody.
            changed = hasDraft ? mDraftSet.add(threadId) : mDraftSet.remove(threadId);
        }
        if (changed) {
            notifyListeners(threadId, hasDraft);
        }
    }

    private void notifyListeners(long threadId, boolean hasDraft) {
        ArrayList<OnDraftChangedListener> listeners;
        synchronized (mListeners) {
            // Iterates a copy, so a listener may add or remove listeners during its callback
            // without breaking the loop.
            listeners = new ArrayList<OnDraftChangedListener>(mListeners);
        }
        for (OnDraftChangedListener l : listeners) {
            l.onDraftChanged(threadId, hasDraft);
        }
    }

    public void addOnDraftChangedListener(OnDraftChangedListener l) {
        synchronized (mListeners) {
            mListeners.add(l);
        }
    }

    public void removeOnDraftChangedListener(OnDraftChangedListener l) {
        synchronized (mListeners) {
            mListeners.remove(l);
        }
    }
}
