// Stand-in for the maker's theme module record (com.sms.common.thememodule.data).
package com.sms.common.thememodule.data;

public class SmsThemeInfo {
    public String mTitle;
    public String mSmallPreview;
    public String mPkg;
    public String mDownload;
    public String mRate;
}
