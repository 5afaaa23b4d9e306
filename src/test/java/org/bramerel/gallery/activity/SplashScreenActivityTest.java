/*
 * Tests where the launcher's entry screen routes. routeFromLauncher builds SplashScreenActivity
 * from the package's launch intent, advances the clock one second and returns the class name of
 * the next activity started. A fresh install goes to the security-question screen, and after
 * Host.setUpDone it goes to the main screen.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.security.SecurityQuestion;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    private String routeFromLauncher() {
        // The intent comes from the package manager, so the test follows whatever the manifest
        // declares as the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = (SplashScreenActivity) Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // One second of clock time must be enough for the next screen to start. Otherwise
        // getNextStartedActivity returns null and the chain that follows throws.
        Host.advance(1000);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallRoutesToSecurityQuestion() {
        assertEquals(SecurityQuestion.class.getName(), routeFromLauncher());
    }

    @Test
    public void completedSetupRoutesToMainScreen() {
        // This is the same pattern string the Album tab tests draw to unlock the Private tab.
        Host.setUpDone("1235789");
        assertEquals(MainActivity.class.getName(), routeFromLauncher());
    }
}
