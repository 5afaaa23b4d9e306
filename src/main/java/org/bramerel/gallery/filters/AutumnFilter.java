package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Warm: red and yellow raised, blue lowered. Each row of the matrix gives one output channel (red,
 * green, blue, alpha) as weights of the input red, green, blue and alpha; the alpha weight adds a
 * constant, as photos are opaque.
 */
public class AutumnFilter extends GPUImageColorMatrixFilter {

    public AutumnFilter(Context context) {
        super(1.0f, new float[]{
                1.10f, 0.10f, 0.00f, 0.02f,
                0.05f, 0.95f, 0.00f, 0.02f,
                0.00f, 0.00f, 0.75f, 0.00f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
