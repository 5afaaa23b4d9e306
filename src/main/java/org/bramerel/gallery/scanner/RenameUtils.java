package org.bramerel.gallery.scanner;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Renames an album folder on disk; RenameAlbumTask then brings the media store in step.
 */
public class RenameUtils {

    /**
     * Refuses a target that already exists; otherwise renames oldDir to newDir and returns whether
     * that worked, which is false too when the folder cannot be made there.
     */
    public static boolean canRename(File oldDir, File newDir, Context context) {
        if (newDir.exists()) {
            return false;
        }
        return oldDir.renameTo(newDir);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
