package com.brimetia.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeTickerReceiver extends BroadcastReceiver {
    public TimeTickerReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void startListening() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void stopListening() {
        throw new UnsupportedOperationException("issue 6");
    }
}
