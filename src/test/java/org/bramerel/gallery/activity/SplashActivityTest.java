/*
 * Tests the storage-permission splash screen. setUp denies write access, so building the activity
 * has to ask for it with request code 257. Each test then answers that request by calling
 * onRequestPermissionsResult directly. On a grant, the screen moves on to the main screen after a
 * delay and first-run defaults appear in the preferences; on a denial it shows a toast and stays
 * open.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.utils.MyPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private SplashActivity splash;

    @Before
    public void setUp() {
        app = Host.install();
        // Denying first forces the permission request during creation, which the request-code
        // assertion below relies on.
        shadowOf(app).denyPermissions(STORAGE);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(257, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantOpensTheMainScreenAfterThreeSecondsWithFirstRunDefaults() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(257, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits in real time with Thread.sleep rather than advancing the Robolectric clock. At 2.5
        // s the screen must still be open, and the loop then waits at most 40 × 100 ms = 4 s more
        // for it to finish.
        Thread.sleep(2500);
        assertFalse(splash.isFinishing());
        for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A column count of "3" and a "Descending" sort order are the first-run defaults expected
        // once the grant path has run.
        assertEquals("3", MyPrefs.getPref(app, "gridColumn"));
        assertEquals("Descending", MyPrefs.getPref(app, "sortOrder"));
    }

    @Test
    public void denialShowsAToast() {
        splash.onRequestPermissionsResult(257, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
