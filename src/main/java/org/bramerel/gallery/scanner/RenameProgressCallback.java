package org.bramerel.gallery.scanner;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Keeps the MediaStore in step with a rename: removes old rows, scans new paths, and broadcasts
 * "FileBrowser_scanner_finished" when scanning reports back, or after a second without a report.
 */
public final class RenameProgressCallback {
    private final Context context;
    private MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new ScanCompletedListener();

    private Handler handler;

    private Runnable scanFinishedRunnable = new ScanFinishedRunnable();


    public RenameProgressCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    /**
     * Scans newly added files to the MediaStore db
     *
     * @param files
     */
    public void scanFiles(List<String> files) {

        // A null context or an empty list skips the scan, so no completion broadcast follows. Null
        // mime types let the scanner infer types from file extensions.
        if (context != null && !files.isEmpty() && files.size() > 0) {

            String[] filePaths = new String[files.size()];
            files.toArray(filePaths);

            // scan the new files
            MediaScannerConnection.scanFile(context, filePaths, null, scanCompletedListener);
            // The broadcast also goes out if no scan reports back within a second.
            if (handler != null) {
                handler.postDelayed(scanFinishedRunnable, 1000);
            }
        }
    }

    /**
     * Deletes all renamed files from the MediaStore db
     */
    public void deleteFilesFromMediaStore(List<String> pathlst) {
        if (pathlst != null && pathlst.size() > 0) {
            // SQLite binds at most 999 arguments in a statement on many devices, so the paths past
            // the first 999 go in calls of their own.
            if (pathlst.size() > 999) {
                deleteFilesFromMediaStore(pathlst.subList(999, pathlst.size()));
                pathlst = pathlst.subList(0, 999);
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            StringBuilder pathbuffer = new StringBuilder();
            // One placeholder per path: three paths give "IN(?,?,?)", bound in order from the
            // paths array.
            pathbuffer.append("?");
            for (int i = 0; i < pathlst.size() - 1; ++i) {
                pathbuffer.append(",?");
            }
            String where = MediaStore.MediaColumns.DATA + " IN(" + pathbuffer.toString() + ")";
            try {
                if (context != null && !pathlst.isEmpty()) {
                    ContentResolver cr = context.getContentResolver();
                    String[] paths = new String[pathlst.size()];
                    pathlst.toArray(paths);
                    Log.i("FileBrowser", "deleteFileInMediaStore,delete.");
                    cr.delete(uri, where, paths);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the old path from the MediaStore db
     *
     * @param path
     */
    public void deleteFileFromMediaStore(String path) {
        // A null or empty path does nothing; delete errors are caught and only printed.
        if (!TextUtils.isEmpty(path)) {
            Uri uri = MediaStore.Files.getContentUri("external");
            String where = MediaStore.MediaColumns.DATA + "=?";
            String[] paths = new String[]{path};
            try {
                if (context != null) {
                    context.getContentResolver().delete(uri, where, paths);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        /**
         * Called once per scanned file, so the broadcast goes out once per file. Removing
         * scanFinishedRunnable stops it from sending an extra copy.
         */
        public void onScanCompleted(String path, Uri uri) {
            if (handler != null) {
                handler.removeCallbacks(scanFinishedRunnable);
            }
            RenameUtils.sendBroadcast(context, new Intent("FileBrowser_scanner_finished"));
            Log.i("FileBrowser", "mOnScanCompletedListener out");
        }
    }

    /**
     * Sends the same broadcast as the scan listener, and is removed from the handler as soon as
     * any scan completes.
     */
    class ScanFinishedRunnable implements Runnable {
        @Override
        public void run() {
            if (context != null) {
                RenameUtils.sendBroadcast(context, new Intent("FileBrowser_scanner_finished"));
            }
        }
    }
}
