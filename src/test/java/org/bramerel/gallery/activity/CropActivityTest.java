/*
 * Each test opens the editor on a 64x48 PNG that is red on its left half and blue on its right. It
 * taps editor control 1 to open the crop screen and waits until that screen holds its bitmap. The
 * test then applies a crop option and presses done, reading the result from
 * GalleryData.placeholderBitmap, or backs out. The two colour halves let pixel checks tell flips
 * and turns apart.
 */
package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import me.angrybyte.numberpicker.view.ActualNumberPicker;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.GalleryData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private Activity editor;
    private Activity crop;
    /**
     * The request the editor made for a result, kept so the test can hand the crop screen's result
     * back with receiveResult.
     */
    private Intent cropIntent;

    /** The editor, opened as a viewer opens it on a photo red on its left half and blue on its right, then Crop. */
    @Before
    public void setUp() throws Exception {
        Host.install();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 32, 48);
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(32, 0, 32, 48);
        File file = new File(Environment.getExternalStorageDirectory(), "halves.png");
        ImageIO.write(img, "png", file);
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra(GalleryData.imgPathKey, file.getAbsolutePath())).setup().get();
        EditorActivityTest.tap((RecyclerView) editor.findViewById(R.id.recyclerViewControl), 1);
        // A peek leaves the started intent in place for Host.follow to build the crop screen from.
        cropIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        crop = Host.follow(editor);
        EditorActivityTest.awaitImage(crop);
    }

    private void preset(int position) {
        RecyclerView presets = crop.findViewById(R.id.recyclerViewCrop);
        // Scrolling first makes the RecyclerView lay out that child, because findViewByPosition
        // returns null for positions that are not laid out.
        presets.scrollToPosition(position);
        Host.idle();
        presets.getLayoutManager().findViewByPosition(position).performClick();
    }

    private Bitmap done() {
        shadowOf(crop).clickMenuItem(R.id.menu_done);
        Host.idle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropped bitmap is read from GalleryData.placeholderBitmap rather than from result
        // data, which is why receiveResult gets null data.
        return GalleryData.placeholderBitmap;
    }

    private static boolean red(int pixel) {
        // Loose thresholds accept reds that filtering has softened near edges, while still
        // rejecting blue.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void sixteenByNineReturnsToTheEditor() {
        // Preset position 8 is the 16:9 option, as the ratio check below shows.
        preset(8);
        Bitmap cropped = done();
        // A height within one pixel of width times 9/16 allows for rounding.
        assertEquals(cropped.getWidth() * 9f / 16f, cropped.getHeight(), 1f);
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, null);
        // The editor shows the very bitmap the crop screen produced, not a copy.
        assertSame(cropped, EditorActivityTest.shown(editor));
    }

    @Test
    public void flipMirrorsAndRotateTurnsTheFreeCrop() {
        crop.findViewById(R.id.flipImage).performClick();
        crop.findViewById(R.id.rotateImage).performClick();
        Bitmap cropped = done();
        // Flipped, blue is on the left; turned clockwise, the left comes on top
        assertTrue(cropped.getHeight() > cropped.getWidth());
        // Pixels 5 from the bottom and 5 from the top, at mid-width, are sampled to stay clear of
        // the edges.
        assertTrue(red(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() - 5)));
        assertTrue(!red(cropped.getPixel(cropped.getWidth() / 2, 5)));
    }

    @Test
    public void anglePickerTiltsTheImage() {
        ActualNumberPicker picker = crop.findViewById(R.id.angleImage);
        picker.setValue(30);
        Bitmap cropped = done();
        // The tilted image's bounds: 4:3 turned by 30 degrees
        float w = 4 * 0.866f + 3 * 0.5f;
        float h = 4 * 0.5f + 3 * 0.866f;
        assertEquals(w / h, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
    }

    @Test
    public void backReturnsNothingAndTheEditorKeepsItsImage() {
        Bitmap before = EditorActivityTest.shown(editor);
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Backing out clears the shared bitmap, so nothing stale reaches the editor.
        assertNull(GalleryData.placeholderBitmap);
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertSame(before, EditorActivityTest.shown(editor));
    }
}
