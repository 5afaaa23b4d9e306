package org.bramerel.gallery.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Contrasty and saturated, with dark corners: a colour matrix (contrast 1.4 about mid grey,
 * colours pushed apart) followed by a black vignette.
 */
public class LomoFilter extends GPUImageFilterGroup {

    public LomoFilter(Context context) {
        addFilter(new GPUImageColorMatrixFilter(1.0f, new float[]{
                1.60f, -0.18f, -0.02f, -0.20f,
                -0.06f, 1.48f, -0.02f, -0.20f,
                -0.06f, -0.18f, 1.44f, -0.20f,
                0.0f, 0.0f, 0.0f, 1.0f}));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));
    }
}
