/*
 * Tests the Album tab of the main screen against six media files in three folders. setUp creates
 * the files through Host, launches the main screen, switches its pager to index 1 and keeps the
 * album grid. Helpers read a tile's name and count, open a tile's popup menu and tap an entry,
 * render the Timeline's sections as month-and-count text, and unlock the Private tab by drawing
 * the pattern. The tests cover the tiles, the detail and rename dialogs, delete, and
 * add-to-private. They also check how the Timeline, the Favorite tile and the Private tab follow
 * those changes through the shared GalleryData lists.
 */
package org.bramerel.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.AlbumItemActivity;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.model.Section;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Album tab: a tile per folder, its menu (private, delete, detail, rename), and opening one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    private MainActivity main;
    private GridView grid;
    private File a, c, d;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // Camera gets three items (two images and a video), Trips two and Family one. The months
        // chosen here feed the Timeline checks in the delete test.
        a = Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.RED);
        Host.video("DCIM/Camera", "clip.mp4", 2026, 2);
        Host.image("DCIM/Camera", "b.jpg", 2026, 1, Color.BLUE);
        c = Host.image("Pictures/Trips", "c.png", 2025, 11, Color.GREEN);
        d = Host.image("Pictures/Trips", "d.jpg", 2025, 11, Color.ORANGE);
        Host.image("Pictures/Family", "e.jpg", 2024, 5, Color.GRAY);
        main = Host.launchMain();
        MainActivity.viewPager.setCurrentItem(1, false);
        Host.idle();
        grid = main.findViewById(R.id.gvAlbumName);
    }

    private String tile(int i) {
        View v = grid.getChildAt(i);
        // Gives text such as "Camera (3)", since the count view's text already carries the
        // parentheses.
        return ((TextView) v.findViewById(R.id.txtAlbum)).getText() + " " + ((TextView) v.findViewById(R.id.txtCount)).getText();
    }

    /** Opens the tile's menu and taps the named entry. */
    private void menu(int tile, String entry) {
        // imgMore is the tile's button that opens the popup menu read below.
        grid.getChildAt(tile).findViewById(R.id.imgMore).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text matches is clicked. If no row matches, nothing is clicked.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(entry)) {
                rows.getChildAt(i).performClick();
            }
        }
        // Tapping an entry must also dismiss the popup.
        assertFalse(popup.isShowing());
        Host.idle();
    }

    /** The Timeline's months with their counts. */
    private static String months() {
        StringBuilder s = new StringBuilder();
        for (Section month : GalleryData.sections) {
            // Each section renders as, for example, "February 2026 (2) ", and the trailing space
            // is trimmed once at the end.
            s.append(month.getTimestamp()).append(" (").append(month.getItemCount()).append(") ");
        }
        return s.toString().trim();
    }

    /** Unlocks the Private tab with the pattern and comes back to the Album tab. */
    private GridView unlockPrivate() {
        // The Private tab is pager index 2.
        MainActivity.viewPager.setCurrentItem(2, false);
        Host.idle();
        // Draws the pattern on the lock view, and the 200 ms advance gives the unlock time to take
        // effect before switching back to the Album tab.
        Host.draw(PrivateFragment.instance.getView().findViewById(R.id.pattern_lock), "1235789");
        Host.advance(200);
        MainActivity.viewPager.setCurrentItem(1, false);
        Host.idle();
        // The Private tab's grid stays reachable after switching back, so callers can read its
        // count later.
        return PrivateFragment.instance.getView().findViewById(R.id.gvPrivate);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesCountEachFolderAndOpenTheAlbum() {
        // Tiles are ordered by name: Camera, Family, Trips. Camera's count of 3 includes the
        // video.
        assertEquals(3, grid.getChildCount());
        assertEquals("Camera (3) Family (1) Trips (2)", tile(0) + " " + tile(1) + " " + tile(2));

        // Clicking tile 2 opens Trips. albums.get(2) is the same Trips entry, so its bucket id
        // must match the one passed in the intent.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Trips", open.getStringExtra(GalleryData.albumNameKey));
        assertEquals(GalleryData.albums.get(2).getMediaBucketId(), open.getStringExtra(GalleryData.bucketIdKey));
    }

    @Test
    public void detailShowsNameSizeCountAndPath() {
        menu(2, "Detail");
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Trips", text(detail, R.id.txtTitle));
        // The size is the combined length of the two Trips files, in MediaUtils.formatFileSize's
        // format.
        assertEquals(MediaUtils.formatFileSize(c.length() + d.length()), text(detail, R.id.txtSize));
        assertEquals("2", text(detail, R.id.txtCount));
        // The path shown is the folder itself, the parent of c.png.
        assertEquals(c.getParent(), text(detail, R.id.txtPath));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndRenamesTheFolder() throws Exception {
        menu(2, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.txtRename);
        assertEquals("Trips", name.getText().toString());

        // An empty name sets an error on the field, and an existing album name gives a toast. In
        // both cases the dialog stays open and no file moves.
        name.setText("");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        assertNotNull(name.getError());
        name.setText("Family");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing() && c.exists());

        name.setText("Beach");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // After a valid name the dialog closes and the Trips folder is gone, with both files now
        // in a sibling "Beach" folder.
        assertFalse(rename.isShowing() || c.getParentFile().exists());
        File beach = new File(c.getParentFile().getParentFile(), "Beach");
        assertTrue(new File(beach, "c.png").exists() && new File(beach, "d.jpg").exists());
        // The rename's media scan ends with a broadcast, on which the tiles are reloaded.
        for (int i = 0; i < 100 && !tile(0).startsWith("Beach"); i++) {
            Thread.sleep(20);
            Host.advance(100);
        }
        // "Beach" sorts before Camera, so it becomes tile 0.
        assertEquals("Beach (2)", tile(0));
    }

    @Test
    public void deleteAfterTheConfirmAndAddToPrivate() {
        // Marks both Trips files as favorites in the database. After the reload and the unlock,
        // the Favorite tile comes first, pushing Trips to index 3.
        GalleryDbHelper db = new GalleryDbHelper(main);
        for (CustomMedia media : GalleryData.mediaList) {
            if (media.getMediaPath().startsWith(c.getParent())) {
                db.insertFavorite(media);
            }
        }
        AlbumFragment.instance.reloadAlbums();
        GridView hidden = unlockPrivate();
        assertEquals("Favorite (2)", tile(0));

        menu(3, "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation counts the folder's two files, and nothing is deleted until it is
        // confirmed.
        assertEquals("Are you sure to delete 2 files?", text(confirm, R.id.txtWarning));
        assertTrue(c.exists());
        confirm.findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
        assertFalse(c.exists() || d.exists());
        // One second of clock time lets the other tabs reload before they are checked.
        Host.advance(1000);
        // The other tabs follow: the Timeline loses the folder's month, the Favorite tile its files.
        assertEquals("February 2026 (2) January 2026 (1) May 2024 (1)", months());
        // November 2025 held only Trips files, so it drops out of the Timeline. The emptied
        // Favorite tile is no longer shown, leaving just two tiles.
        assertEquals(2, grid.getChildCount());
        assertEquals("Camera (3) Family (1)", tile(0) + " " + tile(1));

        // Adding Camera to private moves its files away, so a.jpg no longer exists at its old path
        // and Family becomes the only tile.
        menu(0, "Add to private");
        assertEquals("Added to private", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertEquals("Family (1)", tile(0));
        // Three hidden entries are expected: Camera's two images and its video.
        assertEquals(3, new GalleryDbHelper(main).getHiddenMedia().size());
        Host.advance(1000);
        // Only Family's May 2024 remains on the Timeline, and the Private tab's grid now shows the
        // three hidden items.
        assertEquals("May 2024 (1)", months());
        assertEquals(3, hidden.getCount());
    }

    @Test
    public void renameCarriesTheFolderHiddenItemsOver() throws Exception {
        // Opens Trips and hides its first item through the grid's multi-choice action mode. The
        // mode is read by reflection from AbsListView's private mChoiceActionMode field.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AlbumItemActivity album = (AlbumItemActivity) Host.follow(main);
        GridView items = album.findViewById(R.id.gvAlbumItem);
        items.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(items, "mChoiceActionMode")).getMenu().performIdentifierAction(R.id.menu_hide, 0);
        Host.idle();
        Host.advance(1000);
        // Back returns to the main screen, where the Private tab now holds the one hidden item.
        album.onBackPressed();
        GridView hidden = unlockPrivate();
        assertEquals(1, hidden.getCount());

        // Renames the folder that held the hidden item.
        menu(2, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.txtRename)).setText("Beach");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // A short real sleep plus a clock advance let the rename and the reloads it triggers
        // finish.
        Thread.sleep(100);
        Host.advance(1000);
        // The Private tab keeps the item, now in the renamed folder; the Timeline's covers are there.
        File beach = new File(c.getParentFile().getParentFile(), "Beach");
        assertEquals(1, hidden.getCount());
        CustomMediaPrivate item = GalleryData.privateMedia.get(0);
        // The hidden item's recorded original path now points into Beach, and the file at its new
        // path still exists.
        assertEquals(beach.getPath(), new File(item.getMediaPath()).getParent());
        assertTrue(new File(item.getMediaNewPath()).exists());
        // Sections run newest first (February 2026, January 2026, November 2025, May 2024), so
        // index 2 is November 2025. Its cover must point at a file that exists after the move.
        assertTrue(new File(GalleryData.sections.get(2).getCover()).exists());
    }
}
