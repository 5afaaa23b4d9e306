/*
 * Holds one album's values for list rows such as AlbumAdapter2's, which loads mediaPath as the
 * cover with Glide and shows only the last path segment of mediaBucketName. The constructor sets
 * every field, and each setter replaces one value with no checks.
 */
package org.bramerel.gallery.model;

/**
 * One album: a media bucket with the path of its cover item, its item count and the cover's
 * media type.
 */
public class Album {

    private String mediaBucketId;
    /**
     * AlbumAdapter2 reads this through new File(...).getName(), so only the part after the last
     * slash is shown: "DCIM/Camera" shows as "Camera".
     */
    private String mediaBucketName;
    private String mediaPath;
    private int count;
    private int mediaType;

    public Album(String mediaBucketId, String mediaBucketName, String mediaPath, int count, int mediaType) {
        this.mediaBucketId = mediaBucketId;
        this.mediaBucketName = mediaBucketName;
        this.mediaPath = mediaPath;
        this.count = count;
        this.mediaType = mediaType;
    }

    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public String getMediaBucketName() {
        return mediaBucketName;
    }

    public void setMediaBucketName(String mediaBucketName) {
        this.mediaBucketName = mediaBucketName;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
