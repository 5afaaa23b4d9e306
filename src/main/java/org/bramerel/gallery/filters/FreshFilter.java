package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Cool: red lowered, green and blue raised. Each row of the matrix gives one output channel (red,
 * green, blue, alpha) as weights of the input red, green, blue and alpha; the alpha weight adds a
 * constant, as photos are opaque.
 */
public class FreshFilter extends GPUImageColorMatrixFilter {

    public FreshFilter(Context context) {
        super(1.0f, new float[]{
                0.88f, 0.00f, 0.00f, 0.00f,
                0.00f, 1.00f, 0.05f, 0.02f,
                0.00f, 0.05f, 1.10f, 0.05f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
