package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Faded and warm: the range is pressed and lifted, blue lowered. Each row of the matrix gives one
 * output channel (red, green, blue, alpha) as weights of the input red, green, blue and alpha; the
 * alpha weight adds a constant, as photos are opaque.
 */
public class ValenciaFilter extends GPUImageColorMatrixFilter {

    public ValenciaFilter(Context context) {
        super(1.0f, new float[]{
                0.90f, 0.05f, 0.00f, 0.10f,
                0.02f, 0.85f, 0.02f, 0.08f,
                0.00f, 0.05f, 0.75f, 0.06f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
