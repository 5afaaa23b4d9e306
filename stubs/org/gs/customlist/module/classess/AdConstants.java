// Stand-in for the ad module's constants: preference keys and two per-process flags.
package org.gs.customlist.module.classess;

public class AdConstants {

    public static String adEnabledKey = "adEnabled";
    public static String adFrequencyKey = "adFrequency";
    public static String adRemovedKey = "adRemoved";
    public static String limitAdsKey = "limitAds";
    public static String nativeLoadedKey = "nativeLoaded";
    public static String showRewardAdKey = "showRewardAd";

    public static boolean adShown = false;
    public static boolean adShownThisSession = false;
}
