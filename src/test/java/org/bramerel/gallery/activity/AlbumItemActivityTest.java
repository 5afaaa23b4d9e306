/*
 * Each test writes a.jpg (February 2026), clip.mp4 (March 2026) and b.png (January 2026) into
 * DCIM/Camera, and c.png into Pictures/Trips. It then launches the main screen and switches to
 * page 1, where the album grid is shown. Helpers open an album tile, press back so the main screen
 * resumes, run contextual action-mode items, and read GalleryData.sortedMedia as a string of file
 * names. Positions checked in the grids follow the default newest-first order: clip.mp4, a.jpg,
 * b.png.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** An album's own screen, opened from the Album tab: its items, sort, slideshow and selection. */
@RunWith(RobolectricTestRunner.class)
public class AlbumItemActivityTest {
    private MainActivity main;
    /**
     * Kept so the tests can check on disk whether each file still exists after copy, move, hide
     * and delete.
     */
    private File a, clip, b, c;

    @Before
    public void setUp() throws Exception {
        Host.install();
        a = Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.RED);
        clip = Host.video("DCIM/Camera", "clip.mp4", 2026, 3);
        b = Host.image("DCIM/Camera", "b.png", 2026, 1, Color.BLUE);
        c = Host.image("Pictures/Trips", "c.png", 2025, 11, Color.GREEN);
        main = Host.launchMain();
        // The album grid gvAlbumName that open() clicks lives on page 1.
        MainActivity.viewPager.setCurrentItem(1, false);
        Host.idle();
    }

    private AlbumItemActivity open(int tile) {
        GridView grid = main.findViewById(R.id.gvAlbumName);
        // The tile index is passed as both position and id; the album screen this starts is then
        // built by Host.follow.
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        return (AlbumItemActivity) Host.follow(main);
    }

    /** Back from the album screen to the main screen, which resumes. */
    private void back(AlbumItemActivity album) {
        album.onBackPressed();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Back only finishes the album screen, so the main screen is paused and resumed by hand to
        // run its resume path before its grid is read.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Host.idle();
    }

    private static void act(GridView items, int id) {
        // Reads AbsListView's private mChoiceActionMode, the mode that checking the first item
        // starts, and invokes a menu item through it as a tap would.
        ActionMode mode = ReflectionHelpers.getField(items, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    private static String order() {
        StringBuilder names = new StringBuilder();
        for (CustomMedia media : GalleryData.sortedMedia) {
            names.append(new File(media.getMediaPath()).getName()).append(' ');
        }
        // Names are space-joined, so the trim removes the trailing space; an empty list gives "".
        return names.toString().trim();
    }

    private static void click(Window window, int id) {
        window.findViewById(id).performClick();
        Host.idle();
    }

    private static Window dialog() {
        // Each step opens a new dialog, so the latest one is always the one under test.
        return ShadowDialog.getLatestDialog().getWindow();
    }

    @Test
    public void itemsSortAndSlideshow() {
        AlbumItemActivity album = open(0);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals(3, ((GridView) album.findViewById(R.id.gvAlbumItem)).getCount());
        // Newest first by date: clip.mp4 (March), a.jpg (February), b.png (January).
        assertEquals("clip.mp4 a.jpg b.png", order());

        // The dialog opens on the stored choice (time, newest first); title ascending reorders.
        shadowOf(album).clickMenuItem(R.id.menu_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup type = dialog.findViewById(R.id.rgSortType);
        RadioGroup order = dialog.findViewById(R.id.rgSortOrder);
        assertEquals(R.id.rbTime, type.getCheckedRadioButtonId());
        assertEquals(R.id.rbDescending, order.getCheckedRadioButtonId());
        type.check(R.id.rbTitle);
        order.check(R.id.rbAscending);
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("a.jpg b.png clip.mp4", order());

        shadowOf(album).clickMenuItem(R.id.menu_slide_show);
        Intent show = shadowOf(album).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        // The slideshow is asked to start at the first item of the current order.
        assertEquals(0, show.getIntExtra(GalleryData.positionKey, -1));
    }

    @Test
    public void favouritesMakeTheFavoriteAlbumFirstWhereTheyCanBeUnfavourited() {
        AlbumItemActivity album = open(0);
        GridView items = album.findViewById(R.id.gvAlbumItem);
        // Positions 0 and 2 are clip.mp4 and b.png in the newest-first order.
        items.setItemChecked(0, true);
        items.setItemChecked(2, true);
        click(album.getWindow(), R.id.llFavorite);
        back(album);

        GridView grid = main.findViewById(R.id.gvAlbumName);
        String tiles = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile contributes its name and count text run together, so three tiles read as
            // in the assertion.
            tiles += ((TextView) grid.getChildAt(i).findViewById(R.id.txtAlbum)).getText() + "" + ((TextView) grid.getChildAt(i).findViewById(R.id.txtCount)).getText();
        }
        assertEquals("Favorite(2)Camera(3)Trips(1)", tiles);

        // Tile 0 is now the Favorite album holding the two marked items.
        AlbumItemActivity favorite = open(0);
        items = favorite.findViewById(R.id.gvAlbumItem);
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.llUnFavorite).getVisibility());
        assertEquals(View.GONE, favorite.findViewById(R.id.llFavorite).getVisibility());
        assertEquals(2, items.getCount());
        items.setItemChecked(0, true);
        click(favorite.getWindow(), R.id.llUnFavorite);
        // Unfavouriting removes the item from this album's grid at once and leaves one favourite
        // in the database.
        assertEquals(1, items.getCount());
        assertEquals(1, new GalleryDbHelper(main).getFavorites().size());
    }

    @Test
    public void selectedItemsAreSharedCopiedMovedHiddenAndDeleted() {
        AlbumItemActivity album = open(0);
        GridView items = album.findViewById(R.id.gvAlbumItem);
        items.setItemChecked(0, true);
        // Checking one item started the action mode; menu_select then checks all three.
        act(items, R.id.menu_select);
        assertEquals(3, items.getCheckedItemCount());
        act(items, R.id.menu_share);
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Position 1 is a.jpg; list child 1 in the folder dialog is the folder that holds c.png.
        items.setItemChecked(1, true);
        act(items, R.id.menu_copy);
        ListView folders = dialog().findViewById(R.id.listViewFolder);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        Host.idle();
        // A copy keeps the source, so a.jpg must exist in both folders.
        assertTrue(a.exists() && new File(c.getParentFile(), "a.jpg").exists());

        items.setItemChecked(1, true);
        act(items, R.id.menu_move);
        // An empty name is refused with an error on the field; "Moved" is then accepted.
        click(dialog(), R.id.txtDialogCreateNew);
        Window create = dialog();
        TextView name = create.findViewById(R.id.txtNewAlbum);
        click(create, R.id.txtDialogConfirm);
        assertNotNull(name.getError());
        name.setText("Moved");
        click(create, R.id.txtDialogConfirm);
        assertFalse(a.exists());
        assertTrue(new File(c.getParentFile().getParentFile(), "Gallery/Moved/a.jpg").exists());
        // Only the moved a.jpg leaves the album; the copy is in another folder.
        assertEquals("clip.mp4 b.png", order());

        // Position 0 is clip.mp4; hiding takes it out of its folder and records one hidden item.
        items.setItemChecked(0, true);
        act(items, R.id.menu_hide);
        assertFalse(clip.exists());
        assertEquals(1, new GalleryDbHelper(main).getHiddenMedia().size());

        items.setItemChecked(0, true);
        act(items, R.id.action_delete);
        // Delete waits for the confirm dialog, so b.png survives until the confirm is clicked.
        assertTrue(b.exists());
        click(dialog(), R.id.txtDialogConfirm);
        assertFalse(b.exists());
        // The emptied album closes its screen.
        assertTrue(album.isFinishing());
    }
}
