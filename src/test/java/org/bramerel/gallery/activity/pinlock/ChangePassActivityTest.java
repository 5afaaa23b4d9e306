/*
 * Tests the PIN-change screen by tapping its keypad views one at a time. type maps each character
 * to a key id. message reads the prompt from the first child of the PinEntryView, and filled
 * counts the selected dots in its second child. The tests cover setting a PIN from Settings, the
 * delete and dot keys, a mismatched confirmation, and the old-PIN check when a PIN is already
 * stored. The result is read back from the "pinLock" preference, which holds "0" while no PIN has
 * been saved.
 */
package org.bramerel.gallery.activity.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.SettingActivity;
import org.bramerel.gallery.activity.SettingActivityTest;
import org.bramerel.gallery.pinlock.PinEntryView;
import org.bramerel.gallery.utils.MyPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The PIN screen and the PIN rules of PinEntryView, driven through the keypad's keys. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest {
    /**
     * The array is indexed by digit, so KEYS[c - '0'] picks the key for character c; for example
     * '7' gives R.id.rel7.
     */
    private static final int[] KEYS = {R.id.rel0, R.id.rel1, R.id.rel2, R.id.rel3, R.id.rel4,
            R.id.rel5, R.id.rel6, R.id.rel7, R.id.rel8, R.id.rel9};
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    /** Taps the keys named: digits, '.' for the dot key, '<' for delete. */
    private static void type(Activity pin, String keys) {
        for (char c : keys.toCharArray()) {
            // Only digits, '.' and '<' are accepted here. Any other character gives an index
            // outside 0..9 and throws ArrayIndexOutOfBoundsException.
            int id = c == '.' ? R.id.relDot : c == '<' ? R.id.relDelete : KEYS[c - '0'];
            pin.findViewById(id).performClick();
        }
        // Idling after the taps lets posted UI work finish before the caller reads the prompt or
        // the dots.
        Host.idle();
    }

    private static String message(Activity pin) {
        PinEntryView entry = pin.findViewById(R.id.pinEntryView);
        return ((TextView) entry.getChildAt(0)).getText().toString();
    }

    /** How many of the four dots show as filled. */
    private static int filled(Activity pin) {
        // Child 1 of the entry view holds one view per dot, and a dot counts as filled when it is
        // selected.
        ViewGroup dots = (ViewGroup) ((PinEntryView) pin.findViewById(R.id.pinEntryView)).getChildAt(1);
        int n = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            n += dots.getChildAt(i).isSelected() ? 1 : 0;
        }
        return n;
    }

    private Activity openPinScreen() {
        return Robolectric.buildActivity(ChangePassActivity.class).setup().get();
    }

    @Test
    public void pinTypedTwiceFromSettingsIsStored() {
        // Reaches the screen the way a user would, through SettingActivityTest's helpers starting
        // from the main screen.
        SettingActivity settings = SettingActivityTest.openSettings(Host.launchMain());
        SettingActivityTest.tap(settings, "Change PIN");
        Activity pin = Host.follow(settings);
        assertEquals("Enter new PIN", message(pin));

        type(pin, "1234");
        assertEquals("Confirm PIN", message(pin));
        // Four digits complete the first entry: the prompt switches to confirmation and the dots
        // are cleared.
        assertEquals(0, filled(pin));
        type(pin, "1234");
        assertEquals("1234", MyPrefs.getPref(app, "pinLock"));
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void deleteRemovesTheLastDigitAndDotIsNoDigit() {
        Activity pin = openPinScreen();
        // Worked trace: '<' on an empty entry does nothing, then "12" fills two dots. Next, '<'
        // drops the 2 and '.' adds nothing, leaving one dot. "345" then makes 1345, four digits,
        // which moves on to confirmation.
        type(pin, "<12");
        assertEquals(2, filled(pin));
        type(pin, "<.");
        assertEquals(1, filled(pin));
        type(pin, "345");
        assertEquals("Confirm PIN", message(pin));
        type(pin, "1345");
        assertEquals("1345", MyPrefs.getPref(app, "pinLock"));
    }

    @Test
    public void differentSecondEntryIsRefusedAndSetupStartsOver() {
        Activity pin = openPinScreen();
        // Eight digits are two four-digit entries, 1234 then 5678, which do not match. Nothing is
        // saved and the screen stays open.
        type(pin, "12345678");
        assertEquals("PIN does not match, try again", message(pin));
        assertEquals("0", MyPrefs.getPref(app, "pinLock"));
        assertFalse(pin.isFinishing());

        // Setup restarts from the first entry, so the same four digits typed twice are accepted.
        type(pin, "56785678");
        assertEquals("5678", MyPrefs.getPref(app, "pinLock"));
    }

    @Test
    public void storedPinIsAskedFirstAndAWrongOneIsRefused() {
        MyPrefs.setPref(app, "pinLock", "1111");
        Activity pin = openPinScreen();
        assertEquals("Enter old PIN", message(pin));

        // A wrong old PIN clears the dots and keeps asking for the old PIN. The "12341234" that
        // follows is two more wrong attempts, so the stored value stays "1111".
        type(pin, "1234");
        assertEquals("Wrong PIN, try again", message(pin));
        assertEquals(0, filled(pin));
        type(pin, "12341234");
        assertEquals("1111", MyPrefs.getPref(app, "pinLock"));

        type(pin, "1111");
        assertEquals("Enter new PIN", message(pin));
        // Eight twos are the new PIN followed by its matching confirmation.
        type(pin, "22222222");
        assertEquals("2222", MyPrefs.getPref(app, "pinLock"));
        assertTrue(pin.isFinishing());
    }
}
