// Stand-in for the ad module's settings store: keeps its values in SharedPreferences.
package org.gs.customlist.module.classess;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    private static final String PREFS_NAME = "ad_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
