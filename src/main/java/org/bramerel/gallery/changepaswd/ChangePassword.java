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
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MaterialLockView;
import org.bramerel.gallery.utils.MyPrefs;

public class ChangePassword extends AppCompatActivity {


    protected CustomTextview titleView, subtitleView;
    MaterialLockView patternLock;
    String firstPattern = null;
    boolean fromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password2);

        try {
            fromMenu = getIntent().getBooleanExtra("fromMenu", false);
        } catch (Exception e) {

        }

        setupActionBar();

        bindViews();

        setupPatternListener();
    }

    private void setupActionBar() {

        Typeface Font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
        SpannableString s = new SpannableString("Change Password");
        s.setSpan(new org.bramerel.gallery.utils.CustomTypefaceSpan("", Font), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(s);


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
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                Log.e("SimplePattern", "Pattern detected");
                if (!fromMenu) {
                    if (firstPattern == null) {
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        titleView.setText("Redraw Your Pattern");
                        firstPattern = SimplePattern;
                        patternLock.clearPattern();
                    } else if (firstPattern != null) {
                        if (firstPattern.equalsIgnoreCase(SimplePattern)) {
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            GalleryPrefs.saveString(getApplicationContext(), "passwordpin", SimplePattern);

                            MyPrefs.setPref(ChangePassword.this, "oneTime", "1");
                            if (SplashScreenActivity.securityQuestionPending) {
                                SplashScreenActivity.securityQuestionPending = false;
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else
                                finish();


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
                } else {
                    String previousCipher = GalleryPrefs.loadString(getApplicationContext(), "passwordpin");
                    if (previousCipher != null) {
                        if (previousCipher.equalsIgnoreCase(SimplePattern)) {
                            titleView.setText("Now Change Your Pattern");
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
                super.onPatternDetected(pattern, SimplePattern);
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
