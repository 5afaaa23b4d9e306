/*
 * Custom keypad that inflates the pin_keyboard layout, finds its twelve key containers and gives
 * each a click listener. Each click first tries a short vibration, depending on the stored
 * "vibrate" preference, then forwards the matching PinButton to the attached PinEntryView. Until
 * setPinEntryView is called, clicks only vibrate and no key reaches anything.
 */
package org.bramerel.gallery.pinlock;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.MyPrefs;

public class PinKeyboardView extends LinearLayout {
    /**
     * Receives every key press; it stays null until setPinEntryView is called, and sendKey skips
     * forwarding while it is null.
     */
    private PinEntryView pinEntryView;

    /**
     * Clickable key containers from pin_keyboard, filled in by setupButtons.
     */
    RelativeLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, deleteKey, dotKey;

    public PinKeyboardView(Context context) {
        super(context);
        initView();
    }

    public PinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs in a fixed order: find the keys, attach listeners, then add the layout to this view.
     * setupListeners must come after setupButtons, or the key fields are still null and setting a
     * listener throws.
     */
    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the root is sized by the params passed to addView below.
        View root = inflate(getContext(), R.layout.pin_keyboard, null);

        setupButtons(root);
        setupListeners(getContext());

        addView(root, params);
    }

    /**
     * Each id must exist in pin_keyboard; a missing one leaves its field null and setupListeners
     * then throws a NullPointerException.
     */
    private void setupButtons(View root) {
        key0 = root.findViewById(R.id.rel0);
        key1 = root.findViewById(R.id.rel1);
        key2 = root.findViewById(R.id.rel2);
        key3 = root.findViewById(R.id.rel3);
        key4 = root.findViewById(R.id.rel4);
        key5 = root.findViewById(R.id.rel5);
        key6 = root.findViewById(R.id.rel6);
        key7 = root.findViewById(R.id.rel7);
        key8 = root.findViewById(R.id.rel8);
        key9 = root.findViewById(R.id.rel9);
        deleteKey = root.findViewById(R.id.relDelete);
        dotKey = root.findViewById(R.id.relDot);
    }

    /**
     * Digits 0 to 8 use named inner listener classes and 9, dot and delete use anonymous ones;
     * each does the same two steps, vibrate and then send its key.
     */
    private void setupListeners(Context context) {
        key0.setOnClickListener(new Digit0Listener());
        key1.setOnClickListener(new Digit1Listener());
        key2.setOnClickListener(new Digit2Listener());
        key3.setOnClickListener(new Digit3Listener());
        key4.setOnClickListener(new Digit4Listener());
        key5.setOnClickListener(new Digit5Listener());
        key6.setOnClickListener(new Digit6Listener());
        key7.setOnClickListener(new Digit7Listener());
        key8.setOnClickListener(new Digit8Listener());
        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateFeedback(v);
                sendKey(PinButton.BUTTON_9);
            }
        });

        dotKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateFeedback(v);
                sendKey(PinButton.BUTTON_DOT);
            }
        });

        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateFeedback(v);
                sendKey(PinButton.BUTTON_DELETE);
            }
        });
    }

    class Digit0Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_0);
        }
    }

    class Digit1Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_1);
        }
    }

    class Digit2Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_2);
        }
    }

    class Digit3Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_3);
        }
    }

    class Digit4Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_4);
        }
    }

    class Digit5Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_5);
        }
    }

    class Digit6Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_6);
        }
    }

    class Digit7Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_7);
        }
    }

    class Digit8Listener implements View.OnClickListener {
        public void onClick(View v) {
            vibrateFeedback(v);
            sendKey(PinButton.BUTTON_8);
        }
    }

    /**
     * Buzzes for 50 ms only when the stored "vibrate" preference equals the string "1" and the
     * device reports a vibrator; any other value skips the buzz.
     */
    public void vibrateFeedback(View view) {
        if (MyPrefs.getPref(getContext(), "vibrate").equals("1")) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(50);
            }
        }
    }

    /**
     * Forwards the key only when an entry view is attached. Any exception the entry view throws
     * while handling the key is caught and printed, so it does not escape the click handler.
     */
    private void sendKey(PinButton button) {
        try {
            // Handle potential null pinEntryView
            if (pinEntryView != null) {
                pinEntryView.onKeyPressed(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the view that receives key presses; PinView calls this right after inflating both
     * views.
     */
    public void setPinEntryView(PinEntryView pinEntryView) {
        this.pinEntryView = pinEntryView;
    }

}
