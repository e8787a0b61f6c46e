/*
 * Registers itself at runtime for the system's minute tick and asks MessagingNotification to
 * update the new-message indicator on each tick. startListening and stopListening are paired, and
 * a repeated call of either does nothing.
 */
package com.brimetia.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brimetia.mms.transaction.MessagingNotification;

/**
 * While listening (the pop-up is shown), each minute's time tick repeats the new-message alert.
 */
public class TimeTickerReceiver extends BroadcastReceiver {
    private final Context mContext;
    private boolean mListening = false;

    public TimeTickerReceiver(Context context) {
        // The application context outlives any screen, so registering and unregistering go to the
        // same context whichever screen calls them.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(context, true, false);
    }

    public void startListening() {
        // The flag prevents registering twice and unregistering a receiver that is not registered,
        // which throws.
        if (!mListening) {
            // Time ticks reach only receivers registered in code, which is why this registers at
            // runtime.
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
            mListening = true;
        }
    }

    public void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(this);
            mListening = false;
        }
    }
}
