// Stand-in for the ad module's listener; callers override the events they need.
package org.gs.customlist.module.listener;

public abstract class AdListener2 {

    public void onAdShown() {
    }

    public void onAdClosed() {
    }

    public void onAdFailed() {
    }

    public void onRewarded() {
    }
}
