/*
 * Drives the forgot-password flow end to end under Robolectric: the main screen's drawer handler
 * opens the forgot screen, which must show the saved question. A wrong answer is refused, and an
 * answer that differs from the accepted one only in letter case leads to ChangePassword, where one
 * pattern drawn twice is stored. Each screen's successor is the activity it started, taken up
 * through Host.follow.
 */
package org.bramerel.gallery.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password from the drawer: the saved question, its answer in any case, then a new pattern. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPAsswordTest {
    /**
     * Kept so the test can read back the stored pattern under the "passwordpin" key at the end.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before the test, so it always starts from what Host.install sets up.
        app = Host.install();
    }

    @Test
    public void rightAnswerInAnyCaseOpensPatternChangeAndWrongOneIsRefused() {
        MainActivity main = Host.launchMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the selection handler with the forgot-password menu item directly, so the drawer
        // never has to be opened or tapped.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_forgotpassword));
        Activity forgot = Host.follow(main);
        assertTrue(forgot instanceof ForgotPAssword);
        assertEquals("What is your pet name?", ((EditText) forgot.findViewById(R.id.edt_question)).getText().toString());

        EditText answer = forgot.findViewById(R.id.edt_answer);
        answer.setText("Rover");
        forgot.findViewById(R.id.btn_submit).performClick();
        // A refused answer shows this toast, keeps the forgot screen open and starts no activity;
        // a null next started activity proves no intent was sent.
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        assertNull(shadowOf(forgot).getNextStartedActivity());

        // "rEX" mixes upper and lower case on purpose: it is accepted where "Rover" was not, so
        // the check must ignore case.
        answer.setText("rEX");
        forgot.findViewById(R.id.btn_submit).performClick();
        // Finishing here means the forgot screen leaves the back stack once ChangePassword is
        // started.
        assertTrue(forgot.isFinishing());
        Activity change = Host.follow(forgot);
        assertTrue(change instanceof ChangePassword);
        assertEquals("Draw your Pattern", ((TextView) change.findViewById(R.id.txt_title)).getText().toString());
        // The same dots "159" drawn twice confirm the new pattern, so the screen finishes and the
        // digits are stored exactly as drawn.
        Host.draw(change.findViewById(R.id.pattern_lock), "159");
        Host.draw(change.findViewById(R.id.pattern_lock), "159");
        assertTrue(change.isFinishing());
        assertEquals("159", GalleryPrefs.loadString(app, "passwordpin"));
    }
}
