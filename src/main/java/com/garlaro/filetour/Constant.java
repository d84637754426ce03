/*
 * Holds the app version, the download folder name, the site URLs and a player control hide delay
 * as compile-time constants. The URLs are built by chaining string prefixes, and the rest of the
 * app reads them from here.
 */
package com.garlaro.filetour;

public class Constant {
    // app
    public static final String APP_VERSION = "3.0.0.1";


    //site
    public static final String PACKAGE_NAME = "com.garlaro.filetour";
    public static final String SAVE_DIR = "FiletourDown";
    public static final String DOMAIN = "http://app.example";
    /**
     * Every page URL is concatenated from DOMAIN plus the /mobile prefix, so changing DOMAIN moves
     * every endpoint; AUTO_LOGIN_URL hangs directly off DOMAIN instead.
     */
    public static final String SITE_URL = DOMAIN + "/mobile";
    public static final String SITE_HOME_URL = SITE_URL + "/main";
    public static final String STREAMING_URL = SITE_URL + "/contents/urlinfo";
    public static final String CONTENT_INFO_URL = SITE_URL + "/contents/downinfo";
    public static final String LOGIN_URL = SITE_URL + "/login";
    public static final String AUTO_LOGIN_URL = DOMAIN + "/auto_proc";
    public static final String BUY_LIST_URL = SITE_URL + "/buylist";
    public static final String ZZIM_LIST_URL = SITE_URL + "/mypage/zzim";
    public static final String PURCHASE_LIST_URL = SITE_URL + "/mypage/buylist";
    public static final String LOGOUT_URL = SITE_URL + "/logout";

    public static final int PLAYER_CONTROL_HIDE_TIME = 7000;
}
