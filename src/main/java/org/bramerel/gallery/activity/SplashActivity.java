/*
 * Launch screen that makes sure the external-storage write permission is held before moving on. A
 * timer thread sleeps three seconds, seeds the default settings when the "oneTime" pref reads "0",
 * opens MainActivity and finishes this screen. The thread starts at once if the permission is
 * already held, or from the permission callback once it is granted; a denial only shows a toast
 * and leaves this screen open. Back and onDestroy interrupt the thread, so its sleep throws and
 * the main screen is never opened from a closed splash.
 */
package org.bramerel.gallery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.MyPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * The single permission checked by hasPermissions and requested at startup; the result handler
     * reads only its first grant entry.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Activity activity;
    Thread splashThread;

    public SplashActivity() {
        this.activity = this;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        this.findViewById(R.id.imageView).post(new ImageViewPostRunnable());
        this.findViewById(R.id.textView).post(new TextViewPostRunnable());
        this.findViewById(R.id.textView2).post(new TextView2PostRunnable());

        // Created here but not started; it starts either just below or in
        // onRequestPermissionsResult after a grant.
        splashThread = new SplashTimerThread();

        if (hasPermissions(activity,permissions)) {
            splashThread.start();
        } else {
            // The request code 257 must match the case in onRequestPermissionsResult, or the grant
            // never starts the timer.
            ActivityCompat.requestPermissions(activity,permissions,257);
        }
    }

    /**
     * Before Android M there are no runtime permissions, so it returns true, as it also does for a
     * null context or array; otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 257:
                try {
                    // Only index 0 is read because one permission is requested. An empty result
                    // array, which a cancelled request gives, throws here and lands in the catch,
                    // which closes the screen.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(activity,"Please grant permission", Toast.LENGTH_SHORT).show();
                    } else {
                        splashThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class TextViewPostRunnable implements Runnable {
        @Override public void run() {

        }
    }


    @Override public void onBackPressed() {
        // Interrupting the sleeping thread makes it throw InterruptedException and skip opening
        // the main screen.
        if (splashThread.isAlive()) {
            splashThread.interrupt();
        }
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        // After a rotation only the new screen's timer opens the main screen.
        splashThread.interrupt();
        super.onDestroy();
    }


    class ImageViewPostRunnable implements Runnable {
        @Override public void run() {
        }
    }

    class TextView2PostRunnable implements Runnable {
        @Override public void run() {}
    }

    class SplashTimerThread extends Thread {
        @Override public void run() {
            try {
                sleep(3000);

                // A "0" value is treated as a first run and seeds the values the settings and
                // slideshow screens read, such as a two-second slide delay; both branches then
                // open MainActivity.
                if (MyPrefs.getPref(activity, "oneTime").equals("0")) {
                    MyPrefs.setPref(activity, "slideTimeDelay", "2");
                    MyPrefs.setPref(activity, "gridColumn", "3");
                    MyPrefs.setPref(activity, "vibrate", "1");
                    MyPrefs.setPref(activity, "sortType", "Time");
                    MyPrefs.setPref(activity, "sortOrder", "Descending");
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                }

                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
