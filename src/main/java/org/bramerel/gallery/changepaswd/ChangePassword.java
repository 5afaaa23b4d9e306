/*
 * Lets the user set a lock pattern, drawn twice to confirm, and, when opened with the "fromMenu"
 * extra, first asks for the current pattern. One listener on the pattern view runs both stages:
 * the old-pattern check compares the drawing with the "passwordpin" value in GalleryPrefs and, on
 * a match, turns off fromMenu so later drawings take the set-new path. In that path the first
 * drawing is held in firstPattern and the second must equal it, ignoring case, before it is saved.
 * A wrong drawing is marked and cleared after half a second.
 */
package org.bramerel.gallery.changepaswd;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;

import java.util.List;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.SplashScreenActivity;
import org.bramerel.gallery.utils.CustomTextview;
import org.bramerel.gallery.utils.CustomTypefaceSpan;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MaterialLockView;
import org.bramerel.gallery.utils.MyPrefs;

public class ChangePassword extends AppCompatActivity {


    protected CustomTextview titleView, subtitleView;
    MaterialLockView patternLock;
    /**
     * Null means no first drawing yet; once set, it stays until a matching second drawing finishes
     * the screen.
     */
    String firstPattern = null;
    /**
     * True while the old pattern still has to be checked; set false after a correct check.
     */
    boolean fromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password2);

        try {
            // An absent extra leaves the default false, so the screen starts directly at setting a
            // new pattern.
            fromMenu = getIntent().getBooleanExtra("fromMenu", false);
        } catch (Exception e) {

        }

        setupActionBar();

        bindViews();

        setupPatternListener();
    }

    private void setupActionBar() {

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
        SpannableString title = new SpannableString("Change Password");
        // The span covers the whole title, index 0 to its length, with the bundled font.
        title.setSpan(new CustomTypefaceSpan("", font), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(title);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        titleView = findViewById(R.id.txt_title);
        subtitleView = findViewById(R.id.txt_subtitle);
        patternLock = findViewById(R.id.pattern_lock);

        if (fromMenu) {
            titleView.setText("Draw your old Pattern");
        } else
            titleView.setText("Draw your Pattern");
    }


    private void setupPatternListener() {

        patternLock.setOnPatternListener(new MaterialLockView.PatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                Log.e("SimplePattern", "Pattern detected");
                // fromMenu is read on each drawing, so after the old pattern is accepted the next
                // drawing falls into this branch.
                if (!fromMenu) {
                    if (firstPattern == null) {
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        titleView.setText("Redraw Your Pattern");
                        firstPattern = simplePattern;
                        patternLock.clearPattern();
                    } else if (firstPattern != null) {
                        // On a mismatch firstPattern is kept, so the user must redraw until it
                        // matches the first drawing.
                        if (firstPattern.equalsIgnoreCase(simplePattern)) {
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            GalleryPrefs.saveString(getApplicationContext(), "passwordpin", simplePattern);

                            // The "oneTime" preference is set to "1" whenever a pattern is saved.
                            MyPrefs.setPref(ChangePassword.this, "oneTime", "1");
                            // If the splash screen left a pending flag, it is cleared and the main
                            // screen is opened; otherwise this screen just closes.
                            if (SplashScreenActivity.securityQuestionPending) {
                                SplashScreenActivity.securityQuestionPending = false;
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started
                                // from the application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else
                                finish();


                        } else {
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            // The wrong drawing stays on screen for 500 ms before it is cleared.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternLock.clearPattern();
                                }
                            }, 500);
                        }

                    }
                } else {
                    String savedPattern = GalleryPrefs.loadString(getApplicationContext(), "passwordpin");
                    // With no stored pattern, a drawing in this mode changes nothing and the
                    // screen stays on the old-pattern step.
                    if (savedPattern != null) {
                        if (savedPattern.equalsIgnoreCase(simplePattern)) {
                            titleView.setText("Now Change Your Pattern");
                            // firstPattern is reset so the next drawing becomes the first of the
                            // new pair.
                            firstPattern = null;
                            fromMenu = false;
                            patternLock.clearPattern();
                        } else {
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternLock.clearPattern();
                                }
                            }, 500);
                        }
                    }
                }
                // Runs after both branches, so the base listener also sees every drawing.
                super.onPatternDetected(pattern, simplePattern);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstPattern = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
