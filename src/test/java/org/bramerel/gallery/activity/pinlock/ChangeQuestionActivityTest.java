package org.bramerel.gallery.activity.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.SettingActivity;
import org.bramerel.gallery.activity.SettingActivityTest;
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
    public void questionPickedAndAnsweredFromSettingsIsStored() {
        SettingActivity settings = SettingActivityTest.openSettings(Host.launchMain());
        SettingActivityTest.tap(settings, "Change security question");
        Activity screen = Host.follow(settings);
        MaterialSpinner spinner = screen.findViewById(R.id.spinner);
        assertEquals(GalleryFactory.getSecurityQuestions(), spinner.getItems());

        long t = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ListView list = spinner.getListView();
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Host.idle();
        String question = spinner.getText().toString();
        assertEquals(GalleryFactory.getSecurityQuestions().get(spinner.getSelectedIndex()), question);
        assertFalse(GalleryFactory.getSecurityQuestions().get(0).equals(question));

        ((EditText) screen.findViewById(R.id.editText)).setText("Paris");
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(question, MyPrefs.getPref(app, "securityQue"));
        assertEquals("Paris", MyPrefs.getPref(app, "securityAns"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyAnswerIsRefused() {
        Activity screen = Robolectric.buildActivity(ChangeQuestionActivity.class).setup().get();
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertEquals("0", MyPrefs.getPref(app, "securityAns"));
        assertFalse(screen.isFinishing());
    }
}
