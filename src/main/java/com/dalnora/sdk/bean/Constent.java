/*
 * String constants used as analytics keys and values. OhayooLoader uses the key constants (PLAYID,
 * ADTYPE, RIT_ID, ADCODE, ADPOSITION, ADPOSITIONTYPE, RITSCENE, RESULT) in each event map, and the
 * GT* constants as the event names passed to logOhayooEventInter.
 */
package com.dalnora.sdk.bean;

public class Constent {
    public static final String CODEID = "code_id";
    public static final String PLAYID = "play_id";
    public static final String USERID = "user_id";
    public static final String ADCODE = "ad_code";
    public static final String RIT_ID = "rit_id";
    public static final String RESULT = "result";
    public static final String ADTYPE = "ad_type";
    public static final String RITSCENE = "rit_scene";
    public static final String ADPOSITION = "ad_position";
    public static final String LOG_TYPE = "log_type";
    public static final String ADPOSITIONTYPE = "ad_position_type";
    /**
     * These format labels differ from the "rewardedVideo" and "interstitial" type strings that
     * OhayooLoader matches against PlaceInfo ad types.
     */
    public static final String BANNER = "Banner";
    public static final String REWARDEDVIDEO ="RewardedAd";
    public static final String INTERSTITIAL = "Interstitial";
    /**
     * OhayooLoader sends GTADREQUEST on each load, GTADSEND on each load result, and GTADSHOW and
     * GTADSHOWEND from show callbacks.
     */
    public static final String GTINITINFO = "gt_init_info";
    public static final String GTLOGIN = "gt_log_in";
    public static final String GTADSEND = "gt_ad_send";
    public static final String GTADREQUEST = "gt_ad_request";
    public static final String GTADSHOW = "gt_ad_show";
    public static final String GTADSHOWEND = "gt_ad_show_end";
    public static final String GTADBUTTONSHOW = "gt_ad_button_show";
    public static final String GTADBUTTONCLICK = "gt_ad_button_click";
    public static final String LEVEL= "lev";

}
