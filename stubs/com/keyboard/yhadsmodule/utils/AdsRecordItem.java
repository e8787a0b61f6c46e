// Stand-in for the maker's ads record (com.keyboard.yhadsmodule.utils).
package com.keyboard.yhadsmodule.utils;

public class AdsRecordItem {
    public String pkg;
    public String title;
}
