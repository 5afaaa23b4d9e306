package org.bramerel.gallery.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Each frame resets the page to a neutral state, then runs the subclass transform, then the
 * optional extra step.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer
{

    @Override
    public void transformPage(View page, float position)
    {
        applyBaseTransform(page, position);
        onTransform(page, position);
        applyExtraTransform(page, position);
    }

    /**
     * Apply a property transformation to the given page.
     *
     * @param page     Apply the transformation to this page
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    protected abstract void onTransform(View page, float position);

    protected boolean isFixedPosition()
    {
        return false;
    }

    protected boolean isFadeEnabled()
    {
        return true;
    }

    protected void applyExtraTransform(View page, float position)
    {
    }

    protected void applyBaseTransform(View page, float position)
    {
        int width = page.getWidth();

        // Pages are reused, so values left by the previous frame must be cleared before
        // onTransform.
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);

        page.setTranslationY(0);
        // The pager already shifts a page by width * position. Subtracting it keeps the page in
        // place; for example, position 0.5 on a 1080 px page gives -540.
        page.setTranslationX(isFixedPosition() ? 0f : -width * position);

        if (isFadeEnabled())
        {
            // Pages a full step or more away (|position| >= 1) are hidden.
            page.setAlpha(position > -1f && position < 1f ? 1f : 0f);
        }
        else
        {
            page.setAlpha(1);
        }
    }
}
