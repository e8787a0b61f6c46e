// Stand-in for the maker's theme chooser screen (com.sms.common.thememodule.view).
package com.sms.common.thememodule.view;

import android.app.Activity;
import android.os.Bundle;

import com.sms.common.thememodule.data.SmsThemeInfo;

import java.util.ArrayList;

public abstract class SmsThemeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 8");
    }

    public void setCurrentTheme(String theme) {
        throw new UnsupportedOperationException("issue 8");
    }

    protected abstract ArrayList<SmsThemeInfo> getOnlineBuildInThemeList();

    protected abstract ArrayList<SmsThemeInfo> getLocalBuildInThemeList();

    protected abstract String getAppId();

    protected abstract String getAdsId();

    protected abstract int getPageItemNum();

    protected abstract void clickItem(SmsThemeInfo themeInfo);
}
