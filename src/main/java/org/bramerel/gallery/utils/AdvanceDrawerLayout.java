/*
 * DrawerLayout that moves, shrinks and rounds its main content as a drawer slides. Every child
 * that is not a NavigationView is wrapped in a CardView inside one FrameLayout container. The
 * slide listener, openDrawer and onConfigurationChanged all go through updateDrawerVisuals, which
 * reads the GravityConfig stored for the drawer's absolute side. With no config for that side, the
 * default scrim colour and elevation are restored. The public setters record those defaults, while
 * updateDrawerVisuals calls the superclass setters so that per-side values never overwrite them.
 */
package org.bramerel.gallery.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.ColorInt;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

public class AdvanceDrawerLayout extends DrawerLayout {

    private static final String TAG = AdvanceDrawerLayout.class.getSimpleName();

    /**
     * A config copies defaultScrimColor and defaultElevation when it is created, so later setter
     * calls do not change configs that already exist. A fresh config has radius 0, margin scale 1
     * and card elevation 0, so the content only shifts sideways by the drawer width.
     */
    private class GravityConfig {

        // // Default values
        /** Corner radius of the content, scaled by the slide offset */
        float radiusScale;
        /** Scale the size of the content by this value */
        float marginScale = 1f;
        /** Custom color to replace the scrim color for each drawer location */
        int scrimColor = defaultScrimColor;
        /** Elevation for the content plane for each drawer location (only displayed on open drawers) */
        float cardElevation = 0;
        /** Drawer elevation for each drawer location */
        float drawerElevation = defaultElevation;
    }

    // // View references
    private FrameLayout contentContainer;

    // // Stores config for each absolute gravity value that has one.
    private HashMap<Integer, GravityConfig> gravityConfigs = new HashMap<Integer, GravityConfig>();

    /**
     * Zero until setScrimColor is called through this class.
     */
    private int defaultScrimColor = 0;
    private float defaultElevation;

    /**
     * This is the last drawer that reported a slide; onConfigurationChanged uses it to reapply
     * visuals.
     */
    public View activeDrawer;

    public AdvanceDrawerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	// The elevation is captured before any config can replace it through
    	// super.setDrawerElevation.
    	defaultElevation = getDrawerElevation();
        addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float offset) {
                activeDrawer = view;
                updateDrawerVisuals(view, offset);
            }

            @Override
            public void onDrawerOpened(View view) {
                // Not used
            }

            @Override
            public void onDrawerClosed(View view) {
                // Not used
            }

            @Override
            public void onDrawerStateChanged(int i) {
                // Not used
            }
        });

        // // Create container for injected views

        contentContainer = new FrameLayout(context);
        // Calling super.addView skips the override below, so the container itself is not wrapped
        // in a CardView. It is added before any inflated children.
        super.addView(contentContainer);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        child.setLayoutParams(params);
        // Routing through the one-argument addView ensures the same wrapping logic applies; the
        // params stay on the child inside the card.
        addView(child);
    }

    @Override
    public void addView(View child) {
        // A NavigationView becomes a real drawer child. Other views get a CardView with zero
        // radius and elevation, so they look unchanged until a drawer slides.
        if(child instanceof NavigationView) {
            super.addView(child);
        }else{
            CardView wrappedContent = new CardView(getContext());
            wrappedContent.setRadius(0);
            wrappedContent.addView(child);
            wrappedContent.setCardElevation(0);
            contentContainer.addView(wrappedContent);
        }

    }

    @Override
    public void setDrawerElevation(float elevation) {
        // The value is kept so that updateDrawerVisuals can restore it for sides without a config.
        this.defaultElevation = elevation;
        super.setDrawerElevation(elevation);
    }

    @Override
    public void setScrimColor(@ColorInt int color) {
        this.defaultScrimColor = color;
        super.setScrimColor(color);
    }

    /**
     * START and END are resolved to LEFT or RIGHT before the lookup. An existing config is kept,
     * so repeated calls are harmless.
     */
    public void ensureGravityConfig(int gravity) {
        gravity = resolveAbsoluteGravity(gravity);
        if(!gravityConfigs.containsKey(gravity)){
            GravityConfig gravityConfig = new GravityConfig();
            gravityConfigs.put(gravity, gravityConfig);
        }
    }

    @Override
    public void openDrawer(final View drawerView, boolean animate) {
        super.openDrawer(drawerView, animate);
        // Posting reapplies the visuals after the open request: offset 1 if the drawer counts as
        // open by then, otherwise 0.
        post(new Runnable() {
            @Override
            public void run() {
                updateDrawerVisuals(drawerView, isDrawerOpen(drawerView) ? 1f : 0);
            }
        });
    }

    @SuppressLint("NewApi")
    private void updateDrawerVisuals(View drawerView, float offset) {
        // START is resolved against the current layout direction, so it is the left side in LTR
        // and the right side in RTL.
        final int absGravityLeft = resolveAbsoluteGravity(Gravity.START);
        final int absGravity = getDrawerAbsoluteGravity(drawerView);

        for(int i=0; i < contentContainer.getChildCount();i++) {
            // The cast holds because addView puts only CardViews into the container.
            CardView cardView = (CardView) contentContainer.getChildAt(i);
            final GravityConfig gravityConfig = gravityConfigs.get(absGravity);
            if(gravityConfig != null){
                cardView.setRadius((int) (gravityConfig.radiusScale * offset));
                super.setScrimColor(gravityConfig.scrimColor);
                super.setDrawerElevation(gravityConfig.drawerElevation);

                // Example: marginScale 0.8, height 1000, offset 0.5 gives (1-0.8)*1000*0.5 = 100,
                // split as 50 top and 50 bottom. The default scale of 1 gives 0.
                float margin = (1 - gravityConfig.marginScale) * getHeight() * offset;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                layoutParams.topMargin = (int) (margin / 2);
                layoutParams.bottomMargin = (int) (margin / 2);
                cardView.setLayoutParams(layoutParams);
                cardView.setCardElevation(gravityConfig.cardElevation * offset);
                // A start-side drawer pushes the content toward the end side by the drawer width
                // plus the card elevation; the other side pushes it the opposite way. Example:
                // width 300, elevation 10, offset 0.5 gives X = 155.
                float teleportX = absGravity == absGravityLeft ? gravityConfig.cardElevation + drawerView.getWidth() : -drawerView.getWidth() - gravityConfig.cardElevation;
                ViewCompat.setX(cardView, teleportX * offset);
            }else{
                // Card geometry is left as it was; only the scrim and drawer elevation fall back
                // to the defaults.
                super.setScrimColor(defaultScrimColor);
                super.setDrawerElevation(defaultElevation);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(activeDrawer != null){
            // This reapplies the final state after the change, using offset 1 for an open drawer
            // and 0 for a closed one.
            updateDrawerVisuals(activeDrawer, isDrawerOpen(activeDrawer) ? 1f : 0);
        }
    }


    int resolveAbsoluteGravity(int gravity) {
        final int layoutDirection = ViewCompat.getLayoutDirection(this);
        // Masking keeps only the horizontal bits, so config keys are plain LEFT or RIGHT values.
        return GravityCompat.getAbsoluteGravity(gravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    int getDrawerAbsoluteGravity(View drawerView) {
        // The drawer view must carry DrawerLayout.LayoutParams, or this cast fails.
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return resolveAbsoluteGravity(gravity);
    }
}
