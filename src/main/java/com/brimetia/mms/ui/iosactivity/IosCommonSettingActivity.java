package com.brimetia.mms.ui.iosactivity;

import android.app.Activity;

import com.brimetia.mms.ui.ios.SettingsController;

public abstract class IosCommonSettingActivity extends Activity {
    protected abstract void setupViews();

    public SettingsController getController() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void addSettingItem(SettingsController controller, int arrayId, String summary) {
        throw new UnsupportedOperationException("issue 7");
    }
}
