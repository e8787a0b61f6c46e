// Stand-in for the maker's in-app billing module (com.android.common.inbuymodule), which no registry
// serves. No store is reached: every query ends unpaid, reported as onFinished(false) once the
// caller's listener is set. Only a test's own UpdateVersion.saveStatus can record a purchase.
package com.android.common.inbuymodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.common.inbuymodule.bill.IabHelper;

public class InappBuy {
    public interface OnQueryFinishedListener {
        void onFinished(boolean success);
    }

    private static InappBuy sInstance;
    private boolean mActive;
    private OnQueryFinishedListener mListener;
    private IabHelper mHelper;

    public static synchronized InappBuy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InappBuy();
        }
        return sInstance;
    }

    /** No store checks a signature here: the key is not kept. */
    public static void setRSAKey(String key) {
    }

    public boolean isActive() {
        return mActive;
    }

    /** Starts the purchase query; its answer is posted, so a listener set right after hears it. */
    public void onInAppBilling() {
        mActive = true;
        mHelper = new IabHelper();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mActive && mListener != null) {
                    mListener.onFinished(false);
                }
            }
        });
    }

    public void setFinishedListener(OnQueryFinishedListener listener) {
        mListener = listener;
    }

    /** The screen that asked; the query's answer is the same unpaid one, so it is not kept. */
    public void setFinishedListener(String label) {
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public void dispose() {
        mActive = false;
        mListener = null;
        mHelper = null;
    }
}
