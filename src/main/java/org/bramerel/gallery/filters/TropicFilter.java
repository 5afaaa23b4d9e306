package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Saturated, leaning to green and warm: colours pushed apart, blue held back. Each row of the
 * matrix gives one output channel (red, green, blue, alpha) as weights of the input red, green,
 * blue and alpha; the alpha weight adds a constant, as photos are opaque.
 */
public class TropicFilter extends GPUImageColorMatrixFilter {

    public TropicFilter(Context context) {
        super(1.0f, new float[]{
                1.30f, -0.28f, -0.03f, 0.02f,
                -0.08f, 1.20f, -0.03f, 0.03f,
                -0.07f, -0.24f, 1.15f, 0.00f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
