package org.bramerel.gallery.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupMenu: the id reported when it is tapped, its title and an optional icon.
 */
public class MenuItem2 {

    private int id;
    private String title;
    private Drawable icon;

    public MenuItem2(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
