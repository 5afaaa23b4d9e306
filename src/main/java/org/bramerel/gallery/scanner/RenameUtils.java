package org.bramerel.gallery.scanner;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.bramerel.gallery.utils.GalleryDbHelper;

/**
 * Renames an album folder on disk, carrying its hide records over; RenameAlbumTask then brings the
 * media store in step.
 */
public class RenameUtils {

    /**
     * Refuses a target that already exists; otherwise renames oldDir to newDir and returns whether
     * that worked, which is false too when the folder cannot be made there. After a rename the
     * hidden items kept in the folder are recorded under newDir.
     */
    public static boolean canRename(File oldDir, File newDir, Context context) {
        if (newDir.exists()) {
            return false;
        }
        if (!oldDir.renameTo(newDir)) {
            return false;
        }
        GalleryDbHelper database = new GalleryDbHelper(context);
        database.moveHiddenFolder(oldDir.getAbsolutePath(), newDir.getAbsolutePath());
        database.close();
        return true;
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
