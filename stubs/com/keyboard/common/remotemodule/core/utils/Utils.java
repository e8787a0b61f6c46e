// Stand-in for the maker's remote module utilities (com.keyboard.common.remotemodule.core.utils).
package com.keyboard.common.remotemodule.core.utils;

public class Utils {
    public static boolean isStringNull(String value) {
        return value == null || value.length() == 0;
    }
}
