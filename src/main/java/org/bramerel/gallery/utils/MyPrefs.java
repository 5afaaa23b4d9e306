/*
 * Reads and writes string values in the private preferences file "MyPref", committing each write
 * synchronously.
 */
package org.bramerel.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {

    public static String getPref(Context context, String key) {
        // This file, "MyPref", is separate from GalleryPrefs' "gallerydata".
        SharedPreferences preferences = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        // A missing key reads as the string "0", not null.
        return preferences.getString(key,"0");
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
}
