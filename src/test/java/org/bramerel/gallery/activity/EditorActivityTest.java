/*
 * Tests the photo editor. Its static helpers tap, shown and awaitImage are also used by
 * CropActivityTest. One test follows a user from a timeline month, through the viewer, into the
 * editor and the crop screen, then saves the photo and checks that the saved file reaches the
 * media list. The other tests check which control panels show, and that an unreadable path closes
 * the editor.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.album.TimeLineFragment;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    @Before
    public void setUp() {
        Host.install();
    }

    /** A finger tap on the given child of a RecyclerView. */
    static void tap(RecyclerView recycler, int position) {
        // findViewByPosition returns null for children that are not laid out, so only positions
        // visible after setup can be tapped.
        View child = recycler.getLayoutManager().findViewByPosition(position);
        // The child's left and top are relative to the RecyclerView, which is the coordinate space
        // its dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Releasing 50 ms after the press keeps it well short of a long press, so the item's tap
        // handling runs.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    static Bitmap shown(Activity editor) {
        // Works only while the editor's ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgEditor)).getDrawable()).getBitmap();
    }

    /** Waits until Glide has handed the crop screen its image, as a user waits to see it. */
    static void awaitImage(Activity crop) throws Exception {
        Field image = CropActivity.class.getDeclaredField("croppedBitmap");
        image.setAccessible(true);
        // Polls the private croppedBitmap for up to 200 times 20 ms, about 4 seconds, then returns
        // whether or not it arrived.
        for (int i = 0; i < 200 && image.get(crop) == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void editFromTimelineViewerCropsSquareAndSavesIntoTimeline() throws Exception {
        Host.image("DCIM/Camera", "IMG_1.jpg", 2026, 1, Color.RED);
        MainActivity main = Host.launchMain();
        Host.idle();
        View timeline = TimeLineFragment.instance.getView();
        GridView months = timeline.findViewById(R.id.gvTimeLineAlbum);
        // Month tile 0 is January 2026, the only month, and clicking it fills the item grid with
        // its one photo.
        months.performItemClick(months.getChildAt(0), 0, 0);
        Host.idle();
        GridView items = timeline.findViewById(R.id.gvTimeLineItem);
        items.performItemClick(null, 0, 0);
        Activity viewer = Host.follow(main);
        viewer.findViewById(R.id.llEdit).performClick();
        Activity editor = Host.follow(viewer);
        // The editor shows the photo at its full 64x48 size.
        assertEquals(64, shown(editor).getWidth());
        assertEquals(48, shown(editor).getHeight());

        tap((RecyclerView) editor.findViewById(R.id.recyclerViewControl), 1);
        Intent cropIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        Activity crop = Host.follow(editor);
        awaitImage(crop);
        ((RecyclerView) crop.findViewById(R.id.recyclerViewCrop)).getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(crop).clickMenuItem(R.id.menu_done);
        Host.idle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Robolectric does not deliver the result, so the editor receives it through the request
        // it made.
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertEquals(shown(editor).getWidth(), shown(editor).getHeight());

        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertTrue(editor.isFinishing());
        File[] saved = MediaUtils.getGalleryDirectory().listFiles();
        // Each test gets its own storage, so the gallery directory holds only the file this save
        // wrote.
        assertEquals(1, saved.length);
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        // The switch to page 1 and back comes before the media list is searched for the saved
        // file.
        pager.setCurrentItem(0, false);
        Host.idle();
        boolean listed = false;
        for (CustomMedia media : GalleryData.mediaList) {
            listed |= media.getMediaPath().equals(saved[0].getAbsolutePath());
        }
        assertTrue(listed);
    }

    @Test
    public void filterShowsTheFiltersAndAdjustmentsTheSeekBar() throws Exception {
        File photo = Host.image("DCIM/Camera", "IMG_2.jpg", 2026, 1, Color.RED);
        Activity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra(GalleryData.imgPathKey, photo.getAbsolutePath())).setup().get();
        RecyclerView controls = editor.findViewById(R.id.recyclerViewControl);
        RecyclerView filters = editor.findViewById(R.id.recyclerViewFilter);
        SeekBar seekBar = editor.findViewById(R.id.seekBar);
        // Control 0 shows the filter list of 21 entries and hides the seek bar.
        tap(controls, 0);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(21, filters.getAdapter().getItemCount());
        assertEquals(View.GONE, seekBar.getVisibility());
        // Control 2 swaps the filter list for the seek bar, set at its midpoint of 50.
        tap(controls, 2);
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(50, seekBar.getProgress());
        // Control 4 sets the seek bar to 0.
        tap(controls, 4);
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void unreadableImageClosesTheEditor() {
        Activity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra(GalleryData.imgPathKey, "/sdcard/missing.jpg")).setup().get();
        // The missing file is detected during setup, so the editor is finishing before the test
        // touches it and a toast reports the failure.
        assertTrue(editor.isFinishing());
        assertEquals("Unable to open the image", ShadowToast.getTextOfLatestToast());
    }
}
