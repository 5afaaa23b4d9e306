/*
 * Tests the slideshow screen under Robolectric in two ways. One test reaches it the way a user
 * would: main screen, Album tab, first album tile, then the slide-show menu entry. It checks page
 * timing against the slideTimeDelay preference and that a touch finishes the screen. The other
 * builds both slideshow activity types directly and checks that tearing them down stops further
 * page changes. Time moves only through Host.advance, so each asserted page index follows from the
 * milliseconds passed in.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;

import java.awt.Color;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.MyPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The slideshow started from an album's screen. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void pagesAdvanceEverySlideDelayAndATouchEndsIt() throws Exception {
        Host.install();
        Host.image("DCIM/Camera", "a.jpg", 2026, 3, Color.RED);
        Host.image("DCIM/Camera", "b.jpg", 2026, 2, Color.BLUE);
        Host.image("DCIM/Camera", "c.jpg", 2026, 1, Color.GREEN);
        MainActivity main = Host.launchMain();
        // The delay is stored as the string "3" and read as seconds per page, which the timing
        // asserts below depend on.
        MyPrefs.setPref(main, "slideTimeDelay", "3");
        // Index 1 of the main pager is the Album tab, whose grid holds the tile clicked next.
        MainActivity.viewPager.setCurrentItem(1, false);
        Host.idle();
        GridView grid = main.findViewById(R.id.gvAlbumName);
        // All three images share one folder, so tile 0 is a single album holding three items.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AlbumItemActivity album = (AlbumItemActivity) Host.follow(main);
        shadowOf(album).clickMenuItem(R.id.menu_slide_show);
        SlideShowActivity show = (SlideShowActivity) Host.follow(album);
        ViewPager pager = show.findViewById(R.id.viewpager);
        // Each image in the album becomes a page, and the show starts at the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // A fixed one-second lead-in, then one page per slideTimeDelay seconds.
        Host.advance(1000);
        assertEquals(1, pager.getCurrentItem());
        // Worked timing: after the 1000 ms lead-in, page 1 shows. Another 2900 ms is still short
        // of the 3000 ms delay, so the page stays at 1. The next 100 ms reaches 3000 and moves to
        // page 2.
        Host.advance(2900);
        assertEquals(1, pager.getCurrentItem());
        Host.advance(100);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(show.isFinishing());

        long now = SystemClock.uptimeMillis();
        // A lone touch-down on the pager, with no up event, is enough to finish the screen.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(show.isFinishing());
    }

    /** Rotation or the system closes the screen: neither slideshow steps on afterwards. */
    @Test
    public void aClosedScreenStopsItsSlideshow() {
        Host.install();
        // A one-second delay means any timer that survived teardown would show itself within the
        // three seconds advanced afterwards.
        MyPrefs.setPref(RuntimeEnvironment.getApplication(), "slideTimeDelay", "1");
        // Four entries in each list leave room for several page steps, so a live timer would still
        // have pages to move to.
        for (int i = 0; i < 4; i++) {
            GalleryData.sortedMedia.add(new CustomMedia());
            GalleryData.privateMedia.add(new CustomMediaPrivate());
        }
        for (Class<? extends Activity> type : new Class[]{SlideShowActivity.class, SlideShowPrivateActivity.class}) {
            ActivityController<? extends Activity> show = Robolectric.buildActivity(type, new Intent()
                    .putExtra(GalleryData.positionKey, 0)).setup();
            ViewPager pager = show.get().findViewById(R.id.viewpager);
            // The same one-second lead-in as in the first test moves each show to page 1.
            Host.advance(1000);
            assertEquals(1, pager.getCurrentItem());
            // Pause, stop and destroy stand for rotation or the system closing the screen. With a
            // one-second delay, three more seconds would otherwise have moved the pager past page
            // 1.
            show.pause().stop().destroy();
            Host.advance(3000);
            assertEquals(1, pager.getCurrentItem());
        }
    }
}
