// Stand-in for the maker's remote ads API (com.keyboard.common.remotemodule.core.zero): ads are not
// rebuilt, so a popup request finds no ads, reports that through onGetAds and shows nothing.
package com.keyboard.common.remotemodule.core.zero;

import android.app.Activity;

import com.keyboard.common.remotemodule.core.zero.data.ZeroAdsInfo;
import com.keyboard.common.remotemodule.core.zero.view.AdsDialog;

import java.util.ArrayList;

public class ZeroApi {
    private static final ArrayList<ZeroClient.ZeroClientListener> sListeners = new ArrayList<ZeroClient.ZeroClientListener>();

    public static void addClientListener(ZeroClient.ZeroClientListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeClientListener(ZeroClient.ZeroClientListener listener) {
        sListeners.remove(listener);
    }

    public static void popupAdsDialog(Activity activity, AdsDialog.AdsDlgCustomListener custom, int userDays,
            String adsType, boolean force, String theme, int themeNum) {
        long start = System.currentTimeMillis();
        ZeroAdsInfo info = new ZeroAdsInfo();
        info.mNeedShow = false;
        for (ZeroClient.ZeroClientListener l : new ArrayList<ZeroClient.ZeroClientListener>(sListeners)) {
            l.onGetAds(activity.getPackageName(), adsType, info, System.currentTimeMillis() - start);
        }
    }

    public static void cancelPopupAdsDialog(Activity activity) {
    }
}
