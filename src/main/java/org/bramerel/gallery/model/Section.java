package org.bramerel.gallery.model;

/**
 * One timeline month: its "MMMM yyyy" text, the path of its cover item and its item count.
 */
public class Section {

    private String timestamp;
    private String cover;
    private int itemCount;

    public Section(String timestamp, String cover, int itemCount) {
        this.timestamp = timestamp;
        this.cover = cover;
        this.itemCount = itemCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
