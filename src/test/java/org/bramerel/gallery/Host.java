package org.bramerel.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowImageActivity;
import org.bramerel.gallery.album.AlbumFragment;
import org.bramerel.gallery.activity.SplashScreenActivity;
import org.bramerel.gallery.stubs.MediaProvider;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.PrefKeys;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, for the tests and the start: the media provider stand-in, media files under the
 * emulated external storage, the storage permission a user grants, and the main looper with the
 * app's background tasks run to the end.
 */
public final class Host {
    private static PausedExecutorService background;

    private Host() {
    }

    /** Registers the media provider, grants storage and resets the app's process-wide lists. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Static state outlives a test in Robolectric's shared sandbox; a process starts empty.
        GalleryData.albums.clear();
        GalleryData.mediaList.clear();
        GalleryData.sortedMedia.clear();
        GalleryData.privateMedia.clear();
        GalleryData.sections.clear();
        GalleryData.galleryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Gallery";
        GalleryData.galleryPathPrefix = GalleryData.galleryPath + "/";
        GalleryData.mediaLoaded = false;
        GalleryData.albumsLoaded = false;
        AlbumFragment.shouldReload = false;
        ShowImageActivity.mediaChanged = false;
        ShowImageActivity.privateChanged = false;
        try {
            // FileProvider caches its roots, and each test has its own storage folder.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** The state that the first-run setup leaves: a question, its answer and a pattern. */
    public static void setUpDone(String pattern) {
        Application app = RuntimeEnvironment.getApplication();
        GalleryPrefs.saveBoolean(app, PrefKeys.isQuestionSet, true);
        GalleryPrefs.saveString(app, PrefKeys.securityQuestion, "What is your pet name?");
        GalleryPrefs.saveString(app, PrefKeys.securityAnswer, "Rex");
        GalleryPrefs.saveString(app, "passwordpin", pattern);
    }

    /**
     * A later launch from the launcher, once the first-run setup is done (pattern "1235789"): the
     * splash routes to the main screen, which is returned with its pages loaded.
     */
    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        setUpDone("1235789");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        advance(1000);
        return (MainActivity) follow(splash);
    }

    /** Runs the main looper and the background tasks until neither has work left. */
    public static void idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Lets time pass on the main looper, as for the app's delayed steps. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** An image file of one colour, in the format its extension names, dated year/month. */
    public static File image(String folder, String name, int year, int month, Color color) throws Exception {
        File file = file(folder, name);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", file);
        return dated(file, year, month);
    }

    /** A small MP4 file: an ftyp box followed by an empty mdat box. */
    public static File video(String folder, String name, int year, int month) throws Exception {
        File file = file(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                    'm', 'p', '4', '2', 'i', 's', 'o', 'm', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
        return dated(file, year, month);
    }

    private static File file(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static File dated(File file, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 15, 12, 0, 0);
        file.setLastModified(c.getTimeInMillis());
        return file;
    }

    /** Draws a pattern of dot numbers 1 to 9 with one finger, as a user does. */
    public static void draw(View lock, String dots) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int n = dots.charAt(i) - '1';
            float x = lock.getWidth() * (n % 3 + 0.5f) / 3f;
            float y = lock.getHeight() * (n / 3 + 0.5f) / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == dots.length() - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** The next activity that the given one started, built and started as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
