/*
 * Full-screen automatic slideshow over GalleryData.sortedMedia, starting at the index passed in
 * the launching intent. A Handler runnable first fires after one second, then advances one page
 * and reposts itself every slideTimeDelay seconds, until no next page remains and it calls
 * onBackPressed. The handler field doubles as the stop flag: onBackPressed and onDestroy cancel
 * the pending step and null it, and the runnable checks it before acting. Any touch on the pager
 * also ends the show.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

public class SlideShowActivity extends AppCompatActivity {

    private Activity activity;
    private CustomViewPager viewPager;
    private int currentPosition;
    private Runnable slideRunnable;
    private Handler handler;

    public SlideShowActivity() {
        this.activity = this;
        this.currentPosition = 0;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_show);

        // getExtras() is read directly, so the launching intent has to carry extras; the position
        // key falls back to 0 when it is missing.
        currentPosition = getIntent().getExtras().getInt(GalleryData.positionKey,0);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new SlidePagerAdapter());
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageTransformer(true,new SlideTransformer());
        handler = new Handler();
        // Read once when the screen is created, so a stored "2" gives 2000 ms for the whole show,
        // and later settings changes do not apply until the next launch.
        final int delayMillis = Integer.parseInt(MyPrefs.getPref(activity,"slideTimeDelay"))*1000;

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // the slideshow was stopped before its first step
                if (handler == null) {
                    return;
                }
                // Keeps a reference to this runnable so the stop paths can remove its next post.
                // Before the first run it is still null, so the very first post cannot be named
                // for removal and relies on the handler check above.
                slideRunnable = this;
                // The show ends only once currentPosition+1 exceeds the list size; with 10 items,
                // reaching currentPosition 10 gives 11 > 10 and calls onBackPressed.
                if (currentPosition+1 <= GalleryData.sortedMedia.size()) {
                    // The assignment inside the call updates the field before the page changes,
                    // and the smooth-scroll flag lets the SlideTransformer animate the move.
                    viewPager.setCurrentItem(currentPosition = currentPosition+1,true);
                    handler.postDelayed(slideRunnable,delayMillis);
                } else {
                    onBackPressed();
                }
            }
        },1000);

        viewPager.setOnTouchListener(new BackOnTouchListener());
    }

    /**
     * Cancels the pending step and drops the handler before leaving, so a step already queued sees
     * null and returns instead of paging a closing screen.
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
     * Every touch action, whatever its type, ends the slideshow through onBackPressed.
     */
    class BackOnTouchListener implements View.OnTouchListener {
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
     * Builds one zoomable PhotoView per page and loads the image from the item's media path with
     * Glide; the page count is read from the shared list each time it is asked.
     */
    public class SlidePagerAdapter extends PagerAdapter {
        @Override public int getCount() {
            return GalleryData.sortedMedia.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext()).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(imageView);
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
            if (GalleryData.sortedMedia.contains(object))
                return GalleryData.sortedMedia.indexOf(object);
            else
                return PagerAdapter.POSITION_NONE;
        }
    }
}
