/*
 * Robolectric test of the lock pattern change. ChangePassword starts through MainActivity's
 * navigation handler, its title steps from old pattern to new pattern to redraw, and the result is
 * read back from the passwordpin preference. The Private tab then refuses the earlier pattern and
 * opens for the new one.
 */
package org.bramerel.gallery.changepaswd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.album.PrivateFragment;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer, Change Password: the old pattern, then the new one twice; the new one opens the Private tab. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private Application app;

    @Before
    public void setUp() {
        // The Application from Host.install is used to read the stored pattern preference.
        app = Host.install();
    }

    @Test
    public void drawerChangeAsksOldPatternThenNewOneTwice() {
        MainActivity main = Host.launchMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // onNavigationItemSelected is called directly with the menu item, and Host.follow takes
        // the ChangePassword activity it starts.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_changepassword));
        ChangePassword change = (ChangePassword) Host.follow(main);
        TextView title = change.findViewById(R.id.txt_title);
        View lock = change.findViewById(R.id.pattern_lock);
        assertEquals("Draw your old Pattern", title.getText().toString());

        // A wrong old pattern leaves the title unchanged, even after 500 ms.
        Host.draw(lock, "147");
        Host.advance(500);
        assertEquals("Draw your old Pattern", title.getText().toString());
        Host.draw(lock, "1235789");
        assertEquals("Now Change Your Pattern", title.getText().toString());
        // The new pattern is drawn twice; when both drawings match, the activity finishes without
        // starting another one and stores the pattern under passwordpin.
        Host.draw(lock, "3578");
        assertEquals("Redraw Your Pattern", title.getText().toString());
        Host.draw(lock, "3578");
        assertTrue(change.isFinishing());
        assertNull(Host.follow(change));
        assertEquals("3578", GalleryPrefs.loadString(app, "passwordpin"));

        MainActivity.viewPager.setCurrentItem(2, false);
        Host.idle();
        View page = PrivateFragment.instance.getView();
        Host.draw(page.findViewById(R.id.pattern_lock), "1235789");
        Host.advance(200);
        // The earlier pattern is now refused, so the lock panel stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlPin).getVisibility());
        Host.draw(page.findViewById(R.id.pattern_lock), "3578");
        Host.advance(200);
        assertEquals(View.GONE, page.findViewById(R.id.rlPin).getVisibility());
    }
}
