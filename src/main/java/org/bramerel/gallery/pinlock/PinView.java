/*
 * Compound view that inflates the pin_view layout, takes its PinEntryView and PinKeyboardView, and
 * links the keyboard so key presses flow into the entry view. Callers choose a mode with
 * setModeSetup or setModeAuthenticate, each of which switches the entry view's mode and registers
 * the matching listener. reset and setMessage pass straight through to the entry view.
 */
package org.bramerel.gallery.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.bramerel.gallery.R;

public class PinView extends LinearLayout {
    private PinEntryView pinEntryView;
    private PinKeyboardView pinKeyboardView;

    public PinView(Context context) {
        super(context);
        initView();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View root = inflate(getContext(), R.layout.pin_view, null);

        pinEntryView = root.findViewById(R.id.pinEntryView);
        pinKeyboardView = root.findViewById(R.id.pinKeyboardView);

        // Without this link the keyboard's sendKey drops every press, because its entry view stays
        // null.
        pinKeyboardView.setPinEntryView(pinEntryView);

        addView(root, params);
    }

    public void setModeSetup(PinSetupListener listener) {
        pinEntryView.enableSetupMode();
        pinEntryView.setSetupListener(listener);
    }

    public void reset() {
        pinEntryView.resetPin();
    }

    /**
     * Switches the mode before registering the listener, in the same order setModeSetup uses.
     */
    public void setModeAuthenticate(PinAuthListener listener) {
        pinEntryView.enableAuthenticationMode();
        pinEntryView.setupAuthenticationListener(listener);
    }

    public void setMessage(String msg) {
        pinEntryView.setMsg(msg);
    }
}
