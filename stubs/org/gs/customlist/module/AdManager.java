// Stand-in for the ad module's interstitial/rewarded ad manager: loads and shows nothing, calls no listener.
package org.gs.customlist.module;

import android.app.Activity;

import org.gs.customlist.module.listener.AdListener2;

public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Activity activity, String googleId, String facebookId) {
    }

    public void loadInterstitial() {
    }

    public void setAdListener(AdListener2 listener) {
    }

    public void showInterstitial() {
    }

    public void showInterstitialAd() {
    }

    public void showPreferredAd() {
    }

    public void showRewardedAd() {
    }
}
