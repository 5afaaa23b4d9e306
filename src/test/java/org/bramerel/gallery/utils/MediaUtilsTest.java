/*
 * Checks MediaUtils against files written to external storage through Host.image and Host.video,
 * each dated by the year and month passed in. loadMedia fills GalleryData.mediaList. From that
 * list, buildSections, applySortPreference and loadAlbums build the sections, the sorted media and
 * the albums. The describe helpers reduce a section or album to one string, so each assertion
 * checks its name, count and cover file together.
 */
package org.bramerel.gallery.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.Section;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the timeline and the albums rest on: months, sort orders, album counts, favourites. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    private static String describe(Section section) {
        // Gives "<month year> <count> <cover file name>", for example "March 2026 2 late.jpg".
        return section.getTimestamp() + " " + section.getItemCount() + " " + new File(section.getCover()).getName();
    }

    private static String describe(Album album) {
        // Gives "<bucket name> <count> <cover file name>".
        return album.getMediaBucketName() + " " + album.getCount() + " " + new File(album.getMediaPath()).getName();
    }

    /**
     * Lists the file names of sortedMedia in their current order, separated by spaces.
     */
    private static String names() {
        StringBuilder names = new StringBuilder();
        for (CustomMedia media : GalleryData.sortedMedia) {
            names.append(new File(media.getMediaPath()).getName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Finds the loaded CustomMedia for a file by its path, so favourites are inserted as the app
     * loaded them. It throws if the file was not loaded.
     */
    private CustomMedia loaded(File file) {
        for (CustomMedia media : GalleryData.mediaList) {
            if (media.getMediaPath().equals(file.getPath())) {
                return media;
            }
        }
        throw new AssertionError(file);
    }

    @Test
    public void sectionsAreMonthsOfAYearNewestFirstWithTheNewestItemAsCover() throws Exception {
        File late = Host.image("DCIM/Camera", "late.jpg", 2026, 3, Color.RED);
        // Both March 2026 files share a month; moving late.jpg one minute later makes it the
        // newest, so it becomes the month's cover.
        late.setLastModified(late.lastModified() + 60000);
        Host.image("Pictures/Trips", "early.png", 2026, 3, Color.BLUE);
        Host.video("Movies", "clip.mp4", 2025, 12);
        Host.image("DCIM/Camera", "old.jpg", 2024, 12, Color.GREEN);

        MediaUtils.loadMedia(app);
        MediaUtils.buildSections(app);
        // December 2025 and December 2024 stay separate sections, so sections are keyed by month
        // and year, not month alone.
        assertEquals(3, GalleryData.sections.size());
        assertEquals("March 2026 2 late.jpg", describe(GalleryData.sections.get(0)));
        assertEquals("December 2025 1 clip.mp4", describe(GalleryData.sections.get(1)));
        assertEquals("December 2024 1 old.jpg", describe(GalleryData.sections.get(2)));

        // After mediaList is cleared, a rebuild leaves no sections, so buildSections replaces the
        // old list instead of adding to it.
        GalleryData.mediaList.clear();
        MediaUtils.buildSections(app);
        assertEquals(0, GalleryData.sections.size());
    }

    @Test
    public void copyKeepsTheSourceAndRefusesToCopyAFileOntoItself() throws Exception {
        File photo = Host.image("DCIM/Camera", "a.jpg", 2026, 1, Color.RED);
        long size = photo.length();
        // The target is the DCIM folder, one level above Camera: same name, different folder.
        File copy = new File(photo.getParentFile().getParentFile(), "a.jpg");
        assertEquals(true, MediaUtils.copyFile(photo.getPath(), copy.getPath()));
        assertEquals(size, copy.length());
        // Copying a file onto itself returns false and leaves its length unchanged, so the source
        // is not truncated.
        assertEquals(false, MediaUtils.copyFile(photo.getPath(), photo.getPath()));
        assertEquals(size, photo.length());
    }

    @Test
    public void sortPreferenceOrdersByTitleTimeOrSizeBothWays() throws Exception {
        File big = Host.image("DCIM/Camera", "b.jpg", 2024, 1, Color.RED);
        Host.image("DCIM/Camera", "A.png", 2026, 1, Color.BLUE);
        Host.video("DCIM/Camera", "c.mp4", 2025, 1);
        long taken = big.lastModified();
        // Appending 4096 bytes makes b.jpg, the oldest file, also the largest, so the Time and
        // Size orders differ.
        try (FileOutputStream grow = new FileOutputStream(big, true)) {
            grow.write(new byte[4096]);
        }
        // The write updated the modified time; restoring it keeps b.jpg dated 2024.
        big.setLastModified(taken);
        MediaUtils.loadMedia(app);
        // sortedMedia is filled once, and each case sorts it in place. The unknown "Name" type
        // therefore sees the order the Size Descending case left: b.jpg A.png c.mp4.
        GalleryData.sortedMedia.addAll(GalleryData.mediaList);

        String[][] cases = {
                {"Title", "Ascending", "A.png b.jpg c.mp4"}, {"Title", "Descending", "c.mp4 b.jpg A.png"},
                {"Time", "Ascending", "b.jpg c.mp4 A.png"}, {"Time", "Descending", "A.png c.mp4 b.jpg"},
                {"Size", "Ascending", "c.mp4 A.png b.jpg"}, {"Size", "Descending", "b.jpg A.png c.mp4"},
                // An unknown type leaves the order as it was.
                {"Name", "Ascending", "b.jpg A.png c.mp4"}};
        for (String[] sort : cases) {
            MyPrefs.setPref(app, "sortType", sort[0]);
            MyPrefs.setPref(app, "sortOrder", sort[1]);
            MediaUtils.applySortPreference(app);
            // The message names the type and order, so a failing case identifies itself.
            assertEquals(sort[0] + " " + sort[1], sort[2], names());
        }
    }

    @Test
    public void albumsCountEachFolderByNameAndFavoritesComeFirst() throws Exception {
        File zoo = Host.image("Zoo", "z.jpg", 2026, 1, Color.RED);
        File apple = Host.image("apples", "a1.jpg", 2026, 2, Color.BLUE);
        Host.video("apples", "a2.mp4", 2025, 2);
        Host.image("apples", "a3.png", 2024, 2, Color.GREEN);

        MediaUtils.loadMedia(app);
        MediaUtils.loadAlbums(app);
        // The two folders give two albums. apples comes before Zoo, an order that holds only if
        // names are compared without case, since plain ordering puts 'Z' before 'a'.
        assertEquals(2, GalleryData.albums.size());
        // apples counts all three files, and its cover is a1.jpg, its newest file (2026 against
        // 2025 and 2024).
        assertEquals("apples 3 a1.jpg", describe(GalleryData.albums.get(0)));
        assertEquals("Zoo 1 z.jpg", describe(GalleryData.albums.get(1)));

        GalleryDbHelper db = new GalleryDbHelper(app);
        db.insertFavorite(loaded(zoo));
        db.insertFavorite(loaded(apple));
        // The same media is inserted twice, yet Favorite counts 2, so a duplicate favourite counts
        // once.
        db.insertFavorite(loaded(apple));
        db.close();
        MediaUtils.loadAlbums(app);
        // Favourites add a third album, placed before the folders.
        assertEquals(3, GalleryData.albums.size());
        // Favorite holds each favourite once, with the latest one as its cover.
        assertEquals("Favorite 2 a1.jpg", describe(GalleryData.albums.get(0)));
        assertEquals("apples 3 a1.jpg", describe(GalleryData.albums.get(1)));

        // A favourite whose file is gone drops out.
        apple.delete();
        // Media is reloaded after the delete, so the albums are built from the files still on
        // disk.
        MediaUtils.loadMedia(app);
        MediaUtils.loadAlbums(app);
        assertEquals("Favorite 1 z.jpg", describe(GalleryData.albums.get(0)));
        // With a1.jpg gone, apples drops to 2, and a2.mp4, its newest remaining file, becomes the
        // cover.
        assertEquals("apples 2 a2.mp4", describe(GalleryData.albums.get(1)));
    }
}
