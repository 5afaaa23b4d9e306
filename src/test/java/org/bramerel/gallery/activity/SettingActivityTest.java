/*
 * Checks SettingActivity: the values it shows from MyPrefs, the validation in the slide-delay
 * dialog, the grid-column choice and how the main grids pick it up, and the vibrate switch as felt
 * on the PIN keypad. openSettings and tap are public static helpers that other tests reuse.
 * confirmDelay types a value into the delay dialog and confirms it. Stored values are read back
 * through MyPrefs under the keys slideTimeDelay, gridColumn and vibrate.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import java.awt.Color;
import java.util.ArrayList;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.MyPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Application from Host.install, used to read and preset MyPrefs values.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    /** The main screen's options menu, Settings, as a user reaches it. */
    public static SettingActivity openSettings(MainActivity main) {
        // The click starts SettingActivity, and Host.follow returns the activity that was started,
        // which is cast here.
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        return (SettingActivity) Host.follow(main);
    }

    /** Clicks the view that shows the given text, as a finger on that row. */
    public static void tap(Activity activity, String text) {
        // findViewsWithText does a case-insensitive substring match. The first match is clicked,
        // and get(0) throws when nothing matches.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Host.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the slide delay dialog from its row, types the value and confirms. */
    private static Dialog confirmDelay(SettingActivity settings, String value) {
        ((View) settings.findViewById(R.id.txtSecond).getParent()).performClick();
        // The latest dialog is the one the row click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtInterval)).setText(value);
        // The looper is idled after confirming so posted work finishes before the assertions run.
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        return dialog;
    }

    @Test
    public void settingsFromMainMenuShowStoredValuesAndStoreSlideDelay() {
        SettingActivity settings = openSettings(Host.launchMain());
        // These are the values shown with the preferences as Host.install leaves them.
        assertEquals("2 s", text(settings, R.id.txtSecond));
        assertEquals("3 column", text(settings, R.id.txtGridColumn));
        assertTrue(((Switch) settings.findViewById(R.id.switchVibrate)).isChecked());

        Dialog dialog = confirmDelay(settings, "5");
        assertFalse(dialog.isShowing());
        // The delay is stored as the typed string itself under slideTimeDelay.
        assertEquals("5", MyPrefs.getPref(app, "slideTimeDelay"));
        assertEquals("5 s", text(settings, R.id.txtSecond));
    }

    @Test
    public void slideDelayRefusesEmptyAndOutOfRange() {
        MyPrefs.setPref(app, "slideTimeDelay", "2");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair is the input and the error it must raise. An empty field gives Required; "0"
        // and "12" lie outside 1 to 9, and "." and "2.5" are not whole seconds, so all four give
        // the range message.
        String[][] cases = {{"", "Required"}, {"0", "1 - 9 seconds"}, {"12", "1 - 9 seconds"}, {".", "1 - 9 seconds"}, {"2.5", "1 - 9 seconds"}};
        for (String[] c : cases) {
            Dialog dialog = confirmDelay(settings, c[0]);
            // A refused value keeps the dialog open. Cancel then closes it, so the next case opens
            // a fresh dialog for getLatestDialog to find.
            assertTrue(dialog.isShowing());
            assertEquals(c[1], String.valueOf(((EditText) dialog.findViewById(R.id.txtInterval)).getError()));
            dialog.findViewById(R.id.txtDialogCancel).performClick();
        }
        // None of the refused inputs reached the preferences, so the stored delay is still 2.
        assertEquals("2", MyPrefs.getPref(app, "slideTimeDelay"));
        assertEquals("2 s", text(settings, R.id.txtSecond));
    }

    @Test
    public void eachGridColumnIsStoredShownAndTakenByTheGridsOnReturn() throws Exception {
        // One image gives the main screen's grids something to lay out.
        Host.image("DCIM/Camera", "a.jpg", 2026, 1, Color.RED);
        MainActivity main = Host.launchMain();
        SettingActivity settings = openSettings(main);
        // Row ids are indexed by n - 2, so n = 2 picks ll2Column and n = 5 picks ll5Column.
        int[] rows = {R.id.ll2Column, R.id.ll3Column, R.id.ll4Column, R.id.ll5Column};
        for (int n = 2; n <= 5; n++) {
            ((View) settings.findViewById(R.id.txtGridColumn).getParent()).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(rows[n - 2]).performClick();
            Host.idle();
            assertFalse(dialog.isShowing());
            assertEquals(String.valueOf(n), MyPrefs.getPref(app, "gridColumn"));
            assertEquals(n + " column", text(settings, R.id.txtGridColumn));
        }
        // Going back resumes MainActivity, which is when its grids read the stored column count
        // again.
        ShowImageActivityTest.back(settings, main);
        // Advancing the clock lets the posted layout work apply the new column count.
        Host.advance(100);
        assertEquals(5, ((GridView) main.findViewById(R.id.gvTimeLineAlbum)).getNumColumns());
        assertEquals(5, ((GridView) main.findViewById(R.id.gvAlbumName)).getNumColumns());
    }

    @Test
    public void vibrateSwitchStoresItAndTheKeypadVibratesOnlyWhenOn() {
        // Vibrate starts on so that the first click turns it off.
        MyPrefs.setPref(app, "vibrate", "1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch vibrate = settings.findViewById(R.id.switchVibrate);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        vibrate.performClick();
        assertEquals("0", MyPrefs.getPref(app, "vibrate"));
        // The Change PIN row opens the keypad screen, which Host.follow returns; pressing its rel1
        // key is what may vibrate.
        tap(settings, "Change PIN");
        Host.follow(settings).findViewById(R.id.rel1).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        vibrate.performClick();
        assertEquals("1", MyPrefs.getPref(app, "vibrate"));
        tap(settings, "Change PIN");
        Host.follow(settings).findViewById(R.id.rel1).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        // A keypad press vibrates for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
