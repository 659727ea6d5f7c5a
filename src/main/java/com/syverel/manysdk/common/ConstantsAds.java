/*
 * Holds ad-related string constants: three provider names, one meta-data key for a provider id,
 * and four show-type names, all used as plain string values.
 */
package com.syverel.manysdk.common;

public final class ConstantsAds {
    public final  static  String ADS_YUMI_NAME = "yumi";
    public final  static  String ADS_CHANCE_NAME = "chance";
    public final static String ADS_SHARED_NAME = "shared";

    public final static String ADS_YUMI_ID_KEY    = "MANYSDK_ADS_YUMI_ID";

    public final static String ADS_SHOW_TYPE_CHAPING = "chaping";
    public final static String ADS_SHOW_TYPE_VIDEO   = "video";
    public final static String ADS_SHOW_TYPE_BUTTON   = "button";
    public final static String ADS_SHOW_TYPE_OPEN   = "open";
}
