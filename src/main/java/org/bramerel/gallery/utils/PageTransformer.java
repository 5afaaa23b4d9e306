/*
 * Animates ViewPager page changes in one of four styles chosen at construction. ViewPager calls
 * transformPage for each visible page with its offset: 0 when centred, -1 one page to the left, 1
 * one page to the right. The method computes alpha, scale and horizontal shift, then applies them
 * at the end. Pages outside a style's active range are reset to alpha 1, scale 1 and no shift, so
 * a page left mid-animation returns to normal.
 */
package org.bramerel.gallery.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        FLOW, DEPTH, ZOOM, SLIDE_OVER
    }

    private final TransformType transformType;

    public PageTransformer(TransformType type) {
        this.transformType = type;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha = 1;
        float scale = 1;
        float translationX = 0;
        switch (transformType) {
            case DEPTH: {
                if (position > 0.0f && position < 1.0f) {
                    float factor = 0.75f;
                    scale = factor + (1 - factor) * (1 - Math.abs(position));
                    translationX = page.getWidth() * -position;
                    // Only the page entering from the right (0 < position < 1) changes; the shift
                    // cancels its sliding, so it stays put while shrinking and fading. At 0.5 the
                    // scale is 0.75 + 0.25 × 0.5 = 0.875, the shift is −0.5 × width and alpha is
                    // 0.5.
                    alpha = 1.0f - position;
                }
                break;
            }
            case ZOOM: {
                if (position >= -1.0f && position <= 1.0f) {
                    float factor = 0.85f;
                    scale = Math.max(factor, 1 - Math.abs(position));
                    // Scale bottoms out at 0.85, and alpha maps that range onto 0.5 to 1. At
                    // position 0.1 the scale is 0.9 and alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67;
                    // from |position| 0.15 on, they hold at 0.85 and 0.5.
                    alpha = 0.5f + (scale - factor) / (1 - factor) * 0.5f;
                    float verticalMargin = page.getHeight() * (1 - scale) / 2;
                    float horizontalMargin = page.getWidth() * (1 - scale) / 2;
                    if (position >= 0f) {
                        // The shift pulls the shrunken page back toward the centre, by the
                        // horizontal margin less half the vertical one.
                        translationX = -horizontalMargin + verticalMargin / 2;
                    } else {
                        translationX = horizontalMargin - verticalMargin / 2;
                    }
                }
                break;
            }
            case FLOW: {
                // Flow only rotates the page and leaves the other properties untouched
                page.setRotationY(-30f * position);
                return;
            }

            case SLIDE_OVER: {
                if (position < 0 && position > -1) {
                    float factor = 0.85f;
                    // Only the page leaving to the left (−1 < position < 0) changes. At −0.5 the
                    // scale is 0.85 + 0.5 × 0.15 = 0.925 and alpha is 0.5, and the shift of 0.5 ×
                    // width holds the page in place while the next one slides over it.
                    scale = factor + ((Math.abs(Math.abs(position) - 1)) * (1.0f - factor));
                    alpha = Math.max(0.35f, 1 - Math.abs(position));

                    int pageWidth = page.getWidth();
                    float translateValue = position * -pageWidth;
                    if (translateValue > -pageWidth) {
                        translationX = translateValue;
                    } else {
                        translationX = 0;
                    }
                    break;
                }

            }
        }
        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
