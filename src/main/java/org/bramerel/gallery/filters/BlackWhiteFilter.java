package org.bramerel.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Grey: every channel takes the luminance of the pixel. Each row of the matrix gives one output
 * channel (red, green, blue, alpha) as weights of the input red, green, blue and alpha; the alpha
 * weight adds a constant, as photos are opaque.
 */
public class BlackWhiteFilter extends GPUImageColorMatrixFilter {

    public BlackWhiteFilter(Context context) {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
