package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Pink and warm: red lifted, green lowered, blue lifted in the shadows. Each row of the matrix
 * gives one output channel (red, green, blue, alpha) as weights of the input red, green, blue and
 * alpha; the alpha weight adds a constant, as photos are opaque.
 */
public class NashvilleFilter extends GPUImageColorMatrixFilter {

    public NashvilleFilter(Context context) {
        super(1.0f, new float[]{
                1.00f, 0.05f, 0.05f, 0.08f,
                0.00f, 0.88f, 0.02f, 0.03f,
                0.05f, 0.00f, 0.80f, 0.12f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
