package org.bramerel.gallery.model;

/**
 * One hidden item (a row of the hide table): mediaPath is the original public path, mediaNewPath
 * the path of the hidden copy.
 */
public class CustomMediaPrivate {

    private int mediaId;
    private int mediaType;
    private long mediaTakenMilli;
    private String mediaTakenTime;
    private String mediaBucketId;
    private String mediaParent;
    private String mediaPath;
    private String mediaNewPath;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getMediaTakenMilli() {
        return mediaTakenMilli;
    }

    public void setMediaTakenMilli(long mediaTakenMilli) {
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public void setMediaTakenTime(String mediaTakenTime) {
        this.mediaTakenTime = mediaTakenTime;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public void setMediaParent(String mediaParent) {
        this.mediaParent = mediaParent;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaNewPath() {
        return mediaNewPath;
    }

    public void setMediaNewPath(String mediaNewPath) {
        this.mediaNewPath = mediaNewPath;
    }
}
