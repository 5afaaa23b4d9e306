/*
 * Robolectric tests of the Image screen opened from the drawer, with each test creating its own
 * files through Host and then driving MainActivity. openImages and drawer set the main and grid
 * fields. The helpers check, name and sort then work on GalleryData.sortedMedia, the list the grid
 * shows, by reading from it or clicking against it. otherScreens folds the Timeline's sections and
 * the Album tab's albums into one string, so one assertion shows whether a move, hide or delete
 * reached every screen. The tests cover sorting, slideshow and viewer launches, going back to the
 * timeline, copying into a new album, deleting and an empty library.
 */
package org.bramerel.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowImageActivity;
import org.bramerel.gallery.activity.SlideShowActivity;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.model.Section;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageGridFragmentTest {
    /**
     * Set by openImages; drawer and sort use it to reach the navigation drawer and the toolbar
     * menu.
     */
    private MainActivity main;
    /**
     * Reassigned on every drawer call, so it points at the grid of the screen most recently
     * opened.
     */
    private GridView grid;

    @Before
    public void setUp() {
        Host.install();
    }

    private void openImages() {
        main = Host.launchMain();
        drawer(R.id.nav_image);
    }

    /**
     * Opens a screen by its drawer menu id and idles the main looper before looking up gvImage,
     * which findViewById returns only while the Image screen is shown.
     */
    private void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.idle();
        grid = main.findViewById(R.id.gvImage);
    }

    /**
     * Checks grid items by matching file paths against sortedMedia, so callers need not know the
     * current order; a file missing from the list checks nothing.
     */
    private void check(File... files) {
        for (File file : files) {
            for (int i = 0; i < GalleryData.sortedMedia.size(); i++) {
                if (GalleryData.sortedMedia.get(i).getMediaPath().equals(file.getPath())) {
                    grid.setItemChecked(i, true);
                }
            }
        }
    }

    /** The items in the Timeline's months (each month's cover on disk) and the Album tab's tiles. */
    private static String otherScreens() {
        int items = 0;
        // Every month's cover has to exist on disk, so a moved or hidden cover that is still
        // referenced fails this assertion.
        for (Section month : GalleryData.sections) {
            assertTrue(new File(month.getCover()).exists());
            items += month.getItemCount();
        }
        // The string begins with the total item count of all months; an empty timeline gives "0 in
        // months;" with nothing after it.
        StringBuilder shown = new StringBuilder(items + " in months;");
        for (Album album : GalleryData.albums) {
            shown.append(' ').append(album.getMediaBucketName()).append(' ').append(album.getCount());
        }
        return shown.toString();
    }

    /**
     * Returns the file name at a position of sortedMedia, which follows the grid's current order.
     */
    private String name(int position) {
        return new File(GalleryData.sortedMedia.get(position).getMediaPath()).getName();
    }

    /**
     * Opens the sort dialog from the toolbar, picks a type and an order, and confirms; the idle
     * lets the re-sort reach the grid before the caller reads name.
     */
    private void sort(int type, int order) {
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(type).performClick();
        dialog.findViewById(order).performClick();
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
    }

    @Test
    public void drawerImageShowsTheImagesToSortSlideAndOpenThenBackToTimeline() throws Exception {
        // By default a.jpg comes first, while descending title order puts b.jpg first, so the sort
        // has a visible effect.
        Host.image("DCIM/Camera", "b.jpg", 2026, 1, Color.RED);
        Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.BLUE);
        // The video is left out of the image grid, which therefore counts 2.
        Host.video("Movies", "clip.mp4", 2026, 3);
        openImages();
        assertEquals(2, grid.getCount());
        assertEquals("Image", ((TextView) main.findViewById(R.id.txtToolbarTitle)).getText().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_sort).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_slide_show).isVisible());
        // The view pager stays hidden while the Image screen is shown and becomes visible again
        // after back.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());

        assertEquals("a.jpg", name(0));
        sort(R.id.rbTitle, R.id.rbDescending);
        assertEquals("b.jpg", name(0));

        shadowOf(main).clickMenuItem(R.id.menu_slide_show);
        assertEquals(SlideShowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping position 1 sends that index to the viewer as positionKey.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(GalleryData.positionKey, -1));

        // Back closes the Image screen rather than the activity: gvImage is gone, the pager
        // returns and the sort entry hides.
        main.onBackPressed();
        Host.idle();
        assertNull(main.findViewById(R.id.gvImage));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_sort).isVisible());
        assertFalse(main.isFinishing());
    }

    @Test
    public void selectedImagesAreCopiedToANewAlbumAndDeleted() throws Exception {
        File b = Host.image("DCIM/Camera", "b.jpg", 2026, 1, Color.RED);
        File a = Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.BLUE);
        openImages();
        // Position 0 is a.jpg, the first in the default order, which is why Kept/a.jpg is expected
        // below.
        grid.setItemChecked(0, true);
        ((View) grid.getParent()).findViewById(R.id.llMore).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupCopyTo).performClick();
        // Create New opens a second dialog for the album name, and Kept is created as a folder
        // under the gallery directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.txtNewAlbum)).setText("Kept");
        create.findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        assertEquals("Copy successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(MediaUtils.getGalleryDirectory(), "Kept/a.jpg").exists());

        grid.setItemChecked(0, true);
        // Both positions are checked, and the empty grid after the confirm shows that a.jpg and
        // b.jpg both left it.
        grid.setItemChecked(1, true);
        ((View) grid.getParent()).findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        assertFalse(a.exists() || b.exists());
        assertEquals(0, grid.getCount());
    }

    @Test
    public void movedHiddenAndDeletedImagesLeaveTheGridAndEveryOtherScreen() throws Exception {
        // a and b share the Camera folder and month, c is in Trips a month earlier and d in Home
        // the year before: four items in three months and three albums.
        File a = Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.RED);
        File b = Host.image("DCIM/Camera", "b.jpg", 2026, 2, Color.BLUE);
        File c = Host.image("Pictures/Trips", "c.jpg", 2026, 1, Color.GREEN);
        File d = Host.image("Pictures/Home", "d.jpg", 2025, 11, Color.ORANGE);
        openImages();
        assertEquals("4 in months; Camera 2 Home 1 Trips 1", otherScreens());

        check(a, b);
        ((View) grid.getParent()).findViewById(R.id.llMore).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupMoveTo).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 2, 2);
        Host.idle();
        // The moved images leave this grid until it is reopened, so c.jpg and d.jpg remain, with c
        // first as the newer of the two.
        assertEquals(2, grid.getCount());
        assertEquals(c.getPath(), GalleryData.sortedMedia.get(0).getMediaPath());
        Host.advance(1000);
        assertEquals("4 in months; Home 1 Trips 3", otherScreens());

        // Switching to Video and back reloads the Image screen, which then lists the moved copies
        // in Trips and counts 4 again.
        drawer(R.id.nav_video);
        drawer(R.id.nav_image);
        assertEquals(4, grid.getCount());
        check(d);
        ((View) grid.getParent()).findViewById(R.id.llPrivate).performClick();
        Host.idle();
        Host.advance(1000);
        assertEquals("3 in months; Trips 3", otherScreens());
        assertEquals(1, GalleryData.privateMedia.size());

        // The last images go: the media provider then lists nothing.
        drawer(R.id.nav_video);
        drawer(R.id.nav_image);
        // The moved images now sit in c's folder under their old names, so they are checked by
        // those paths.
        check(new File(c.getParentFile(), "a.jpg"), new File(c.getParentFile(), "b.jpg"), c);
        ((View) grid.getParent()).findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        Host.advance(1000);
        // Once every image is deleted, no month is left and no album entry follows the count.
        assertEquals("0 in months;", otherScreens());
        drawer(R.id.nav_video);
        drawer(R.id.nav_image);
        assertEquals(0, grid.getCount());
    }

    @Test
    public void sortWithNoImagesKeepsTheEmptyScreen() {
        openImages();
        // Opening the screen with no images shows the "No Image" toast; sorting afterwards leaves
        // the count at 0 without failing.
        assertEquals("No Image", ShadowToast.getTextOfLatestToast());
        sort(R.id.rbTitle, R.id.rbAscending);
        assertEquals(0, grid.getCount());
    }
}
