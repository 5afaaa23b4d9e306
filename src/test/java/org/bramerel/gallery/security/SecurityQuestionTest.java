/*
 * Runs the first launch the way a user would: the package's launch intent opens the splash
 * activity, and after one second the security question screen follows. A question is picked, an
 * empty answer is refused and a real one is accepted. A pattern is then drawn, redrawn wrongly and
 * redrawn rightly. The test then checks the stored pattern, the "oneTime" flag, the question and
 * the answer, and that a second launch goes straight to MainActivity. The second test checks that
 * the spinner's first entry counts as no question and that the last pick is the one saved.
 */
package org.bramerel.gallery.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.SplashScreenActivity;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.PrefKeys;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First launch: splash, security question, the pattern drawn twice, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {
    /**
     * Kept for reading stored preferences after the flow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    /**
     * Builds the splash activity from the real launch intent and lets 1000 ms pass before
     * following it. Every call starts a fresh splash, so the screen it returns depends only on
     * what is stored: SecurityQuestion the first time, MainActivity once setup is done.
     */
    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Host.advance(1000);
        return Host.follow(splash);
    }

    /**
     * Selects a spinner position and types an answer.
     */
    private void pick(Activity question, int position, String answer) {
        ((Spinner) question.findViewById(R.id.spinner1)).setSelection(position);
        ((EditText) question.findViewById(R.id.edt_answer)).setText(answer);
        // Spinner selection callbacks arrive through the main looper, so idling here makes them
        // run before the test clicks submit.
        Host.idle();
    }

    @Test
    public void firstLaunchSetsQuestionAndPatternThenLaterLaunchOpensMain() {
        Activity question = launch();
        assertTrue(question instanceof SecurityQuestion);

        // An empty answer is refused even with a real question picked.
        pick(question, 2, "");
        question.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter security answer", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());

        // Position 2 is the question "What is your favorite color?", as the stored question
        // checked below shows.
        pick(question, 2, "Blue");
        question.findViewById(R.id.btn_submit).performClick();
        assertTrue(question.isFinishing());
        Activity change = Host.follow(question);
        assertTrue(change instanceof ChangePassword);
        TextView title = change.findViewById(R.id.txt_title);
        assertEquals("Draw your Pattern", title.getText().toString());

        // The first drawing is kept as the pattern to confirm, and the title changes to ask for it
        // again.
        Host.draw(change.findViewById(R.id.pattern_lock), "1235789");
        assertEquals("Redraw Your Pattern", title.getText().toString());
        // A second drawing that does not match keeps the screen open and stores nothing.
        Host.draw(change.findViewById(R.id.pattern_lock), "12369");
        assertFalse(change.isFinishing());
        assertNull(GalleryPrefs.loadString(app, "passwordpin"));
        // The third drawing is compared with the first, not with the failed one, so matching it
        // finishes setup.
        Host.draw(change.findViewById(R.id.pattern_lock), "1235789");
        assertTrue(change.isFinishing());
        assertTrue(Host.follow(change) instanceof MainActivity);

        assertEquals("1235789", GalleryPrefs.loadString(app, "passwordpin"));
        // The "oneTime" flag equal to "1" marks setup as done, which is what sends the next launch
        // to MainActivity.
        assertEquals("1", MyPrefs.getPref(app, "oneTime"));
        assertEquals("What is your favorite color?", GalleryPrefs.loadString(app, PrefKeys.securityQuestion));
        assertEquals("Blue", GalleryPrefs.loadString(app, PrefKeys.securityAnswer));
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void questionIsTheLastOnePickedAndTheHintCountsAsNone() {
        Activity question = launch();
        pick(question, 0, "Rex");
        question.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter security answer", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the refusal happened before any navigation.
        assertNull(shadowOf(question).getNextStartedActivity());

        // Two picks in a row: the question stored is the one at position 4, picked last, not the
        // earlier one at position 1.
        pick(question, 1, "Rex");
        pick(question, 4, "Rex");
        question.findViewById(R.id.btn_submit).performClick();
        assertEquals("What is your dream job?", GalleryPrefs.loadString(app, PrefKeys.securityQuestion));
    }
}
