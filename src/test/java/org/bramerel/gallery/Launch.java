/*
 * Drives the app from its launcher activity onward, one screen per loop pass. Each pass lets
 * delayed main-looper work run, waits for images, saves a picture, performs the user's step on the
 * screens it knows by class name, and then follows the next started activity. The loop ends when
 * no activity is started. Host.install runs first, so the provider, the permissions and the
 * cleared gallery lists are in place before the media files are written and the launch starts.
 */
package org.bramerel.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; surefire runs it only when named: mvn -q test -Dtest=Launch). It does
 * the host's part: the media provider, a few media files, the storage permission, the launcher
 * intent. It follows the activities that the app starts, taking the user's part on the first-run
 * screens, and saves a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Pre-incremented in save, so file names are numbered from 01 in the order the screens were
     * visited.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = Host.install();
        Host.image("DCIM/Camera", "IMG_20260105.jpg", 2026, 1, Color.RED);
        Host.image("DCIM/Camera", "IMG_20260212.jpg", 2026, 2, Color.BLUE);
        Host.image("Pictures/Trips", "beach.png", 2025, 11, Color.ORANGE);
        Host.image("Pictures/Trips", "hills.jpg", 2025, 11, Color.GREEN);
        Host.video("Movies", "clip.mp4", 2026, 2);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent's component, so the run starts wherever the
        // manifest points rather than at a fixed activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (activity != null) {
            // Lets any delayed posts on the main looper run before the screen is captured.
            Host.advance(3000);
            settle();
            save(activity, "");
            String name = activity.getClass().getSimpleName();
            // Screens are matched by simple class name; any other screen is only captured and then
            // followed.
            if (name.equals("SecurityQuestion")) {
                ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
                ((EditText) activity.findViewById(R.id.edt_answer)).setText("Rex");
                // Lets the posted spinner selection and text changes be delivered before submit
                // reads the fields.
                Host.idle();
                activity.findViewById(R.id.btn_submit).performClick();
            } else if (name.equals("ChangePassword")) {
                // The same pattern is drawn twice, an entry and its repeat, before the app moves
                // on.
                Host.draw(activity.findViewById(R.id.pattern_lock), "12369");
                Host.draw(activity.findViewById(R.id.pattern_lock), "12369");
            } else if (name.equals("MainActivity")) {
                ViewPager pager = activity.findViewById(R.id.viewPager);
                // Page 0 was already saved by the call above, so only pages 1 and 2 get their own
                // pictures, each suffixed with its page title.
                for (int tab = 1; tab < 3; tab++) {
                    pager.setCurrentItem(tab, false);
                    Host.advance(1000);
                    settle();
                    save(activity, "-" + pager.getAdapter().getPageTitle(tab));
                }
            }
            Host.idle();
            // Host.follow returns null when nothing was started, which ends the loop.
            activity = Host.follow(activity);
        }
    }

    /** Glide decodes on its own threads: give the pictures time to arrive. */
    private void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give about a second of real time, since Glide's threads do not
        // run under the looper's control.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.idle();
        }
    }

    private void save(Activity activity, String suffix) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1 because Bitmap.createBitmap rejects a zero width or height, as a
        // root that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the fifth save, of MainActivity with an empty suffix, is named
        // 05-MainActivity.png.
        String name = String.format("%02d-%s%s", ++shot, activity.getClass().getSimpleName(), suffix);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printing the name lists the saved screens in order in the run's output.
        System.out.println(name);
    }
}
