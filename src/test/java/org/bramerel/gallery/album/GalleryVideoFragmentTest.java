/*
 * Robolectric tests of the Video screen opened from the drawer. The first test runs one flow on a
 * single activity with one camera image and two movies. The grid lists only the videos, an
 * ascending sort changes which one comes first, and a tap starts the viewer with the tapped
 * position. Move To then puts a checked video into the camera folder and Private hides the other
 * one, with each step checked against the shared GalleryData lists that the Timeline and Album
 * screens read. The second test pauses the AsyncTask executor so that a scroll falls between a
 * deletion's background step and its completion on the main thread.
 */
package org.bramerel.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowImageActivity;
import org.bramerel.gallery.utils.GalleryData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoFragmentTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void drawerVideoShowsTheVideosToSortOpenMoveAndHide() throws Exception {
        // This image gives the camera folder an entry in GalleryData.albums, and the Move To
        // lookup below finds that entry by this file's absolute path.
        File camera = Host.image("DCIM/Camera", "a.jpg", 2026, 1, Color.RED);
        // The months on these videos set the default order: second.mp4, dated later, comes first
        // until the ascending sort.
        File first = Host.video("Movies", "first.mp4", 2026, 1);
        Host.video("Movies", "second.mp4", 2026, 2);
        MainActivity main = Host.launchMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_video, 0);
        Host.idle();
        GridView grid = main.findViewById(R.id.gvVideo);
        // The count is two, not three, because the camera image is left out of the video grid.
        assertEquals(2, grid.getCount());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The video screen offers sorting but not a slideshow, unlike the image screen, where both
        // entries show.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_sort).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_slide_show).isVisible());

        assertEquals("second.mp4", new File(GalleryData.sortedMedia.get(0).getMediaPath()).getName());
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        // Only the order button is clicked here, so the earlier first.mp4 moves to the front.
        sort.findViewById(R.id.rbAscending).performClick();
        sort.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("first.mp4", new File(GalleryData.sortedMedia.get(0).getMediaPath()).getName());

        // After the sort, position 0 is first.mp4, and the viewer receives that index under
        // positionKey.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra(GalleryData.positionKey, -1));

        // Checking position 0 selects first.mp4; llMore is found in the grid's parent, and its
        // popup holds the Move To entry.
        grid.setItemChecked(0, true);
        ((View) grid.getParent()).findViewById(R.id.llMore).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupMoveTo).performClick();
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        // The folder list follows GalleryData.albums, so the camera album's index is found by path
        // and then clicked as that list position.
        for (int i = 0; i < GalleryData.albums.size(); i++) {
            if (GalleryData.albums.get(i).getMediaPath().equals(camera.getAbsolutePath())) {
                albums.performItemClick(null, i, i);
            }
        }
        Host.idle();
        // The move keeps the file name under the camera folder, and only second.mp4 stays in the
        // video grid.
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertTrue(new File(camera.getParentFile(), "first.mp4").exists());
        assertEquals(1, grid.getCount());
        assertEquals("second.mp4", new File(GalleryData.sortedMedia.get(0).getMediaPath()).getName());

        // The moved video is in the Album tab's Camera tile; the hidden one leaves it and Movies.
        Host.advance(1000);
        // A count of 2 can only belong to the camera folder, which now holds a.jpg plus the moved
        // first.mp4.
        assertEquals(2, GalleryData.albums.get(0).getCount());
        // The only item left in the grid is second.mp4, so this hides the last file of the Movies
        // folder.
        grid.setItemChecked(0, true);
        ((View) grid.getParent()).findViewById(R.id.llPrivate).performClick();
        // Two one-second advances give the delayed reload and its background work time to finish
        // before the lists are read.
        Host.advance(1000);
        Host.advance(1000);
        // With Movies emptied only the camera album is left, and the newest month's cover becomes
        // the moved video.
        assertEquals(1, GalleryData.albums.size());
        assertEquals(1, GalleryData.privateMedia.size());
        assertEquals(new File(camera.getParentFile(), "first.mp4").getPath(), GalleryData.sections.get(0).getCover());
    }

    @Test
    public void theGridScrollsToItsEndWhileSelectedVideosAreDeleted() throws Exception {
        // Fifteen videos give the grid room to scroll, and deleting two of them should leave 13.
        for (int i = 0; i < 15; i++) {
            Host.video("Movies", i + ".mp4", 2026, 1);
        }
        MainActivity main = Host.launchMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_video, 0);
        Host.idle();
        GridView grid = main.findViewById(R.id.gvVideo);
        grid.setItemChecked(0, true);
        grid.setItemChecked(1, true);
        // The paused executor holds the delete's background step until runAll, so the step and its
        // completion can be driven separately.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ((View) grid.getParent()).findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        // The deletion's background step is done, its end not yet back on the main thread.
        worker.runAll();
        // The scroll to the end happens while the deletion's completion is still queued for the
        // main thread; Host.idle then lets it run.
        grid.scrollListBy(10000);
        Host.idle();
        // The grid and the shared sortedMedia both drop the two checked videos: 15 - 2 = 13.
        assertEquals(13, grid.getCount());
        assertEquals(13, GalleryData.sortedMedia.size());
    }
}
