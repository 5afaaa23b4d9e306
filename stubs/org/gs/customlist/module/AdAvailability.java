// Stand-in for the ad module's availability check: no ad is ever available.
package org.gs.customlist.module;

import android.content.Context;

public class AdAvailability {

    public AdAvailability(Context context) {
    }

    public boolean isAvailable() {
        return false;
    }
}
