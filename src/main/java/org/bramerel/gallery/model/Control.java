package org.bramerel.gallery.model;

/**
 * A photo-editor control: its icon (a drawable resource id) and its name.
 */
public class Control {

    private int id;
    private String name;

    public Control(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
