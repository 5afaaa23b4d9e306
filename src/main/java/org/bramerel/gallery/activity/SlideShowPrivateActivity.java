/*
 * Automatic slideshow over GalleryData.privateMedia, loading each image from the item's new path
 * rather than its media path. It keeps the window title and status bar, unlike the fullscreen
 * slideshow, and paints the status bar black on Lollipop and newer. Paging starts at the index
 * passed in the intent: after a one-second first delay it advances one page every slideTimeDelay
 * seconds, until no next page remains. The handler field is the stop flag: onBackPressed and
 * onDestroy cancel the pending step and null it, and any touch on the pager ends the show.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.SlideTransformer;
import org.bramerel.gallery.widget.CustomViewPager;

public class SlideShowPrivateActivity extends AppCompatActivity {

    private Activity activity;
    private CustomViewPager viewPager;
    private int currentPosition;
    private Runnable slideRunnable;
    private Handler handler;

    public SlideShowPrivateActivity() {
        this.activity = this;
        this.currentPosition = 0;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);

        // A status bar colour takes effect only when the window draws the system bar background
        // and the status bar is not translucent, hence these two flag changes. setStatusBarColor
        // exists only from API 21, which is why the version check is needed.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
        }

        // The launching intent has to carry extras; without the position key the show starts at
        // index 0.
        currentPosition = getIntent().getExtras().getInt(GalleryData.positionKey,0);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PrivateSlidePagerAdapter());
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageTransformer(true,new SlideTransformer());
        handler = new Handler();
        // Read once, so a stored "3" gives 3000 ms between steps for this whole show.
        final int delayMillis = Integer.parseInt(MyPrefs.getPref(activity,"slideTimeDelay"))*1000;

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // the slideshow was stopped before its first step
                if (handler == null) {
                    return;
                }
                // Saved so removeCallbacks can cancel the next repost; until the first run it is
                // null, and the handler check above covers that case.
                slideRunnable = this;
                // With 4 private items the show ends once currentPosition reaches 4, since 5 > 4
                // routes to onBackPressed instead of reposting.
                if (currentPosition+1 <= GalleryData.privateMedia.size()) {
                    // The field is advanced inside the call, before the page change, so the next
                    // run starts from the new position; smooth scrolling lets the page transformer
                    // animate.
                    viewPager.setCurrentItem(currentPosition = currentPosition+1,true);
                    handler.postDelayed(slideRunnable,delayMillis);
                } else {
                    onBackPressed();
                }
            }
        },1000);

        viewPager.setOnTouchListener(new PrivateBackOnTouchListener());
    }

    /**
     * Nulling the handler after removing the callback makes any step already queued return without
     * paging.
     */
    @Override public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
            handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    @Override protected void onDestroy() {
        // A screen closed by rotation or by the system stops its slideshow as back does.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Any touch action, down, move or up, stops the show and leaves the screen.
     */
    class PrivateBackOnTouchListener implements View.OnTouchListener {
        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                default:
                    onBackPressed();
                    break;
            }
            return false;
        }
    }

    /**
     * Each page is a PhotoView filled by Glide from the item's new path; the count follows the
     * current size of the private list.
     */
    public class PrivateSlidePagerAdapter extends PagerAdapter {
        @Override public int getCount() {
            return GalleryData.privateMedia.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext()).load(GalleryData.privateMedia.get(position).getMediaNewPath()).into(imageView);
            container.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public int getItemPosition(Object object) {
            if (GalleryData.privateMedia.contains(object))
                return GalleryData.privateMedia.indexOf(object);
            else
                return PagerAdapter.POSITION_NONE;
        }
    }
}
