/*
 * Names the themeable resources and holds the current theme prefix. Views combine the prefix with
 * these names when they look up drawables, colours and dimensions.
 */
package com.brimetia.mms;

/**
 * Theme element names. A built-in theme's resource is PREFIX + element in this package; an
 * installed theme package (a name with dots) clears PREFIX and names its resources by element.
 */
public class ThemeEle {
    public static final String DEFAULT = "flatwhite_";
    /**
     * Shared mutable state that views read only when they apply their theme, so a change reaches
     * only views themed afterwards. With the default prefix, the bar background is looked up as
     * flatwhite_nav_bg.
     */
    public static String PREFIX = DEFAULT;

    public static final String THE_CONV_BG = "conv_bg";
    public static final String THE_CONV_EDITBOX_TEXTCOLOR = "conv_editbox_textcolor";
    public static final String THE_CONV_SEARCH_BG = "conv_search_bg";
    public static final String THE_CONV_SEARCH_EDIT_BG = "conv_search_edit_bg";
    public static final String THE_MENU_THEME = "ic_menu_theme";
    public static final String THE_NAV_BTN_TEXTCOLOR = "nav_btn_textcolor";
    public static final String THE_NAV_BTN_TEXTSIZE = "nav_btn_textsize";
    public static final String THE_NAV_COMMON_BTN = "nav_common_btn";
    public static final String THE_NAV_BG = "nav_bg";
    public static final String THE_NAV_TITLE_COLOR = "nav_title_color";
}
