package org.bramerel.gallery.model;

/**
 * A filter entry: its thumbnail (a drawable resource id) and its name.
 */
public class Filter {

    private int imgFilterID;
    private String filterName;

    public Filter(int imgFilterID, String filterName) {
        this.imgFilterID = imgFilterID;
        this.filterName = filterName;
    }

    public int getImgFilterID() {
        return imgFilterID;
    }

    public String getFilterName() {
        return filterName;
    }
}
