// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: a files table of the image and
// video files under external storage. Tests and the start runner register it with Robolectric.setupContentProvider.
package org.bramerel.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every query first brings the table in step with the disk (a scan), then runs on it. delete and update act on the
 * table as the last scan left it, as the real provider's database lags the disk until the next scan. A row keeps its
 * _id across scans while its path is unchanged (also after update moves it to a new path); a new file gets the
 * positive hash of its path. Deleting a row does not delete its file: the app deletes the files itself.
 */
public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER, _data TEXT, media_type INTEGER, datetaken INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        Cursor rows = database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // The rows are copied, since the next scan rewrites the table under a cursor that reads lazily.
        try {
            MatrixCursor result = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = rows.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? Long.valueOf(rows.getLong(i))
                            : type == Cursor.FIELD_TYPE_NULL ? null : rows.getString(i);
                }
                result.addRow(row);
            }
            return result;
        } finally {
            rows.close();
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(TABLE, values, selection, selectionArgs);
    }

    // Rows are added by scanning only.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void scan() {
        Map<String, Long> ids = new HashMap<String, Long>();
        Cursor rows = database.query(TABLE, new String[]{"_data", "_id"}, null, null, null, null, null);
        try {
            while (rows.moveToNext()) {
                ids.put(rows.getString(0), rows.getLong(1));
            }
        } finally {
            rows.close();
        }
        database.beginTransaction();
        try {
            database.delete(TABLE, null, null);
            addFiles(Environment.getExternalStorageDirectory(), ids);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void addFiles(File folder, Map<String, Long> ids) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, ids);
                continue;
            }
            int type = mediaType(file.getName());
            if (type == FileColumns.MEDIA_TYPE_NONE) {
                continue;
            }
            String path = file.getAbsolutePath();
            Long id = ids.get(path);
            ContentValues values = new ContentValues();
            values.put(FileColumns._ID, id != null ? id : Long.valueOf(path.hashCode() & Integer.MAX_VALUE));
            values.put(FileColumns.DATA, path);
            values.put(FileColumns.MEDIA_TYPE, type);
            values.put("datetaken", file.lastModified());
            values.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            values.put("bucket_display_name", folder.getName());
            database.insert(TABLE, null, values);
        }
    }

    private static int mediaType(String name) {
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }
}
