/*
 * Scales pages up and fades them as they move off centre: at position 0.5 the scale is 1.5 and
 * alpha is 0.5, and beyond ±1 the page is hidden.
 */
package org.bramerel.gallery.utils;

import android.view.View;

public class SlideTransformer extends BasePageTransformer {


    @Override
    protected void onTransform(View view, float position) {
        float scaleFactor = 1.0f;
        float scale = Math.abs(position) + scaleFactor;

        view.setScaleX(scale);
        view.setScaleY(scale);

        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - scaleFactor));

        // Exactly −1 also shifts the page one width to the left.
        if (position == -1){
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
