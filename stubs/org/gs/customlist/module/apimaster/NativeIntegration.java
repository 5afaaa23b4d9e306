// Stand-in for the ad module's native ad loader: loads and shows nothing.
package org.gs.customlist.module.apimaster;

import android.app.Activity;

public class NativeIntegration {

    public NativeIntegration(Activity activity) {
    }

    public void load() {
    }
}
