package com.brimetia.mms.data;

import android.content.Context;
import android.net.Uri;

public class Contact {
    public interface UpdateListener {
        void onUpdate(Contact updated);
    }

    public static void init(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static Contact get(String number, boolean canBlock) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getContactName(Context context, String number, String fallback) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void invalidateCache() {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getNumber() {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getName() {
        throw new UnsupportedOperationException("issue 3");
    }

    public Uri getUri() {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean existsInDatabase() {
        throw new UnsupportedOperationException("issue 3");
    }
}
