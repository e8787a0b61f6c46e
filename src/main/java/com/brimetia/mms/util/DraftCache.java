package com.brimetia.mms.util;

import android.content.Context;

public class DraftCache {
    public interface OnDraftChangedListener {
        void onDraftChanged(long threadId, boolean hasDraft);
    }

    public static void init(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static DraftCache getInstance() {
        throw new UnsupportedOperationException("issue 3");
    }

    public void refresh() {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean hasDraft(long threadId) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void setDraftState(long threadId, boolean hasDraft) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void addOnDraftChangedListener(OnDraftChangedListener l) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void removeOnDraftChangedListener(OnDraftChangedListener l) {
        throw new UnsupportedOperationException("issue 3");
    }
}
