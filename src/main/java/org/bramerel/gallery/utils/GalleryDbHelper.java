/*
 * Keeps two SQLite tables for gallery items: favorite, with one row per media_id, and hide, with
 * one row per original path (_data) plus the path the item now lives at (new_data). Insert methods
 * copy fields out of a CustomMedia, and the list readers rebuild model objects newest first. The
 * readers delete any row whose file no longer exists on disk, so reading a list can also shrink
 * the table. Removals and updates are keyed by media_id, while moveHiddenFolder rewrites path
 * prefixes after a folder rename.
 */
package org.bramerel.gallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;

public class GalleryDbHelper extends SQLiteOpenHelper {

    /**
     * Schema for favorites. media_id is UNIQUE, so SQLite rejects marking the same item twice, and
     * SQLiteDatabase.insert reports that by returning -1 instead of throwing.
     */
    private final String createFavoriteSql = "CREATE TABLE favorite(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "media_id INTEGER UNIQUE," +
            "media_type INTEGER," +
            "datetaken INTEGER," +
            "bucket_id TEXT," +
            "bucket_display_name TEXT," +
            "_data TEXT)";

    /**
     * Schema for hidden items. Uniqueness is on _data with NOCASE collation, so two paths that
     * differ only in letter case count as the same item, while media_id may repeat across rows.
     */
    private final String createHideSql = "CREATE TABLE hide(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "media_id INTEGER," +
            "media_type INTEGER," +
            "datetaken INTEGER," +
            "bucket_id TEXT," +
            "bucket_display_name TEXT," +
            "_data TEXT UNIQUE COLLATE NOCASE," +
            "new_data TEXT)";

    public GalleryDbHelper(Context context) {
        // The database file name is GalleryData.galleryPathPrefix followed by "gallery", at schema
        // version 1.
        super(context, GalleryData.galleryPathPrefix + "gallery", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, and creates both tables in one
        // pass.
        db.execSQL(createHideSql);
        db.execSQL(createFavoriteSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertFavorite(CustomMedia customMedia) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id",customMedia.getMediaId());
        contentValues.put("media_type",customMedia.getMediaType());
        contentValues.put("datetaken",customMedia.getMediaTakenMilli());
        contentValues.put("bucket_id",customMedia.getMediaBucketId());
        contentValues.put("bucket_display_name",customMedia.getMediaParent());
        // _data is stored so getFavorites can check that the file still exists;
        // bucket_display_name is stored, but getFavorites does not read it back.
        contentValues.put("_data",customMedia.getMediaPath());
        database.insert("favorite",null,contentValues);
        database.close();
    }

    public void removeFavorite(int mediaId) {
        SQLiteDatabase database = getWritableDatabase();
        // Deletes every favorite row with this media_id; because the column is UNIQUE, that is at
        // most one row.
        database.delete("favorite","media_id="+mediaId,null);
    }

    public boolean isFavorite(int mediaId) {
        boolean isExist = false;
        Cursor cursor;
        SQLiteDatabase database;
        try {
            database = getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM favorite WHERE media_id=" + mediaId, null);
            // moveToFirst is true only if at least one row matched, which is the answer; any
            // failure while opening or querying leaves the result false.
            isExist = cursor.moveToFirst();
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    public ArrayList<CustomMedia> getFavorites() {
        ArrayList<CustomMedia> list = null;
        SQLiteDatabase database;
        ArrayList<CustomMedia> finalList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            // _id DESC puts the most recently inserted favorite first.
            cursor = database.rawQuery("SELECT * FROM favorite ORDER BY _id DESC", null);
            // When the table is empty the loop is skipped and list stays null, so callers get null
            // rather than an empty list; after an exception they get whatever was collected before
            // it.
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    File file = new File(path);
                    // A favorite whose file was deleted or moved outside the app is not returned
                    // but removed from the table through removeFavorite.
                    if (file.exists()) {
                        CustomMedia customMedia = new CustomMedia();
                        customMedia.setMediaId(cursor.getInt(cursor.getColumnIndex("media_id")));
                        customMedia.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        customMedia.setMediaTakenTime("");
                        customMedia.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex("datetaken")));
                        customMedia.setMediaBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
                        // The parent label is fixed to "Favorite" for every returned item, not
                        // taken from bucket_display_name.
                        customMedia.setMediaParent("Favorite");
                        customMedia.setMediaPath(cursor.getString(cursor.getColumnIndex("_data")));
                        finalList.add(customMedia);
                    } else {
                        removeFavorite(cursor.getInt(cursor.getColumnIndex("media_id")));
                    }
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                list = finalList;
            }
        }catch (Exception e) {
            e.printStackTrace();
            list = finalList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<CustomMediaPrivate> getHiddenMedia() {
        ArrayList<CustomMediaPrivate> list = null;
        SQLiteDatabase database;
        ArrayList<CustomMediaPrivate> finalList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM hide ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    // Existence is checked on new_data, the file's current location, while _data
                    // (the original path) is carried on the item as its media path.
                    String path = cursor.getString(cursor.getColumnIndex("new_data"));
                    File file = new File(path);
                    if (file.exists()) {
                        CustomMediaPrivate media = new CustomMediaPrivate();
                        media.setMediaId(cursor.getInt(cursor.getColumnIndex("media_id")));
                        media.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        media.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex("datetaken")));
                        media.setMediaTakenTime("");
                        media.setMediaBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
                        media.setMediaParent("Favorite");
                        media.setMediaPath(cursor.getString(cursor.getColumnIndex("_data")));
                        media.setMediaNewPath(cursor.getString(cursor.getColumnIndex("new_data")));
                        finalList.add(media);
                    } else {
                        // removeHidden deletes by media_id, so every hide row sharing that id
                        // goes, not only the one whose file is missing.
                        removeHidden(cursor.getInt(cursor.getColumnIndex("media_id")));
                    }
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                // The same rules as getFavorites apply: null when the table is empty, and a
                // partial list after an exception.
                list = finalList;
            }
        }catch (Exception e) {
            e.printStackTrace();
            list = finalList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void insertHidden(CustomMedia customMedia, String newPath) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id",customMedia.getMediaId());
        contentValues.put("media_type",customMedia.getMediaType());
        contentValues.put("datetaken",customMedia.getMediaTakenMilli());
        contentValues.put("bucket_id",customMedia.getMediaBucketId());
        contentValues.put("bucket_display_name",customMedia.getMediaParent());
        contentValues.put("_data",customMedia.getMediaPath());
        // newPath becomes new_data, the path getHiddenMedia checks for existence. A second row
        // whose _data matches an existing one case-insensitively is rejected by the UNIQUE
        // constraint.
        contentValues.put("new_data",newPath);
        database.insert("hide",null,contentValues);
        database.close();
    }

    public void removeHidden(int mediaId) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("hide","media_id="+mediaId,null);
    }

    public void updateHiddenPath(int mediaId, String path) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Only the original path (_data) is replaced; new_data, the hidden location, is left as it
        // was.
        contentValues.put("_data",path);
        database.update("hide",contentValues,"media_id="+mediaId,null);
    }

    /**
     * Carries the hide rows of a renamed folder over: each _data and new_data under oldDir moves
     * under newDir.
     */
    public void moveHiddenFolder(String oldDir, String newDir) {
        SQLiteDatabase database = getWritableDatabase();
        for (String column : new String[]{"_data", "new_data"}) {
            // Each column is rewritten in its own statement. The WHERE clause matches values that
            // start with oldDir plus the separator, and substr from position oldDir.length()+1
            // keeps that separator. With oldDir "/a/b", newDir "/x" and a value "/a/b/c.jpg", the
            // test compares "/a/b/" and the result is "/x" + "/c.jpg" = "/x/c.jpg"; a value such
            // as "/a/bc/d.jpg" does not match.
            database.execSQL("UPDATE hide SET " + column + "=? || substr(" + column + ", ?) WHERE substr(" + column + ", 1, ?)=?",
                    new Object[]{newDir, oldDir.length() + 1, oldDir.length() + 1, oldDir + File.separator});
        }
    }
}
