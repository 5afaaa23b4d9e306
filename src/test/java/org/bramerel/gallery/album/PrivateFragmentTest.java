/*
 * Robolectric tests of the Private tab. setUp creates three images, opens the main activity and
 * hides each listed item. Hiding writes a renamed copy, deletes the original and adds a database
 * row, after which setUp moves the pager to page 2 and takes the fragment from
 * PrivateFragment.instance. unlock draws the accepted pattern and returns the grid of hidden
 * items. select checks positions and reads the fragment's private action mode by reflection so its
 * menu entries can be triggered. The tests cover a refused pattern, the private viewer, delete
 * after confirm, restore to the public path, select all and the forgot-password link.
 */
package org.bramerel.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowPrivateImageActivity;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.security.ForgotPAssword;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Private tab: unlocking with the pattern, then the grid of hidden items and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PrivateFragmentTest {
    /**
     * Returned by Host.install; used for the database helper and for MediaUtils.deleteMedia.
     */
    private Application app;
    private MainActivity main;
    /**
     * The fragment the pager created for page 2; every view lookup goes through its root.
     */
    private PrivateFragment page;

    @Before
    public void setUp() throws Exception {
        app = Host.install();
        Host.image("DCIM/Camera", "red.jpg", 2026, 1, Color.RED);
        Host.image("DCIM/Camera", "blue.jpg", 2026, 2, Color.BLUE);
        Host.image("Pictures/Trips", "green.png", 2025, 11, Color.GREEN);
        main = Host.launchMain();
        // hidden as the timeline's hide does: a copy under a new name, the original gone, a row in hide
        GalleryDbHelper db = new GalleryDbHelper(app);
        for (CustomMedia media : new ArrayList<>(GalleryData.mediaList)) {
            File in = new File(media.getMediaPath());
            // Each hidden copy goes into the original's folder under the name x followed by the
            // media id.
            File out = new File(in.getParent(), "x" + media.getMediaId());
            // The copy must succeed before the original is deleted, or the row written next would
            // point at no file.
            assertTrue(MediaUtils.copyFile(in.getPath(), out.getPath()));
            MediaUtils.deleteMedia(app, media);
            // The row keeps both paths: the original, used when restoring, and the copy shown in
            // the private grid.
            db.insertHidden(media, out.getPath());
        }
        db.close();
        // The idle lets the Private page's fragment be created before instance is read.
        MainActivity.viewPager.setCurrentItem(2, false);
        Host.idle();
        page = PrivateFragment.instance;
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private GridView unlock() {
        // Draws the pattern that unlocks the tab, then advances 200 ms so the lock's result is
        // applied before the grid is read.
        Host.draw(view(R.id.pattern_lock), "1235789");
        Host.advance(200);
        return (GridView) view(R.id.gvPrivate);
    }

    private ActionMode select(GridView grid, int... positions) throws Exception {
        for (int p : positions) {
            grid.setItemChecked(p, true);
        }
        // actionMode is a private field of PrivateFragment; reading it returns the mode started by
        // checking items, whose menu holds delete, public and select.
        java.lang.reflect.Field field = PrivateFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(page);
    }

    @Test
    public void wrongPatternIsRefusedAndTheRightOneShowsHiddenItems() {
        // A wrong pattern keeps the lock panel shown and replaces the title with its error text.
        Host.draw(view(R.id.pattern_lock), "147");
        Host.advance(200);
        assertEquals("Enter Correct Pattern", ((TextView) view(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.rlPin).getVisibility());

        GridView grid = unlock();
        assertEquals(View.GONE, view(R.id.rlPin).getVisibility());
        // All three items hidden in setUp appear once the right pattern is drawn.
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping position 1 starts ShowPrivateImageActivity with that index under positionKey.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity viewer = Host.follow(main);
        assertTrue(viewer instanceof ShowPrivateImageActivity);
        assertEquals(1, viewer.getIntent().getIntExtra(GalleryData.positionKey, -1));
    }

    @Test
    public void deleteRemovesTheHiddenFilesAfterConfirm() throws Exception {
        GridView grid = unlock();
        File first = new File(GalleryData.privateMedia.get(0).getMediaNewPath());
        File second = new File(GalleryData.privateMedia.get(1).getMediaNewPath());
        // Delete asks for a confirm first, so the hidden file still exists until the dialog's
        // confirm button is clicked.
        select(grid, 0, 1).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertTrue(first.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // Two of the three items leave both the grid and privateMedia, leaving 1.
        assertEquals(1, GalleryData.privateMedia.size());
    }

    @Test
    public void moveToPublicRestoresTheFileUnderItsOldPath() throws Exception {
        GridView grid = unlock();
        // Item 2's new path is the hidden copy, and its media path is the original, which setUp
        // deleted.
        File hidden = new File(GalleryData.privateMedia.get(2).getMediaNewPath());
        File old = new File(GalleryData.privateMedia.get(2).getMediaPath());
        assertFalse(old.exists());
        // Moving to public puts the file back at its old path, removes the hidden copy and drops
        // its row, leaving 2 rows.
        select(grid, 2).getMenu().performIdentifierAction(R.id.menu_public, 0);
        Host.idle();
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        assertTrue(old.exists());
        assertFalse(hidden.exists());
        assertEquals(2, grid.getAdapter().getCount());
        GalleryDbHelper db = new GalleryDbHelper(app);
        assertEquals(2, db.getHiddenMedia().size());
        db.close();
        // After the one-second reload, the restored file is the only item in mediaList.
        Host.advance(1000);
        assertEquals(1, GalleryData.mediaList.size());
        assertEquals(old.getPath(), GalleryData.mediaList.get(0).getMediaPath());
    }

    @Test
    public void selectAllChecksEveryItemThenNone() throws Exception {
        GridView grid = unlock();
        // Checking one item starts the action mode; menu_select then switches between all three
        // checked and none.
        ActionMode mode = select(grid, 1);
        mode.getMenu().performIdentifierAction(R.id.menu_select, 0);
        assertEquals(3, grid.getCheckedItemCount());
        mode.getMenu().performIdentifierAction(R.id.menu_select, 0);
        assertEquals(0, grid.getCheckedItemCount());
    }

    @Test
    public void forgotPasswordOpensFromTheLock() {
        View forgot = view(R.id.btn_forgotpassword);
        Rect shown = new Rect();
        // The forgot link has to be fully on screen: its visible height must equal its full
        // height, so nothing clips it.
        assertTrue(forgot.getGlobalVisibleRect(shown));
        assertEquals(forgot.getHeight(), shown.height());
        forgot.performClick();
        assertEquals(ForgotPAssword.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
