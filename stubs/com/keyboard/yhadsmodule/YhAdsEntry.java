// Stand-in for the maker's text-link ads module (com.keyboard.yhadsmodule): ads are not rebuilt, so
// no ad is loaded; the entry keeps the defaults it is given and offers them as its record.
package com.keyboard.yhadsmodule;

import android.content.Context;

import com.keyboard.yhadsmodule.utils.AdsRecordItem;

public class YhAdsEntry {
    private String mDefaultPkg = "";
    private String mDefaultTitle = "";

    public void initYhAds(Context context, String appId, String adsId, String extra) {
    }

    public void setDefaultPkg(String pkg) {
        mDefaultPkg = pkg;
    }

    public void setDefaultTitle(String title) {
        mDefaultTitle = title;
    }

    /** No ad is loaded for any position: it is not kept. */
    public void setPosition(String position) {
    }

    public boolean needRefresh(String position) {
        return false;
    }

    public void loadAds() {
    }

    public String getAdsTitle(AdsRecordItem item) {
        item.pkg = mDefaultPkg;
        item.title = mDefaultTitle;
        return mDefaultTitle;
    }

    public void onClickAds() {
    }
}
