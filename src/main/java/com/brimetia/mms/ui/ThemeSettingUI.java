/*
 * A theme picker screen that feeds SmsThemeActivity the built-in local and online theme lists
 * built from ConstSetting tables, and applies the theme the user taps. onCreate builds both lists
 * before calling the superclass, so they exist before any base-class code runs. Tapping a theme
 * either opens an install flow for a package that is not installed, or stores the theme as
 * current. When the theme's package is installed, the bubble and text settings are also reset.
 * After a theme is applied, the screen shows a toast, schedules ConversationList to launch and
 * kills the process two seconds later.
 */
package com.brimetia.mms.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.inbuymodule.UpdateVersion;
import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.MmsApp;
import com.brimetia.mms.util.HelperPeople;
import com.keyboard.common.remotemodule.core.utils.LocalResUtils;
import com.keyboard.common.remotemodule.core.utils.SuggestInfoUtils;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.view.SmsThemeActivity;

import java.util.ArrayList;

public class ThemeSettingUI extends SmsThemeActivity {
    private static final String TAG = ThemeSettingUI.class.getSimpleName();

    /**
     * Reported to the base activity through getPageItemNum as the number of themes per page.
     */
    private static final int PAGE_ITEM_NUM = 8;
    /**
     * Sent as the source id when opening the install flow for an uninstalled theme.
     */
    private static final String SOURCE_ID = "messaging7";

    private ArrayList<SmsThemeInfo> mLocalThemeList = null;
    private ArrayList<SmsThemeInfo> mOnlineThemeList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists must exist before super.onCreate, which may query them through the getters
        // below.
        initData();
        super.onCreate(savedInstanceState);
        super.setCurrentTheme(HelperPeople.getCurrentTheme(this));
    }

    private void initData() {
        mLocalThemeList = new ArrayList<SmsThemeInfo>();
        int i = 0;
        // Each table row is read by position: 0 title, 1 drawable name turned into a preview URL,
        // 2 package, 3 download, 4 rate; a row shorter than five entries throws
        // ArrayIndexOutOfBoundsException.
        for (i = 0; i < ConstSetting.sLocalThemes.length; i++) {
            SmsThemeInfo themeInfo = new SmsThemeInfo();
            themeInfo.mTitle = ConstSetting.sLocalThemes[i][0];
            themeInfo.mSmallPreview = LocalResUtils.assembleInstalledResUrl(this,
                    ConstSetting.sLocalThemes[i][1], "drawable", this.getPackageName());
            themeInfo.mPkg = ConstSetting.sLocalThemes[i][2];
            themeInfo.mDownload = ConstSetting.sLocalThemes[i][3];
            themeInfo.mRate = ConstSetting.sLocalThemes[i][4];
            mLocalThemeList.add(themeInfo);
        }

        mOnlineThemeList = new ArrayList<SmsThemeInfo>();
        for (i = 0; i < ConstSetting.sOnlineThemes.length; i++) {
            SmsThemeInfo themeInfo = new SmsThemeInfo();
            themeInfo.mTitle = ConstSetting.sOnlineThemes[i][0];
            themeInfo.mSmallPreview = LocalResUtils.assembleInstalledResUrl(this,
                    ConstSetting.sOnlineThemes[i][1], "drawable", this.getPackageName());
            themeInfo.mPkg = ConstSetting.sOnlineThemes[i][2];
            themeInfo.mDownload = ConstSetting.sOnlineThemes[i][3];
            themeInfo.mRate = ConstSetting.sOnlineThemes[i][4];
            mOnlineThemeList.add(themeInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateVersion.onEventOpenActivity(this, "themesetting");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the local list is cleared here; the online list is left as built.
        if (null != mLocalThemeList) {
            mLocalThemeList.clear();
        }
    }

    @Override
    protected ArrayList<SmsThemeInfo> getOnlineBuildInThemeList() {
        return mOnlineThemeList;
    }

    @Override
    protected ArrayList<SmsThemeInfo> getLocalBuildInThemeList() {
        return mLocalThemeList;
    }

    @Override
    protected String getAppId() {
        return MmsApp.getThemeId();
    }

    @Override
    protected String getAdsId() {
        boolean status = UpdateVersion.getStatus(this);
        // When UpdateVersion.getStatus is true, an empty ads id is returned; otherwise the
        // configured constant is returned.
        return status ? "" : ConstSetting.THEME_ADSID;
    }

    @Override
    protected int getPageItemNum() {
        return PAGE_ITEM_NUM;
    }

    @Override
    protected void clickItem(SmsThemeInfo themeInfo) {
        String pkg = themeInfo.mPkg;
        // The theme's package string is reduced to a package name; an empty result makes the tap
        // do nothing at all.
        String currentTheme = SuggestInfoUtils.getPkgNameFromInstallSource(pkg);
        if (!TextUtils.isEmpty(currentTheme)) {
            // A theme that is neither internal nor installed leads only to the install flow; the
            // current theme is left unchanged.
            if (!HelperPeople.isInternalTheme(currentTheme)
                    && !SuggestInfoUtils.isApkInstalled(this, currentTheme)) {
                SuggestInfoUtils.goToInstallApk(this, pkg, this.getPackageName(), SOURCE_ID);
            } else {
                super.setCurrentTheme(currentTheme);
                HelperPeople.setCurrentTheme(this, currentTheme);
                // Only an installed theme package forces the "themebubble" style and resets both
                // text ids to 0; an internal theme that is not installed skips this.
                if (SuggestInfoUtils.isApkInstalled(this, currentTheme)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    prefs.edit().putString("pref_key_bubble_style_name", "themebubble").commit();
                    MessagingPreferenceActivity.saveSmsInTextId(this, 0);
                    MessagingPreferenceActivity.saveSmsOutTextId(this, 0);
                }
                // Every applied theme, internal or installed, ends in a restart.
                restartTip();
            }
        }
    }

    private void restartTip() {
        Toast.makeText(this, "It will resart after 2 seconds!", Toast.LENGTH_SHORT).show();
        // The Handler posts to the looper of the thread running clickItem, and the 2000 ms delay
        // matches the two seconds in the toast.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                autoRestart(ThemeSettingUI.this);
            }
        }, 2000);
    }

    /* Schedules the conversation list to launch shortly, then kills the current process. */
    private void autoRestart(Context context) {
        Class<?> restarter = ConversationList.class;
        if (restarter != null) {
            Intent intent = new Intent(context, restarter);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras; FLAG_IMMUTABLE stops the receiver from changing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system service, so it still fires 100 ms later after this
            // process is killed; RTC does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            // The process is killed right after scheduling, so the theme change is picked up by
            // the freshly started ConversationList.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
