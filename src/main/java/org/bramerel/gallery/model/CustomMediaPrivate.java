package org.bramerel.gallery.model;

/**
 * One hidden item (a row of the hide table): mediaPath is the original public path, mediaNewPath
 * the path of the hidden copy.
 */
public class CustomMediaPrivate extends CustomMedia {

    private String mediaNewPath;

    public String getMediaNewPath() {
        return mediaNewPath;
    }

    public void setMediaNewPath(String mediaNewPath) {
        this.mediaNewPath = mediaNewPath;
    }
}
