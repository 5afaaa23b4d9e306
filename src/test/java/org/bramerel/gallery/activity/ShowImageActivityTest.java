/*
 * Exercises ShowImageActivity, opened from the timeline and from an album screen, over two images
 * and one video created for each test. openFromTimeline and openAt navigate to the viewer; pager,
 * title and name read its state. swipeLeft, back and confirm are package-level helpers that
 * ShowPrivateImageActivityTest also uses. Assertions compare against the static GalleryData lists
 * and the static ShowImageActivity.mediaChanged and privateChanged flags, which the viewer sets
 * and the main screen reads once it is shown again.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.Color;
import java.io.File;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // All three files share one month, so the timeline shows a single month holding three
        // items.
        Host.image("DCIM/Camera", "red.jpg", 2026, 2, Color.RED);
        Host.image("DCIM/Camera", "blue.png", 2026, 2, Color.BLUE);
        Host.video("DCIM/Camera", "clip.mp4", 2026, 2);
        main = Host.launchMain();
    }

    /** Timeline: open the month, tap the item at this position. */
    private ShowImageActivity openFromTimeline(int position) {
        ((GridView) main.findViewById(R.id.gvTimeLineAlbum)).performItemClick(null, 0, 0);
        // Idling after the month click lets the item grid fill before one of its items is tapped.
        Host.idle();
        ((GridView) main.findViewById(R.id.gvTimeLineItem)).performItemClick(null, position, position);
        return (ShowImageActivity) Host.follow(main);
    }

    /** The viewer opened at the first item of the given media type. */
    private ShowImageActivity openAt(int type) {
        ShowImageActivity viewer = openFromTimeline(0);
        // Steps forward one page at a time until the current item has the wanted type. There is no
        // bound, so the type must be present in sortedMedia.
        while (GalleryData.sortedMedia.get(pager(viewer).getCurrentItem()).getMediaType() != type) {
            pager(viewer).setCurrentItem(pager(viewer).getCurrentItem() + 1, false);
        }
        return viewer;
    }

    private static ViewPager pager(Activity viewer) {
        return viewer.findViewById(R.id.viewpager);
    }

    private static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    private static String name(int position) {
        // Names come from sortedMedia, the list the viewer pages through.
        return new File(GalleryData.sortedMedia.get(position).getMediaPath()).getName();
    }

    /** A finger dragging the pager from right to left. */
    static void swipeLeft(View pager) {
        // Every event shares the down time t, and the moves are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        // The finger goes from 90% of the width down to 10% in eight steps of 10%: at i = 8 it is
        // at 0.1 × width, the same point as the final up event 90 ms after the down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Advancing the clock lets the pager's settle animation finish on the target page.
        Host.advance(1000);
    }

    /** Back from the viewer to the screen below it, which resumes. */
    static void back(Activity viewer, Activity below) {
        // Finishing the viewer does not resume the activity below it in Robolectric, so the pause
        // and resume are driven by hand to run that screen's onResume.
        viewer.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        Host.idle();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        Host.idle();
    }

    private static View popup(ShowImageActivity viewer, int id) {
        viewer.findViewById(R.id.llMore).performClick();
        // The More button opens a popup window, and the item is looked up in the latest popup's
        // content view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void timelineOpensTappedItemSwipesAndHidesIt() {
        ShowImageActivity viewer = openFromTimeline(1);
        assertEquals(name(1), title(viewer));
        swipeLeft(pager(viewer));
        assertEquals(2, pager(viewer).getCurrentItem());
        assertEquals(name(2), title(viewer));

        // The first click on the photo hides the toolbar and the second shows it again.
        View page = pager(viewer).getChildAt(0).findViewById(R.id.photoView);
        page.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());

        CustomMedia shown = GalleryData.sortedMedia.get(2);
        TextView hide = viewer.findViewById(R.id.llPublic);
        assertEquals("Hide", hide.getText().toString());
        // Hide moves the shown file out of its path, drops it from sortedMedia (3 down to 2) and
        // records it in the hidden-media table. The pager then shows the item now at index 1.
        hide.performClick();
        Host.idle();
        assertFalse(new File(shown.getMediaPath()).exists());
        assertEquals(2, GalleryData.sortedMedia.size());
        assertEquals(name(1), title(viewer));
        assertEquals(shown.getMediaPath(), new GalleryDbHelper(viewer).getHiddenMedia().get(0).getMediaPath());

        back(viewer, main);
        // Once resumed, the month's item grid shows the two remaining files.
        assertEquals(2, ((GridView) main.findViewById(R.id.gvTimeLineItem)).getAdapter().getCount());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        Host.idle();
        // Showing the Private tab clears privateChanged and reloads privateMedia with the hidden
        // file.
        assertFalse(ShowImageActivity.privateChanged);
        assertEquals(1, GalleryData.privateMedia.size());
    }

    @Test
    public void albumOpensTappedItemAndDeletesItAfterConfirm() {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        Host.idle();
        ((GridView) main.findViewById(R.id.gvAlbumName)).performItemClick(null, 0, 0);
        // The first album opens AlbumItemActivity, from which the viewer is started.
        AlbumItemActivity album = (AlbumItemActivity) Host.follow(main);
        ((GridView) album.findViewById(R.id.gvAlbumItem)).performItemClick(null, 1, 1);
        ShowImageActivity viewer = (ShowImageActivity) Host.follow(album);
        assertEquals(name(1), title(viewer));

        File shown = new File(GalleryData.sortedMedia.get(1).getMediaPath());
        viewer.findViewById(R.id.llDelete).performClick();
        // Cancel closes the delete dialog and leaves the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCancel).performClick();
        assertTrue(shown.exists());
        viewer.findViewById(R.id.llDelete).performClick();
        confirm();
        assertFalse(shown.exists());
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertTrue(ShowImageActivity.mediaChanged);
        // After deleting index 1, the pager shows whatever item now sits at index 1.
        assertEquals(name(1), title(viewer));

        back(viewer, album);
        assertEquals(2, ((GridView) album.findViewById(R.id.gvAlbumItem)).getAdapter().getCount());
        album.onBackPressed();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
        Host.idle();
        // Showing the timeline clears mediaChanged and reloads mediaList, leaving two entries.
        assertFalse(ShowImageActivity.mediaChanged);
        assertEquals(2, GalleryData.mediaList.size());
    }

    @Test
    public void moreMenuFavoritesSlidesRenamesSetsAsAndShowsDetail() {
        // Type 1 lands on an image here: its detail dialog reports pixel sizes and its edit action
        // opens the editor.
        ShowImageActivity viewer = openAt(1);
        CustomMedia media = GalleryData.sortedMedia.get(pager(viewer).getCurrentItem());
        GalleryDbHelper db = new GalleryDbHelper(viewer);
        popup(viewer, R.id.popupFavorite).performClick();
        assertTrue(db.isFavorite(media.getMediaId()));
        // A second press on Favorite removes the mark and shows the removal toast.
        popup(viewer, R.id.popupFavorite).performClick();
        assertEquals("Remove from favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavorite(media.getMediaId()));

        popup(viewer, R.id.popupSlide).performClick();
        Intent slides = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        // The slide show starts at the viewer's current position, passed under positionKey.
        assertEquals(pager(viewer).getCurrentItem(), slides.getIntExtra(GalleryData.positionKey, -1));

        popup(viewer, R.id.popupSetAs).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertNotNull(setAs.getData());

        popup(viewer, R.id.popupDetail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(new File(media.getMediaPath()).getName(), ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // 64 by 48 are the width and height the detail dialog reports for the generated images.
        assertEquals("64", ((TextView) detail.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals("48", ((TextView) detail.findViewById(R.id.txtHeight)).getText().toString());

        File old = new File(media.getMediaPath());
        popup(viewer, R.id.popupRename).performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.txtRename);
        // The rename field is prefilled with the file name minus its extension.
        assertEquals(old.getName().substring(0, old.getName().lastIndexOf('.')), field.getText().toString());
        field.setText("");
        // An empty name sets an error on the field and renames nothing.
        confirm();
        assertNotNull(field.getError());
        assertTrue(old.exists());
        field.setText("sunset");
        confirm();
        // The extension is kept, so a .jpg file is renamed to sunset.jpg.
        String ext = old.getName().substring(old.getName().lastIndexOf('.'));
        assertTrue(new File(old.getParent(), "sunset" + ext).exists());
        assertFalse(old.exists());
        assertEquals("sunset" + ext, title(viewer));
        assertTrue(ShowImageActivity.mediaChanged);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailShowsEveryFieldUnderNativeGraphics() {
        // NATIVE graphics mode gives the detail dialog real bitmap decoding while it fills in
        // every field.
        ShowImageActivity viewer = openAt(1);
        File file = new File(GalleryData.sortedMedia.get(pager(viewer).getCurrentItem()).getMediaPath());
        popup(viewer, R.id.popupDetail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(file.getName(), ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("February 15, 2026 12:00:00 PM", ((TextView) detail.findViewById(R.id.txtTime)).getText().toString());
        // The size is checked through the app's own formatter instead of a fixed string.
        assertEquals(MediaUtils.formatFileSize(file.length()), ((TextView) detail.findViewById(R.id.txtSize)).getText().toString());
        assertEquals("64", ((TextView) detail.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals("48", ((TextView) detail.findViewById(R.id.txtHeight)).getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) detail.findViewById(R.id.txtPath)).getText().toString());
    }

    @Test
    public void editsAndSharesImagesAndPlaysVideosWithoutEditing() {
        ShowImageActivity viewer = openAt(1);
        String path = GalleryData.sortedMedia.get(pager(viewer).getCurrentItem()).getMediaPath();
        viewer.findViewById(R.id.llEdit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the image's file path under imgPathKey.
        assertEquals(path, edit.getStringExtra(GalleryData.imgPathKey));
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        // Share uses ACTION_SEND_MULTIPLE even for a single item.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // openAt navigates from main again, which opens a second viewer, this time on type 3.
        viewer = openAt(3);
        viewer.findViewById(R.id.llEdit).performClick();
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
        // Editing the video only shows the toast; no editor is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        View play = null;
        // Only the video page shows its play icon, so the visible one among the pager's child
        // pages is the one to press.
        for (int i = 0; i < pager(viewer).getChildCount(); i++) {
            View v = pager(viewer).getChildAt(i).findViewById(R.id.imgVideo);
            if (v.getVisibility() == View.VISIBLE) {
                play = v;
            }
        }
        play.performClick();
        Intent video = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
    }
}
