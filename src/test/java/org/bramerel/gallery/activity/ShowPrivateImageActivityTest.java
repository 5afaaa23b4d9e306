/*
 * Tests ShowPrivateImageActivity, the viewer for hidden items. setUp builds its state through the
 * interface: it creates two images and a video, hides all three from the public viewer, goes back
 * to main, switches to the Private tab and unlocks it by drawing a pattern with Host.draw. Each
 * test then opens the viewer from the gvPrivate grid and checks GalleryData.privateMedia, the
 * hidden-media table, and whether files exist at their public path (getMediaPath) and their hidden
 * path (getMediaNewPath). It reuses swipeLeft, back and confirm from ShowImageActivityTest.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowPrivateImageActivityTest {
    private MainActivity main;
    /**
     * The main screen's tab pager, kept so the tests can switch tabs.
     */
    private ViewPager tabs;

    /** Three items hidden through the public viewer, then the Private tab unlocked. */
    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.image("DCIM/Camera", "red.jpg", 2026, 2, Color.RED);
        Host.image("DCIM/Camera", "blue.png", 2026, 2, Color.BLUE);
        Host.video("DCIM/Camera", "clip.mp4", 2026, 2);
        main = Host.launchMain();
        ((GridView) main.findViewById(R.id.gvTimeLineAlbum)).performItemClick(null, 0, 0);
        Host.idle();
        ((GridView) main.findViewById(R.id.gvTimeLineItem)).performItemClick(null, 0, 0);
        ShowImageActivity viewer = (ShowImageActivity) Host.follow(main);
        // Each hide removes the item being shown, and hiding the last of the three finishes the
        // viewer.
        for (int i = 0; i < 3; i++) {
            viewer.findViewById(R.id.llPublic).performClick();
            Host.idle();
        }
        assertTrue(viewer.isFinishing());
        ShowImageActivityTest.back(viewer, main);
        tabs = main.findViewById(R.id.viewPager);
        tabs.setCurrentItem(2);
        Host.idle();
        // Host.draw traces the pattern on the lock view to unlock the private grid.
        Host.draw(main.findViewById(R.id.pattern_lock), "1235789");
        // Advancing the clock lets the unlock finish before the grid is used.
        Host.advance(500);
    }

    private ShowPrivateImageActivity open(int position) {
        ((GridView) main.findViewById(R.id.gvPrivate)).performItemClick(null, position, position);
        return (ShowPrivateImageActivity) Host.follow(main);
    }

    private static String title(ShowPrivateImageActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    private static String name(int position) {
        return new File(GalleryData.privateMedia.get(position).getMediaPath()).getName();
    }

    private static ViewPager pager(ShowPrivateImageActivity viewer) {
        return viewer.findViewById(R.id.viewpager);
    }

    /**
     * Opens the More popup and clicks the popup item with the given id.
     */
    private static void more(ShowPrivateImageActivity viewer, int id) {
        viewer.findViewById(R.id.llMore).performClick();
        shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void privateTabOpensTappedItemAndRestoresItToPublic() {
        assertEquals(3, ((GridView) main.findViewById(R.id.gvPrivate)).getAdapter().getCount());
        ShowPrivateImageActivity viewer = open(1);
        CustomMediaPrivate second = GalleryData.privateMedia.get(1);
        assertEquals(new File(second.getMediaPath()).getName(), title(viewer));
        ShowImageActivityTest.swipeLeft(pager(viewer));
        assertEquals(new File(GalleryData.privateMedia.get(2).getMediaPath()).getName(), title(viewer));
        // The pager goes back to index 1 before the restore.
        pager(viewer).setCurrentItem(1, false);
        View photo = pager(viewer).getChildAt(0).findViewById(R.id.photoView);
        photo.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());

        // Restore brings the file back to its public path, removes the hidden copy and drops the
        // table from 3 entries to 2. The pager then shows the item now at index 1.
        viewer.findViewById(R.id.llPublic).performClick();
        Host.idle();
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        assertEquals(name(1), title(viewer));
        assertTrue(new File(second.getMediaPath()).exists());
        assertFalse(new File(second.getMediaNewPath()).exists());
        assertEquals(2, new GalleryDbHelper(viewer).getHiddenMedia().size());

        // The clock is advanced so the restore's pending work finishes before the viewer is left.
        Host.advance(1000);
        ShowImageActivityTest.back(viewer, main);
        assertEquals(2, ((GridView) main.findViewById(R.id.gvPrivate)).getAdapter().getCount());
        tabs.setCurrentItem(0);
        Host.idle();
        // The public timeline now holds only the restored file.
        assertEquals(1, GalleryData.mediaList.size());
        assertEquals(second.getMediaPath(), GalleryData.mediaList.get(0).getMediaPath());
    }

    @Test
    public void restoreRemovesTheRestoredItemThoughAnotherPageIsShownBeforeItEnds() {
        ShowPrivateImageActivity viewer = open(0);
        CustomMediaPrivate first = GalleryData.privateMedia.get(0), second = GalleryData.privateMedia.get(1);
        viewer.findViewById(R.id.llPublic).performClick();
        // The page changes before the looper is idled, yet the item removed once the work runs is
        // the restored one, and the second item moves up to index 0.
        pager(viewer).setCurrentItem(1, false);
        Host.idle();
        assertFalse(new File(first.getMediaNewPath()).exists());
        assertTrue(new File(second.getMediaNewPath()).exists());
        assertEquals(second, GalleryData.privateMedia.get(0));
    }

    @Test
    public void editsSlidesRenamesSetsAsShowsDetailAndDeletes() {
        ShowPrivateImageActivity viewer = open(0);
        // Steps to the item of type 3, the one that editing refuses as a video.
        while (GalleryData.privateMedia.get(pager(viewer).getCurrentItem()).getMediaType() != 3) {
            pager(viewer).setCurrentItem(pager(viewer).getCurrentItem() + 1, false);
        }
        viewer.findViewById(R.id.llEdit).performClick();
        // Both the llEdit button and the action_edit menu item are tried, and neither starts
        // anything.
        shadowOf(viewer).clickMenuItem(R.id.action_edit);
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Moves to index 1 when on 0 and to 0 otherwise, which is always a page other than the
        // video's.
        pager(viewer).setCurrentItem(pager(viewer).getCurrentItem() == 0 ? 1 : 0, false);
        int at = pager(viewer).getCurrentItem();
        CustomMediaPrivate media = GalleryData.privateMedia.get(at);
        viewer.findViewById(R.id.llEdit).performClick();
        // The editor receives the hidden file's path, not the public one.
        assertEquals(media.getMediaNewPath(), shadowOf(viewer).getNextStartedActivity().getStringExtra(GalleryData.imgPathKey));

        more(viewer, R.id.popupSlide);
        Intent slides = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SlideShowPrivateActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(at, slides.getIntExtra(GalleryData.positionKey, -1));

        more(viewer, R.id.popupSetAs);
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        more(viewer, R.id.popupDetail);
        // The detail dialog also shows the hidden path.
        assertEquals(media.getMediaNewPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPath)).getText().toString());

        String old = new File(media.getMediaPath()).getName();
        more(viewer, R.id.popupRename);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.txtRename);
        field.setText("");
        ShowImageActivityTest.confirm();
        assertNotNull(field.getError());
        field.setText("sunset");
        ShowImageActivityTest.confirm();
        String renamed = "sunset" + old.substring(old.lastIndexOf('.'));
        assertEquals(renamed, title(viewer));
        // The renamed name is also written to the hidden-media entry at the same index as the
        // pager.
        assertEquals(renamed, new File(new GalleryDbHelper(viewer).getHiddenMedia().get(at).getMediaPath()).getName());

        viewer.findViewById(R.id.llDelete).performClick();
        ShowImageActivityTest.confirm();
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(media.getMediaNewPath()).exists());
        // Deleting removes the hidden file and one table entry, going from 3 to 2, and the pager
        // shows the item now at that index.
        assertEquals(2, new GalleryDbHelper(viewer).getHiddenMedia().size());
        assertEquals(name(at), title(viewer));
        pager(viewer).setCurrentItem(0, false);
        // The toolbar's delete action uses the same confirm dialog as the llDelete button.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ShowImageActivityTest.confirm();
        assertEquals(name(0), title(viewer));
        ShowImageActivityTest.back(viewer, main);
        // After two deletions one private item is left in the grid.
        assertEquals(1, ((GridView) main.findViewById(R.id.gvPrivate)).getAdapter().getCount());
    }
}
