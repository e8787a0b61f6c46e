/*
 * Static utilities shared across the app, built around a few pieces of cached state. The purchase
 * status and screen height are held in statics, filled on first use or by init, and the instance
 * exists only for doSnapshot. All theme lookups go through findThemeRes, which picks the resources
 * of the current or a named theme package, or this app's own, and falls back to the default
 * theme's element. Theme name and language come from the default shared preferences.
 */
package com.brimetia.mms.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.android.common.inbuymodule.UpdateVersion;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.ui.iosactivity.IosCommonSettingActivity;
import com.keyboard.common.remotemodule.core.utils.SuggestInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Shared statics: purchase state, language, resources by name, theme lookups, screen facts, the
 * default-SMS-app role and the snapshot.
 */
public class HelperPeople {
    private static HelperPeople mInstance;
    /**
     * Null until the first buyTest; a Boolean so that "not read yet" differs from false.
     */
    private static Boolean mBought = null;
    /**
     * 0 means not read yet; init or getScreenHeight fills it.
     */
    private static int mScreenHeight = 0;

    private HelperPeople() {
    }

    /**
     * Lazily creates one instance under the class lock; the context is not kept.
     */
    public static synchronized HelperPeople getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HelperPeople();
        }
        return mInstance;
    }

    public static void init(Context context) {
        getInstance(context);
        // Read once here and cached; getScreenHeight reads again only while the value is 0 or
        // less.
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Draws the activity's window into a PNG in the app's files and offers it through a share
     * intent, as a content address of SnapshotProvider.
     */
    public void doSnapshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before the first layout the window has no size and createBitmap would throw, so nothing
        // is done.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The time in the name keeps each snapshot in its own file.
        File file = new File(activity.getFilesDir(), "snapshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, SnapshotProvider.getUri(file));
        // Lets the receiving app read the content address without holding a permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file name doubles as the chooser's title.
        activity.startActivity(Intent.createChooser(share, file.getName()));
    }

    /**
     * The stored purchase status, kept in a static; refresh reads it again.
     */
    public static boolean buyTest(Context context, boolean refresh) {
        if (mBought == null || refresh) {
            // refresh true forces a reread; otherwise the first answer stays for the life of the
            // process.
            mBought = UpdateVersion.getStatus(context);
        }
        return mBought;
    }

    /** "" means the system's language. */
    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_language", "");
    }

    public static void setLanguage(Context context, String language) {
        Resources res = context.getResources();
        Configuration cfg = res.getConfiguration();
        // An empty code means the default locale, while "fr" gives new Locale("fr").
        cfg.locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
        // Changes this Resources' configuration in place, so strings loaded afterwards use the new
        // locale.
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    public static int getLocalResourceId(Context context, String type, String name) {
        return My.loadId(context, type, name);
    }

    public static String getLocalResourceString(Context context, String type, String name) {
        int id = getLocalResourceId(context, type, name);
        // A missing resource gives an empty string instead of throwing.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getScreenHeight(Context context) {
        // Reads the display metrics only when init has not stored a height.
        if (mScreenHeight <= 0) {
            mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return mScreenHeight;
    }

    /** The status bar's height in pixels. */
    public static int getStatusbarInfo(Context context) {
        Resources res = context.getResources();
        // The platform's own dimen, looked up by name; 0 is returned where the platform has none.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    public static boolean checkDefaultSmsApp(Context context) {
        // True only when the system's default SMS package is this one; a null default gives false.
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /** Asks the user to make this app the default SMS app. */
    public static void setDefaultSms(Context context) {
        Intent intent = null;
        // From Android 10 the role request is used when the SMS role exists. Otherwise, and on
        // older versions, the older change-default intent naming this package is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roles = context.getSystemService(RoleManager.class);
            if (roles != null && roles.isRoleAvailable(RoleManager.ROLE_SMS)) {
                intent = roles.createRequestRoleIntent(RoleManager.ROLE_SMS);
            }
        }
        if (intent == null) {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The network operator, MCC+MNC. */
    public static String getCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service or the operator code is null.
        String code = tm == null ? null : tm.getNetworkOperator();
        return code == null ? "" : code;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package can't be found.
            return 0;
        }
    }

    /** A coarse duration label for statistics. */
    public static String convertFetchStatsTime(long costTime) {
        // Bounds are in milliseconds, with the lower bound inclusive: 999 gives "<1s", 1000 gives
        // "1-3s" and 10000 gives ">10s".
        if (costTime < 1000) {
            return "<1s";
        } else if (costTime < 3000) {
            return "1-3s";
        } else if (costTime < 10000) {
            return "3-10s";
        }
        return ">10s";
    }

    /** The thread of the newest inbox message, 0 when there is none. */
    public static int getThreadID(Context context) {
        Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms.THREAD_ID}, null, null, Telephony.Sms.DATE + " DESC");
        if (c == null) {
            return 0;
        }
        try {
            // An empty inbox gives 0, and the cursor closes either way.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static void writeSDFile(String fileName, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            // Replaces the file's content with the UTF-8 bytes; the stream closes even when the
            // write fails.
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static boolean checkApkExist(Context context, String pkg) {
        return SuggestInfoUtils.isApkInstalled(context, pkg);
    }

    public static String getCurrentTheme(Context context) {
        // Falls back to ThemeEle.DEFAULT when no theme is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_theme_name", ThemeEle.DEFAULT);
    }

    public static void setCurrentTheme(Context context, String theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_theme_name", theme).commit();
        // Choosing a theme also counts as a settings change for the trial date.
        IosCommonSettingActivity.onSettingChanged(context);
    }

    /** Built-in themes are resource prefixes; installed ones are package names. */
    public static boolean isInternalTheme(String theme) {
        // A name with a dot is an installed package, the same test findThemeRes uses.
        return !theme.contains(".");
    }

    /** How many theme packages with this prefix are installed. */
    public static int getThemeNum(Context context, String pkgPrefix) {
        int num = 0;
        // Matches by package name only, across every installed package.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(pkgPrefix)) {
                num++;
            }
        }
        return num;
    }

    public static Drawable getThemeDrawable(Context context, String type, String prefix, String name) {
        Object[] found = findThemeRes(context, "", type, prefix, name);
        // found holds the Resources at index 0 and the Integer id at index 1; null means neither
        // the theme nor the default has the element.
        return found == null ? null : ((Resources) found[0]).getDrawable((Integer) found[1]);
    }

    public static int getThemeColor(Context context, String type, String prefix, String name) {
        return getThemeColor(context, "", type, prefix, name);
    }

    /** pkg names the theme package; "" is the current theme's. */
    public static int getThemeColor(Context context, String pkg, String type, String prefix, String name) {
        Object[] found = findThemeRes(context, pkg, type, prefix, name);
        // Black when neither the theme nor the default has the colour.
        return found == null ? Color.BLACK : ((Resources) found[0]).getColor((Integer) found[1]);
    }

    public static ColorStateList getThemeColorList(Context context, String type, String prefix, String name) {
        Object[] found = findThemeRes(context, "", type, prefix, name);
        // Null when no colour list is found.
        return found == null ? null : ((Resources) found[0]).getColorStateList((Integer) found[1]);
    }

    public static int getThemeDimenPixel(Context context, String type, String prefix, String name) {
        Object[] found = findThemeRes(context, "", type, prefix, name);
        // 0 when no dimension is found.
        return found == null ? 0 : ((Resources) found[0]).getDimensionPixelSize((Integer) found[1]);
    }

    /**
     * prefix + name in the theme's package (an installed theme is stored under its package name),
     * else the built-in default theme's element in this app; null when neither exists.
     */
    private static Object[] findThemeRes(Context context, String pkg, String type, String prefix, String name) {
        if (TextUtils.isEmpty(pkg)) {
            String theme = getCurrentTheme(context);
            // An installed theme is read from its own package; a built-in one means this app's
            // package.
            pkg = theme.contains(".") ? theme : context.getPackageName();
        }
        // A foreign package is searched in its own identifier table, while for this app the name
        // goes through getLocalResourceId.
        if (!pkg.equals(context.getPackageName())) {
            try {
                Resources res = context.getPackageManager().getResourcesForApplication(pkg);
                int id = res.getIdentifier(prefix + name, type, pkg);
                if (id != 0) {
                    return new Object[] {res, id};
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: the built-in default below
            }
        } else {
            int id = getLocalResourceId(context, type, prefix + name);
            if (id != 0) {
                return new Object[] {context.getResources(), id};
            }
        }
        // Fallback for both branches: ThemeEle.DEFAULT plus the name, in this app's resources.
        // Example: prefix "blue_" with name "bg" tries blue_bg first, then the default prefix
        // followed by bg.
        int id = getLocalResourceId(context, type, ThemeEle.DEFAULT + name);
        return id == 0 ? null : new Object[] {context.getResources(), id};
    }
}
