/*
 * Launch screen that seeds default settings at once, plays the logo and title animation, and after
 * one second routes the user onward. If no security question flag is saved or no PIN is stored, it
 * opens the SecurityQuestion screen and sets the static securityQuestionPending flag; otherwise it
 * opens MainActivity. Each route finishes this screen.
 */
package org.bramerel.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.bramerel.gallery.R;
import org.bramerel.gallery.security.SecurityQuestion;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.PrefKeys;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Static, so the value lives for the whole process and can be read without a reference to this
     * screen; it becomes true only on the security-question route.
     */
    public static boolean securityQuestionPending = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Reset on each create so a value left by an earlier launch in the same process does not
        // carry over.
        securityQuestionPending = false;
        applyDefaultSettings();

        ImageView logo = findViewById(R.id.img_appicon);
        logo.startAnimation(AnimationUtils.loadAnimation(this,R.anim.imganimation));
        final TextView textView = findViewById(R.id.txt_gallery);
        textView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.imganimation));

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                boolean isQuestionSet = GalleryPrefs.loadBoolean(SplashScreenActivity.this.getApplicationContext(), PrefKeys.isQuestionSet);
                String password = GalleryPrefs.loadString(SplashScreenActivity.this.getApplicationContext(), "passwordpin");
                // The main screen needs both a saved question flag and a stored PIN; either one
                // missing sends the user to set them up.
                if (!isQuestionSet || password == null) {
                    SplashScreenActivity.securityQuestionPending = true;
                    Intent intent = new Intent(SplashScreenActivity.this.getApplicationContext(),SecurityQuestion.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SplashScreenActivity.this.startActivity(intent);
                    // Finishing here, and after the main-screen start below, keeps this splash off
                    // the back stack.
                    SplashScreenActivity.this.finish();
                    return;
                }
                Intent intent = new Intent(SplashScreenActivity.this.getApplicationContext(),MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SplashScreenActivity.this.startActivity(intent);
                SplashScreenActivity.this.finish();
            }
        },1000);
    }

    /**
     * Runs synchronously in onCreate, before the delayed route fires, so the next screen already
     * sees the defaults; it uses the same "oneTime" test and default values as the timer-driven
     * splash screen.
     */
    private void applyDefaultSettings() {
        if (MyPrefs.getPref(this, "oneTime").equals("0")) {
            MyPrefs.setPref(this, "slideTimeDelay", "2");
            MyPrefs.setPref(this, "gridColumn", "3");
            MyPrefs.setPref(this, "vibrate", "1");
            MyPrefs.setPref(this, "sortType", "Time");
            MyPrefs.setPref(this, "sortOrder", "Descending");
        }
    }
}
