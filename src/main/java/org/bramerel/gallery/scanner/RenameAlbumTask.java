package org.bramerel.gallery.scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on its own thread and calls the callback directly, so the callback must be non-null.
 */
public class RenameAlbumTask extends Thread {

    private List<String> foundFiles;
    private List<String> mappedPaths;
    private String sourcePath;
    private String targetPath;

    private RenameProgressCallback listener = null;

    public RenameAlbumTask(String src, String dest, RenameProgressCallback callback) {
        super();

        // The tree walked on disk is the second argument; the first is only the prefix swapped
        // into the mapped paths.
        sourcePath = dest;
        targetPath = src;

        listener = callback;
        mappedPaths = new ArrayList<String>();
        foundFiles = new ArrayList<String>();
    }

    public void run() {
        File root = new File(sourcePath);
        // A plain file is listed itself; collectFiles then adds nothing for it, because listFiles
        // returns null.
        if (!root.isDirectory()) {
            foundFiles.add(sourcePath);
        }
        collectFiles(root, foundFiles);

        for (String path : foundFiles) {
            // e.g. source "/a/new" and target "/a/old" map "/a/new/x.jpg" to "/a/old/x.jpg";
            // replace swaps every occurrence of the prefix.
            mappedPaths.add(path.replace(sourcePath, targetPath));
        }

        if (mappedPaths.size() > 0) {
            // delete all files from media store db
            listener.deleteFilesFromMediaStore(mappedPaths);
        } else {
            // delete the folder from the media store db
            listener.deleteFileFromMediaStore(targetPath);
        }

        // tell media scanner to scan the new files
        listener.scanFiles(foundFiles);

        // delete old folder from media store db
        listener.deleteFileFromMediaStore(targetPath);

        mappedPaths.clear();
        mappedPaths = null;

        foundFiles.clear();
        foundFiles = null;
        super.run();
    }

    /**
     * Recursively collects the paths of all files and directories below the given file
     *
     * @param file  the file to start from
     * @param files the list the paths are added to
     */
    private void collectFiles(File file, List<String> files) {
        // Pre-order: each directory is added before its contents, and null or empty listings are
        // skipped.
        if (file != null) {
            File[] paths = file.listFiles();
            if ((paths != null) && (paths.length > 0)) {
                for (File path : paths) {
                    files.add(path.getAbsolutePath());
                    if (!path.isFile()) {
                        collectFiles(path, files);
                    }
                }
            }
        }
    }
}
