// Stand-in for the maker's ads record (com.keyboard.common.remotemodule.core.zero.data).
package com.keyboard.common.remotemodule.core.zero.data;

public class ZeroAdsInfo {
    public boolean mNeedShow;
    public String mAdsPkg;
}
