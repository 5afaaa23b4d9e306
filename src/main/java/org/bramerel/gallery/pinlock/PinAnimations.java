/*
 * Static helpers that animate a PinImageView: fadeIn raises alpha from 0.2 to 1 over 200 ms, and
 * shake swings translationX between -8 and 8 pixels.
 */
package org.bramerel.gallery.pinlock;

import android.animation.ObjectAnimator;

public class PinAnimations {
    public static void fadeIn(PinImageView view) {
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(view, "alpha", new float[]{0.2F, 0.4F, 0.8F, 1F});
        anim.setDuration(200);
        anim.start();
    }

    public static void shake(PinImageView view) {
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(view, "translationX", new float[]{-2, -4, -6, -8, -6, -4, -2, 0, 2, 4, 6, 8, 6, 4, 2, 0});
        anim.setDuration(200);
        // Two repeats play the 200 ms shake three times, about 600 ms in all.
        anim.setRepeatCount(2);
        anim.start();
    }
}
