package org.bramerel.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {

    public static String getPref(Context context, String key) {
        // Mode 0 is MODE_PRIVATE. This file, "MyPref", is separate from GalleryPrefs'
        // "gallerydata".
        SharedPreferences preferences = context.getSharedPreferences("MyPref",0);
        // The default is the string "0", not null.
        String result = preferences.getString(key,"0");
        return result;
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref",0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
}
