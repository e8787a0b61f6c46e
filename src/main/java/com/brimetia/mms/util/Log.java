/*
 * Sends verbose and error messages to android.util.Log under one fixed tag.
 */
package com.brimetia.mms.util;

public class Log {
    public static final String LOGTAG = "LogTest";

    public static void v(String string) {
        android.util.Log.v(LOGTAG, string);
    }

    public static void e(String string) {
        android.util.Log.e(LOGTAG, string);
    }
}
