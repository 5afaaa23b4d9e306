/*
 * Tests the security-question screen. One test reaches it from Settings, picks a question from the
 * spinner, answers it, and checks the "securityQue" and "securityAns" preferences. It then opens
 * forgot-password from the main screen's navigation drawer and checks that the stored question is
 * shown and that the right answer leads to ChangePassword. The other test checks that an empty
 * answer is refused with a toast, nothing is stored and the screen stays open.
 */
package org.bramerel.gallery.activity.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.SettingActivity;
import org.bramerel.gallery.activity.SettingActivityTest;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.utils.GalleryFactory;
import org.bramerel.gallery.utils.MyPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeQuestionActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    @Test
    public void questionPickedAndAnsweredFromSettingsIsStoredAndAskedByForgotPassword() {
        MainActivity main = Host.launchMain();
        SettingActivity settings = SettingActivityTest.openSettings(main);
        SettingActivityTest.tap(settings, "Change security question");
        Activity screen = Host.follow(settings);
        MaterialSpinner spinner = screen.findViewById(R.id.spinner);
        // The spinner offers exactly GalleryFactory's question list, so indexes below can be read
        // against that list.
        assertEquals(GalleryFactory.getSecurityQuestions(), spinner.getItems());

        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later make a tap, which opens the spinner's dropdown list
        // used next.
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ListView list = spinner.getListView();
        // Position 2 is clicked. The check below reads the question through getSelectedIndex
        // instead of assuming position 2 is question 2, and also requires it to differ from the
        // first question.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Host.idle();
        String question = spinner.getText().toString();
        assertEquals(GalleryFactory.getSecurityQuestions().get(spinner.getSelectedIndex()), question);
        assertFalse(GalleryFactory.getSecurityQuestions().get(0).equals(question));

        ((EditText) screen.findViewById(R.id.editText)).setText("Paris");
        // Done stores both the chosen question and the typed answer, then finishes the screen.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(question, MyPrefs.getPref(app, "securityQue"));
        assertEquals("Paris", MyPrefs.getPref(app, "securityAns"));
        assertTrue(screen.isFinishing());

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer's handler directly with the forgot-password menu item instead of
        // opening the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_forgotpassword));
        Activity forgot = Host.follow(main);
        assertEquals(question, ((EditText) forgot.findViewById(R.id.edt_question)).getText().toString());
        ((EditText) forgot.findViewById(R.id.edt_answer)).setText("Paris");
        // The matching answer "Paris" makes the forgot-password screen start ChangePassword.
        forgot.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.follow(forgot) instanceof ChangePassword);
    }

    @Test
    public void emptyAnswerIsRefused() {
        Activity screen = Robolectric.buildActivity(ChangeQuestionActivity.class).setup().get();
        // Taps Done with the answer field left empty.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertEquals("0", MyPrefs.getPref(app, "securityAns"));
        assertFalse(screen.isFinishing());
    }
}
