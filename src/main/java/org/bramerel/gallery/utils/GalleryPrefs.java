/*
 * Reads and writes single string, boolean and int values in the private preferences file
 * "gallerydata", opening the file by name on every call. Each save uses commit, so the write has
 * finished on disk before the method returns.
 */
package org.bramerel.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GalleryPrefs {

    public static void saveString(Context context, String key, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,data);
        editor.commit();
    }

    public static String loadString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata",Context.MODE_PRIVATE);
        // An unset key yields null; reading a key that holds another type throws
        // ClassCastException, as SharedPreferences does.
        return sharedPreferences.getString(key,null);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public static boolean loadBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata",Context.MODE_PRIVATE);
        // Unset keys read as false.
        return sharedPreferences.getBoolean(key,false);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public static int loadInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gallerydata",Context.MODE_PRIVATE);
        // Unset keys read as -1, so a stored -1 cannot be told apart from a missing value.
        return sharedPreferences.getInt(key,-1);
    }

}
