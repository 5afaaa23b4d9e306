package org.bramerel.gallery.model;

/**
 * A crop preset: its icon (a drawable resource id), its label and the two parts of its aspect
 * ratio, left being the width part and right the height part.
 */
public class Crop {

    private int image;
    private String text;
    private int left;
    private int right;

    public Crop(int image, String text, int left, int right) {
        this.image = image;
        this.text = text;
        this.left = left;
        this.right = right;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
