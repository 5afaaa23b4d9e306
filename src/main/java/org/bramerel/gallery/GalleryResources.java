package org.bramerel.gallery;

/**
 * Attribute arrays of the custom views, declared in res/values/attrs.xml. Index 0 of each is its
 * customFont attribute, the font file name under assets/fonts.
 */
public class GalleryResources {

    public static class Styleable {
        public static final int[] CustomButton = R.styleable.CustomButton;
        public static final int[] CustomTextView = R.styleable.CustomTextView;
    }
}
