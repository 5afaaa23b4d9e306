/*
 * An ImageView that animates itself through PinAnimations: becoming selected fades it in from 0.2
 * alpha, and startShake plays a short sideways jitter.
 */
package org.bramerel.gallery.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PinImageView extends ImageView {
    public PinImageView(Context context) {
        super(context);
    }

    public PinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only a change to selected animates; deselecting just updates the state.
        if (selected) {
            PinAnimations.fadeIn(this);
        }
    }

    public void startShake() {
        PinAnimations.shake(this);
    }
}
