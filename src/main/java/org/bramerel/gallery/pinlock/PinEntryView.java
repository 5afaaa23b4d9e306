/*
 * Builds its own layout, a message line over a row of four PinImageView dots, then turns each
 * PinButton passed to onKeyPressed into a digit string whose length decides which dots are
 * selected. When four digits are in, the string is cleared at once and then judged. In setup mode
 * the first entry is held in firstPin, and only a second equal entry reaches onPinSet. In
 * authentication mode the entry is compared with the stored "pinLock". enableSetupMode or
 * enableAuthenticationMode chooses the path; with neither called, setupMode stays false and the
 * view authenticates.
 */
package org.bramerel.gallery.pinlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.bramerel.gallery.utils.MyPrefs;

/**
 * Shows the PIN being typed as four dots under a message line. In setup mode the PIN is typed
 * twice; in authentication mode it is compared with the stored "pinLock".
 */
public class PinEntryView extends LinearLayout {
    /**
     * This one constant sizes the dot array, caps the digits and triggers completion, so changing
     * it changes all three together.
     */
    private static final int PIN_LENGTH = 4;

    private TextView msgText;
    private PinImageView[] dots = new PinImageView[PIN_LENGTH];

    private String pin = "";
    private String firstPin;
    private boolean setupMode;

    private PinSetupListener setupListener;
    private PinAuthListener authListener;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts dp to pixels: on a density of 2, the 16 dp padding becomes 32 px.
        float dp = getResources().getDisplayMetrics().density;

        msgText = new TextView(getContext());
        msgText.setGravity(Gravity.CENTER);
        msgText.setTextSize(18);
        msgText.setPadding(0, (int) (16 * dp), 0, (int) (16 * dp));
        addView(msgText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dotRow = new LinearLayout(getContext());
        dotRow.setOrientation(HORIZONTAL);
        dotRow.setPadding(0, 0, 0, (int) (16 * dp));
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new PinImageView(getContext());
            dots[i].setImageDrawable(dotDrawable(dp));
            int size = (int) (16 * dp);
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side puts one full dot's width between neighbours, so
            // 16 dp dots sit 16 dp apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            dotRow.addView(dots[i], params);
        }
        addView(dotRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A hollow circle, filled while the dot is selected.
     */
    private StateListDrawable dotDrawable(float dp) {
        GradientDrawable filled = new GradientDrawable();
        filled.setShape(GradientDrawable.OVAL);
        filled.setColor(Color.DKGRAY);
        GradientDrawable empty = new GradientDrawable();
        empty.setShape(GradientDrawable.OVAL);
        empty.setStroke((int) (2 * dp), Color.DKGRAY);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, filled);
        // This entry must come after the selected one, because StateListDrawable uses the first
        // entry that matches and an empty state set matches every state.
        drawable.addState(new int[]{}, empty);
        return drawable;
    }

    /**
     * Digits are added up to four, delete removes the last one, dot is ignored. The fourth digit
     * completes the entry.
     */
    public void onKeyPressed(PinButton button) {
        if (button == PinButton.BUTTON_DELETE) {
            if (pin.length() > 0) {
                pin = pin.substring(0, pin.length() - 1);
            }
        } else if (button != PinButton.BUTTON_DOT && pin.length() < PIN_LENGTH) {
            // BUTTON_0 to BUTTON_9 are declared first, so the ordinal is the digit.
            pin += button.ordinal();
        }
        updateDots();
        if (pin.length() == PIN_LENGTH) {
            onPinComplete();
        }
    }

    private void onPinComplete() {
        // Copied before clearPin so the entry survives the reset; the digits are cleared first, so
        // the next presses start a new entry even while the listeners run.
        String entered = pin;
        clearPin();
        if (setupMode) {
            if (setupListener != null) {
                // Called for both the first and the confirming entry, before they are compared.
                setupListener.onPinInput(entered);
            }
            if (firstPin == null) {
                firstPin = entered;
                setMsg("Confirm PIN");
            } else if (firstPin.equals(entered)) {
                firstPin = null;
                if (setupListener != null) {
                    setupListener.onPinSet(entered);
                }
            } else {
                // A mismatch drops the first entry, so setup starts over from the first entry
                // rather than asking for the confirmation again.
                firstPin = null;
                shake();
                if (setupListener != null) {
                    setupListener.onError("PIN does not match, try again");
                }
            }
        } else if (entered.equals(MyPrefs.getPref(getContext(), "pinLock"))) {
            if (authListener != null) {
                authListener.onAuthSuccess();
            }
        } else {
            shake();
            if (authListener != null) {
                authListener.onAuthFailure();
            }
        }
    }

    private void clearPin() {
        pin = "";
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            boolean filled = i < pin.length();
            // Only dots whose state differs are changed, so a press that adds or removes one digit
            // touches at most one dot.
            if (dots[i].isSelected() != filled) {
                dots[i].setSelected(filled);
            }
        }
    }

    private void shake() {
        for (PinImageView dot : dots) {
            dot.startShake();
        }
    }

    public void enableSetupMode() {
        setupMode = true;
        firstPin = null;
        clearPin();
    }

    public void enableAuthenticationMode() {
        setupMode = false;
        firstPin = null;
        clearPin();
    }

    public void setSetupListener(PinSetupListener listener) {
        this.setupListener = listener;
    }

    public void setupAuthenticationListener(PinAuthListener listener) {
        this.authListener = listener;
    }

    /**
     * Clears the typed digits and any first setup entry.
     */
    public void resetPin() {
        firstPin = null;
        clearPin();
        if (setupListener != null) {
            setupListener.onReset();
        }
    }

    public void setMsg(String msg) {
        msgText.setText(msg);
    }
}
