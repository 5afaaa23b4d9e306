package org.bramerel.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import org.bramerel.gallery.Host;
import org.bramerel.gallery.R;
import org.bramerel.gallery.album.AlbumFragment;
import org.bramerel.gallery.album.PrivateFragment;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.security.ForgotPAssword;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.PrefKeys;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application returned by Host.install; the tests reach the shadow package manager, broadcasts
     * and preferences through it.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = Host.install();
    }

    /**
     * Runs the menu action for the item id, then idles the main looper so posted work runs. It
     * then pops the next started intent, which is null when the item started nothing, as the
     * feedback check relies on.
     */
    private Intent drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.idle();
        // getNextStartedActivity consumes the intent, so each call sees only what the latest
        // action started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Installs another app whose activity takes the given action (and scheme). */
    private void resolves(String action, String scheme) {
        // The component name only has to be registered; matching is done by the filter below.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Handler");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents are resolved against filters that carry the default category, so
        // without it the handler would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme leaves the filter data-less, which matches intents carrying no URI, such
        // as the camera capture intent.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The activity is registered first because the intent filter is attached to that
        // registered component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        main = Host.launchMain();
        // No mail handler is registered at this point, so feedback starts nothing and only shows
        // the toast.
        assertNull(drawer(R.id.nav_feedback));
        assertEquals("mail app not installed", ShadowToast.getTextOfLatestToast());

        Intent change = drawer(R.id.nav_changepassword);
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        // The change-password screen receives fromMenu=true when it is reached from the drawer.
        assertTrue(change.getBooleanExtra("fromMenu", false));
        assertEquals(ForgotPAssword.class.getName(), drawer(R.id.nav_forgotpassword).getComponent().getClassName());

        // Share wraps an ACTION_SEND intent in a chooser, and the real intent travels in
        // EXTRA_INTENT.
        Intent chooser = drawer(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=org.bramerel.gallery"));

        assertEquals(Uri.parse("market://details?id=org.bramerel.gallery"), drawer(R.id.nav_rateUs).getData());
        // The photo-frame row opens a store link whose id query parameter names another app's
        // package.
        main.findViewById(R.id.rlt_photoframe).performClick();
        assertEquals("com.gs.photoframe", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("id"));

        // With no market app, the store's web page opens instead.
        resolves(Intent.ACTION_VIEW, "http");
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market URI now fails and only the http handler registered just above can take the
        // request.
        shadowOf(app).checkActivities(true);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=org.bramerel.gallery"), drawer(R.id.nav_rateUs).getData());
    }

    @Test
    public void optionsCameraAndSettings() {
        main = Host.launchMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // On the timeline tab only the camera item is shown; sort and slide show stay hidden.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_camera).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_sort).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_slide_show).isVisible());

        // Without a registered capture handler the camera item would have nothing to start.
        resolves(MediaStore.ACTION_IMAGE_CAPTURE, null);
        shadowOf(main).clickMenuItem(R.id.menu_camera);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI from the app's file provider, while its path points to a
        // time-stamped JPEG under DCIM/Camera.
        assertEquals("org.bramerel.gallery.album.picture1.provider", output.getAuthority());
        assertTrue(output.getPath(), output.getPath().matches("/external/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        // Delivering RESULT_OK for the capture makes the activity broadcast a media-scan request,
        // which is then the latest broadcast.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // Only the last path segment is compared, because the scan URI and the provider URI spell
        // the directory differently.
        assertTrue(scan.getData().getPath().endsWith(output.getLastPathSegment()));

        shadowOf(main).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rotated while the camera app runs: the capture is still scanned, and back still exits. */
    @Test
    public void recreatedMainScansTheCaptureAndExitsOnBack() {
        resolves(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The activity is built through a controller here instead of Host.launchMain so that
        // recreate can be called on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_camera);
        Uri output = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate destroys the instance and builds a new one, as a rotation does; the new
        // instance must still know the capture's output file in order to scan it.
        main = screen.recreate().get();
        Host.idle();
        // The new instance never started the capture, so the result is handed straight to its
        // onActivityResult.
        main.onActivityResult(259, Activity.RESULT_OK, null);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(scan.getData().getPath().endsWith(output.getLastPathSegment()));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenCountsExitsThenAsksForRating() {
        main = Host.launchMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The closing slide ends on the frame drawn after it.
        Host.advance(1000);
        // computeScroll advances the drawer's scroller by hand, since no real frame is drawn in
        // the test.
        drawer.computeScroll();
        Host.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second one, below, exits.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The counter is absent (-1) before the first exit, which stores 0.
        assertEquals(0, GalleryPrefs.loadInt(app, PrefKeys.appOpeningCounter));

        // With the counter preset to 4, the next exit shows the rating dialog instead of
        // finishing.
        GalleryPrefs.saveInt(app, PrefKeys.appOpeningCounter, 4);
        main = Host.launchMain();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button dismisses the dialog and lets the exit go through.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
        main = Host.launchMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // After the neutral choice the counter stays at 4 and a later exit finishes with no
        // dialog.
        assertEquals(4, GalleryPrefs.loadInt(app, PrefKeys.appOpeningCounter));
    }

    @Test
    public void tabsSwitchBetweenTimelineAlbumAndPrivate() {
        main = Host.launchMain();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The TabLayout's first child is the strip holding the tab views, so its children are the
        // three tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        Host.idle();
        assertEquals(1, pager.getCurrentItem());
        // AlbumFragment.instance is a static reference, and its view exists only once the pager
        // has built that page.
        assertNotNull(AlbumFragment.instance.getView());
        tabs.getChildAt(2).performClick();
        Host.idle();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(PrivateFragment.instance.getView());

        // The drawer's Album item shows the pager on that tab; back returns to the timeline.
        drawer(R.id.nav_album);
        assertEquals(1, pager.getCurrentItem());
        // Back on any tab other than the timeline returns to tab 0 instead of finishing.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAndThePagesAreBuiltOnGrant() {
        // The permission is denied before launch so that the activity has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Host.launchMain();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Until the grant arrives the pager has no adapter, so no pages are built.
        assertNull(pager.getAdapter());
        // The grant below must answer with this same request code, 0.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result on its own, so the test grants the
        // permission in the shadow and then calls the callback itself.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idle();
        assertEquals(3, pager.getAdapter().getCount());
    }
}
