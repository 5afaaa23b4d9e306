/*
 * Robolectric tests of the timeline on the main activity's first page. setUp creates three images
 * and a video across February 2026, January 2026 and November 2025 in two folders, launches
 * MainActivity and keeps the month grid and the open month's item grid. openMonth taps a month
 * tile and select checks item positions. act reaches the item grid's own choice action mode by
 * reflection to tap its entries, and title reads the toolbar title with " <" added while the up
 * arrow shows. Each step idles the main looper so posted results land before the assertions. The
 * tests cover opening and closing months, a list refill from the Album tab, drawer switching,
 * delete, copy, move, share, select all, favourite and hide.
 */
package org.bramerel.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowImageActivity;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Timeline tab: months, an open month, and what a selection of its items can do. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {
    private MainActivity main;
    /**
     * months holds one tile per month, newest first; items shows the open month's media from
     * GalleryData.sortedMedia.
     */
    private GridView months, items;
    /**
     * a and clip share February, b is alone in January, and c and d fill November in the Trips
     * folder.
     */
    private File a, clip, b, c, d;

    @Before
    public void setUp() throws Exception {
        Host.install();
        a = Host.image("DCIM/Camera", "a.jpg", 2026, 2, Color.RED);
        clip = Host.video("DCIM/Camera", "clip.mp4", 2026, 2);
        b = Host.image("DCIM/Camera", "b.jpg", 2026, 1, Color.BLUE);
        c = Host.image("Pictures/Trips", "c.png", 2025, 11, Color.GREEN);
        d = Host.image("Pictures/Trips", "d.jpg", 2025, 11, Color.ORANGE);
        main = Host.launchMain();
        months = main.findViewById(R.id.gvTimeLineAlbum);
        items = main.findViewById(R.id.gvTimeLineItem);
    }

    private void openMonth(int position) {
        // The tile view at that position is passed so the click acts like a tap on that child; the
        // idle lets the month open.
        months.performItemClick(months.getChildAt(position), position, position);
        Host.idle();
    }

    private void select(int... positions) {
        for (int p : positions) {
            items.setItemChecked(p, true);
        }
    }

    /** Taps an entry of the selection's action bar menu. */
    private void act(int id) {
        // mChoiceActionMode is the list view's field holding the action mode started by the first
        // check, so this reaches the menu the selection bar shows.
        ActionMode mode = ReflectionHelpers.getField(items, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** Lets the app's one-second delayed reloads run with their background work. */
    private void settle() {
        Host.advance(1000);
        Host.advance(1000);
    }

    /**
     * Clicks a view in a dialog or activity window and idles, so work the click posts to the main
     * thread is done before returning.
     */
    private static void click(Window window, int id) {
        window.findViewById(id).performClick();
        Host.idle();
    }

    private void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    private String title() {
        // DISPLAY_HOME_AS_UP is one bit of the display options; " <" marks an open month, so
        // "November 2025 <" means November is open with the up arrow shown.
        boolean up = (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        return ((TextView) main.findViewById(R.id.txtToolbarTitle)).getText() + (up ? " <" : "");
    }

    @Test
    public void monthsOpenWithTitleAndItemsAndBackClosesThem() {
        // The counts in parentheses: February holds a.jpg and clip.mp4, January holds b.jpg, and
        // November holds c.png and d.jpg.
        String[] expected = {"February 2026 (2)", "January 2026 (1)", "November 2025 (2)"};
        assertEquals(3, months.getChildCount());
        for (int i = 0; i < 3; i++) {
            View tile = months.getChildAt(i);
            assertEquals(expected[i], ((TextView) tile.findViewById(R.id.txtAlbum)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.txtCount)).getText());
        }
        // b.jpg, January's only item, is its cover.
        assertEquals(b.getPath(), GalleryData.sections.get(1).getCover());

        openMonth(2);
        assertEquals("November 2025 <", title());
        // llAlbum is the panel holding the open month's grid; it is visible now and hidden after
        // back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llAlbum).getVisibility());
        assertEquals(2, items.getCount());

        // A null view is enough here: position 1 of November goes to the viewer, and sortedMedia
        // at 1 lies in the Trips folder.
        items.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(GalleryData.positionKey, -1));
        assertEquals(c.getParent(), new File(GalleryData.sortedMedia.get(1).getMediaPath()).getParent());

        // Back closes the open month without finishing the activity, and the title returns to
        // "Gallery" without the arrow.
        main.onBackPressed();
        Host.idle();
        assertEquals(View.GONE, main.findViewById(R.id.llAlbum).getVisibility());
        assertEquals("Gallery", title());
        assertFalse(main.isFinishing());
    }

    @Test
    public void anOpenMonthKeepsItsItemsAfterAnotherScreenRefilledTheList() {
        // November is opened first; the Album tab's first album then opens in its own activity,
        // which refills sortedMedia with that album's three items.
        openMonth(2);
        MainActivity.viewPager.setCurrentItem(1, false);
        Host.idle();
        GridView albums = main.findViewById(R.id.gvAlbumName);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Activity album = Host.follow(main);
        assertEquals(3, GalleryData.sortedMedia.size());
        album.onBackPressed();
        // Pausing and resuming the main activity, as on a return, must not replace the open
        // month's items with the album's list.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        MainActivity.viewPager.setCurrentItem(0, false);
        Host.idle();
        assertEquals("November 2025 <", title());
        assertEquals(2, items.getCount());
        assertEquals(c.getParent(), new File(GalleryData.sortedMedia.get(1).getMediaPath()).getParent());

        main.onBackPressed();
        Host.idle();
        // Back on the month grid, November still counts 2.
        assertEquals("(2)", ((TextView) months.getChildAt(2).findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void drawerImageClosesAnOpenMonth() {
        // Opening the Image screen from the drawer closes February, so coming back to the timeline
        // shows the month grid with February first.
        openMonth(0);
        drawer(R.id.nav_image);
        assertEquals(View.GONE, TimeLineFragment.instance.getView().findViewById(R.id.llAlbum).getVisibility());
        assertEquals("Image", title());
        drawer(R.id.nav_timeline);
        assertEquals("Gallery", title());
        assertEquals("February 2026 (2)", ((TextView) months.getChildAt(0).findViewById(R.id.txtAlbum)).getText() + " "
                + ((TextView) months.getChildAt(0).findViewById(R.id.txtCount)).getText());
    }

    @Test
    public void deleteRemovesTheFilesOnlyAfterTheConfirm() {
        // Both November items are selected, and both files still exist until the confirm dialog's
        // button is clicked.
        openMonth(2);
        select(0, 1);
        act(R.id.action_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && c.exists() && d.exists());

        click(confirm.getWindow(), R.id.txtDialogConfirm);
        assertFalse(c.exists() || d.exists());
        // The emptied month closes and leaves the timeline.
        assertEquals(View.GONE, main.findViewById(R.id.llAlbum).getVisibility());
        // November was emptied, so two months remain.
        assertEquals(2, GalleryData.sections.size());
    }

    @Test
    public void copyIntoAnAlbumAndMoveIntoANewOneFromTheMorePopup() {
        // January holds only b.jpg; copying it into Trips puts a second b.jpg beside c while the
        // original stays.
        openMonth(1);
        select(0);
        act(R.id.menu_copy);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        // The folder list follows GalleryData.albums, so list index 1 is the Trips album checked
        // here.
        assertEquals("Trips", GalleryData.albums.get(1).getMediaBucketName());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle();
        assertTrue(b.exists() && new File(c.getParentFile(), "b.jpg").exists());

        select(0);
        main.findViewById(R.id.llMore).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup opens inside the screen, above the bar that holds More.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // getLocationOnScreen fills x then y, so more[1] is the top of the More button, which the
        // popup's bottom must not pass.
        int[] more = new int[2];
        main.findViewById(R.id.llMore).getLocationOnScreen(more);
        assertTrue(at.x >= 0 && at.x + popup.getContentView().getMeasuredWidth() <= main.getResources().getDisplayMetrics().widthPixels);
        assertTrue(at.y >= 0 && at.y + popup.getContentView().getMeasuredHeight() <= more[1]);

        popup.getContentView().findViewById(R.id.popupMoveTo).performClick();
        click(ShadowDialog.getLatestDialog().getWindow(), R.id.txtDialogCreateNew);
        Dialog create = ShadowDialog.getLatestDialog();
        TextView name = create.findViewById(R.id.txtNewAlbum);
        // Confirming with an empty name sets an error on the field and keeps the dialog open.
        click(create.getWindow(), R.id.txtDialogConfirm);
        assertNotNull(name.getError());
        assertTrue(create.isShowing());

        name.setText("Best");
        click(create.getWindow(), R.id.txtDialogConfirm);
        assertFalse(create.isShowing() || b.exists());
        // The new album is the folder Gallery/Best under the same root that holds Pictures, and
        // the move removes b.jpg from Camera.
        assertTrue(new File(c.getParentFile().getParentFile(), "Gallery/Best/b.jpg").exists());
    }

    @Test
    public void aMovedItemIsGoneWhenItsMonthOpensAgain() {
        // February's first item moves into Trips; after back, reopening February must list only
        // the remaining item, whose file still exists.
        openMonth(0);
        select(0);
        act(R.id.menu_move);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle();
        main.onBackPressed();
        Host.idle();
        openMonth(0);
        assertEquals(1, items.getCount());
        assertTrue(new File(GalleryData.sortedMedia.get(0).getMediaPath()).exists());
    }

    @Test
    public void shareSelectAllFavouriteAndHide() {
        openMonth(0);
        select(0);
        // Select all checks both February items; share then sends both as EXTRA_STREAM in one
        // ACTION_SEND_MULTIPLE intent.
        act(R.id.menu_select);
        assertEquals(2, items.getCheckedItemCount());
        act(R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        select(1);
        // The id is read before favouriting so the database can be checked for it again after the
        // hide.
        int id = GalleryData.sortedMedia.get(1).getMediaId();
        // llFavorite is clicked in the activity window, not through the action menu.
        click(main.getWindow(), R.id.llFavorite);
        GalleryDbHelper db = new GalleryDbHelper(main);
        assertTrue(db.isFavorite(id));

        select(0, 1);
        // Hiding both February items moves their files away, leaves the other three in mediaList
        // and clears the favourite mark of the hidden item.
        act(R.id.menu_hide);
        settle();
        assertFalse(a.exists() || clip.exists());
        assertEquals(3, GalleryData.mediaList.size());
        assertFalse(db.isFavorite(id));
        ArrayList<CustomMediaPrivate> hidden = db.getHiddenMedia();
        assertEquals(2, hidden.size());
        assertEquals(2, GalleryData.privateMedia.size());
        // Each hidden row points at a new file that exists and keeps one of the two original paths
        // for a later restore.
        for (CustomMediaPrivate media : hidden) {
            assertTrue(new File(media.getMediaNewPath()).exists());
            assertTrue(media.getMediaPath().equals(a.getPath()) || media.getMediaPath().equals(clip.getPath()));
        }
        db.close();
    }
}
