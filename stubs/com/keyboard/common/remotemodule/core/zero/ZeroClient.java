// Stand-in for the maker's remote ads client (com.keyboard.common.remotemodule.core.zero): the
// callbacks a screen implements to hear about ads fetches and the ads dialog.
package com.keyboard.common.remotemodule.core.zero;

import com.keyboard.common.remotemodule.core.zero.data.ZeroAdsInfo;

public class ZeroClient {
    public interface ZeroClientListener {
        void onPostRequest(String url, String appId);

        void onGetUpdateTime(String appId, long costTime);

        void onGetAds(String appId, String adsType, ZeroAdsInfo adsInfo, long costTime);

        void onAdsDialogShow(String appId, String adsType, ZeroAdsInfo adsInfo);

        void onAdsDialogClick(String appId, String adsType, ZeroAdsInfo adsInfo, String buttonLabel);
    }
}
