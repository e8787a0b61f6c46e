package com.brimetia.mms.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class HelperPeople {
    public static HelperPeople getInstance(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public void doSnapshot(Activity activity) { throw new UnsupportedOperationException("issue 4"); }
    public static void init(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static boolean buyTest(Context context, boolean refresh) { throw new UnsupportedOperationException("issue 4"); }
    public static String getLanguage(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static void setLanguage(Context context, String language) { throw new UnsupportedOperationException("issue 4"); }
    public static int getLocalResourceId(Context context, String type, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static String getLocalResourceString(Context context, String type, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static int getScreenHeight(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static int getStatusbarInfo(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static boolean checkDefaultSmsApp(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static void setDefaultSms(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static String getCarrierCode(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static int getAppVersionCode(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static String convertFetchStatsTime(long costTime) { throw new UnsupportedOperationException("issue 4"); }
    public static int getThreadID(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static void writeSDFile(String fileName, String content) throws java.io.IOException { throw new UnsupportedOperationException("issue 4"); }
    public static boolean checkApkExist(Context context, String pkg) { throw new UnsupportedOperationException("issue 4"); }
    public static String getCurrentTheme(Context context) { throw new UnsupportedOperationException("issue 4"); }
    public static void setCurrentTheme(Context context, String theme) { throw new UnsupportedOperationException("issue 4"); }
    public static boolean isInternalTheme(String theme) { throw new UnsupportedOperationException("issue 4"); }
    public static int getThemeNum(Context context, String pkgPrefix) { throw new UnsupportedOperationException("issue 4"); }
    public static Drawable getThemeDrawable(Context context, String type, String prefix, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static int getThemeColor(Context context, String type, String prefix, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static int getThemeColor(Context context, String pkg, String type, String prefix, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static ColorStateList getThemeColorList(Context context, String type, String prefix, String name) { throw new UnsupportedOperationException("issue 4"); }
    public static int getThemeDimenPixel(Context context, String type, String prefix, String name) { throw new UnsupportedOperationException("issue 4"); }
}
