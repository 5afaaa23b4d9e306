/*
 * Main gallery screen: a navigation drawer and toolbar host either a three-tab pager (timeline,
 * albums, private) or, for the drawer's image and video entries, a grid fragment placed in the
 * main content area instead. navIndex and currentTitle record the chosen drawer entry, and every
 * switch runs through selectNavItem, which checks the menu item, shows or hides the pager and
 * tabs, sets the toolbar title and refreshes the options menu. Static flags set by the viewer
 * activities are read when a tab is selected, and the static reloadTabs lets other screens refresh
 * the tab fragments through their static instances. Back presses close the drawer, return to the
 * timeline, or exit through a rate prompt driven by a stored exit counter. A camera capture writes
 * to a path kept in photoPath, which survives recreation through the saved state.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.gs.customlist.module.AdAvailability;
import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.apimaster.NativeIntegration;
import org.gs.customlist.module.classess.AdConstants;
import org.gs.customlist.module.classess.AdPreferences;
import org.gs.customlist.module.classess.ConnectionChecker;
import org.bramerel.gallery.R;
import org.bramerel.gallery.album.AlbumFragment;
import org.bramerel.gallery.album.GalleryVideoFragment;
import org.bramerel.gallery.album.ImageGridFragment;
import org.bramerel.gallery.album.PrivateFragment;
import org.bramerel.gallery.album.TimeLineFragment;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.security.ForgotPAssword;
import org.bramerel.gallery.utils.AdvanceDrawerLayout;
import org.bramerel.gallery.utils.CustomTypefaceSpan;
import org.bramerel.gallery.utils.CustomViewPager;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.StoragePermissionHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.PrefKeys;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Only the image and video titles reach the toolbar, through selectNavItem; for entries 0 to 2
     * the toolbar shows the app name.
     */
    private final String albumTitle = "Album";
    private final String imageTitle = "Image";
    private final String privateTitle = "Private";
    private final String timelineTitle = "Timeline";
    private final String videoTitle = "Video";
    public int[] tabIcons = {
            R.drawable.video_selector,
            R.drawable.photo_selecter,
            R.drawable.private_selector
    };
    SectionsPagerAdapter pagerAdapter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    AdvanceDrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private Activity activity = this;
    private Toolbar toolbar;
    private TextView titleText;
    private Handler handler;
    /**
     * currentTitle starts as the album title, but a fresh start in onCreate replaces it with the
     * timeline title before anything reads it.
     */
    private String photoPath, currentTitle = albumTitle;
    private boolean adShown = false;
    private Fragment currentFragment;
    /**
     * navIndex values: 0 timeline, 1 album and 2 private are pager tabs; 3 image grid and 4 video
     * grid. It is also the position of the checked drawer item in checkNavItem, so the top-level
     * menu order must follow these numbers.
     */
    private int navIndex = 0;
    /**
     * Nothing in this class sets firstRun to false, so a back press from any entry other than 0
     * always returns to the timeline first.
     */
    private boolean firstRun = true;
    private NavigationView navigationView;

    /**
     * Static so other classes can reach the pager; it stays null until storage permission is
     * granted and setupViewPager runs.
     */
    public static CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_drawer);
        handler = new Handler();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleText = toolbar.findViewById(R.id.txtToolbarTitle);

        resetTitle();

        // Ads start after a delay on the main thread, so the layout work below is not held up by
        // them.
        loadAds();
        setupDrawer();
        // Without storage permission this only requests it; the pager is then built later from
        // onRequestPermissionsResult.
        setupViewPager();
        // This must run before openPhotoFrameStore and selectNavItem, which read the
        // navigationView field it assigns. The local variable in setupDrawer does not set
        // that field.
        setupNavigation();
        openPhotoFrameStore();

        // Each ad unit key is stored with its own value as the value, on every creation; commit
        // writes synchronously before the method goes on.
        prefs = getSharedPreferences(GalleryData.prefsName, MODE_PRIVATE);
        prefEditor = prefs.edit();
        prefEditor.putString(GalleryData.adUnit1, GalleryData.adUnit1);
        prefEditor.putString(GalleryData.adUnit2, GalleryData.adUnit2);
        prefEditor.putString(GalleryData.adUnit3, GalleryData.adUnit3);
        prefEditor.putString(GalleryData.adUnit4, GalleryData.adUnit4);
        prefEditor.commit();

        // navIndex and currentTitle are not in the saved state, so after a recreation they go back
        // to their field defaults (0 and the album title) and no entry is reselected here.
        if (savedInstanceState == null) {
            navIndex = 0;
            currentTitle = timelineTitle;
            selectNavItem();
        } else {
            // A capture started before the activity was recreated reports to the same path.
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is null until a capture starts; a null string is stored as is.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        // The static pager must not keep this screen alive once it is gone.
        if (viewPager == findViewById(R.id.viewPager))
            viewPager = null;
        super.onDestroy();
    }

    private void loadAds() {
        // Runs once, 800 ms after creation. With no connection it returns before the native ad
        // step. The native ad loads either when AdAvailability reports available or, failing that,
        // when the stored native-loaded flag is false. Any exception is caught and ignored, so ad
        // failures never reach the screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    ConnectionChecker con = new ConnectionChecker(getApplicationContext());
                    if (con.isConnected()) {
                        AdManager.getInstance().init(MainActivity.this, getString(R.string.google_interstrial), getResources().getString(R.string.facebook_interstrial));
                        AdManager.getInstance().loadInterstitial();
                    } else {
                        return;
                    }
                    AdAvailability availability = new AdAvailability(MainActivity.this);
                    if (availability.isAvailable()) {
                        NativeIntegration myNativeIntegration = new NativeIntegration(MainActivity.this);
                        myNativeIntegration.load();
                    } else if (!AdPreferences.getBoolean(getApplicationContext(), AdConstants.nativeLoadedKey)) {
                        NativeIntegration myNativeIntegration = new NativeIntegration(MainActivity.this);
                        myNativeIntegration.load();
                    }
                } catch (Exception ep) {
                }
            }
        }, 800);
    }

    /**
     * The first header view holds a container that opens the store page in a new task through an
     * ACTION_VIEW intent.
     */
    private void openPhotoFrameStore() {
        View headerView = navigationView.getHeaderView(0);
        RelativeLayout rltPhotoframe = headerView.findViewById(R.id.rlt_photoframe);
        rltPhotoframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gs.photoframe"));
                startActivity(intent);
            }
        });
    }

    /**
     * The toggle links the toolbar button to the drawer, and syncState draws the indicator to
     * match the drawer's current open or closed state. Both edges are configured on the custom
     * drawer layout.
     */
    public void setupDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.ensureGravityConfig(GravityCompat.START);
        drawerLayout.ensureGravityConfig(GravityCompat.END);
        // When setHomeIndicator turns the drawer indicator off, the toolbar's up arrow is routed
        // through this listener to onBackPressed.
        drawerToggle.setToolbarNavigationClickListener(new BackClickListener());
    }

    /**
     * Builds the pager only with storage permission; otherwise it asks for it with request code 0,
     * which onRequestPermissionsResult answers by calling this method again.
     */
    private void setupViewPager() {
        StoragePermissionHelper storagePermissionHelper = new StoragePermissionHelper(MainActivity.this);
        if (storagePermissionHelper.hasStoragePermission()) {
            viewPager = findViewById(R.id.viewPager);
            // A limit of 3 with three pages keeps every page alive once created, so the static
            // fragment instances used by the listener below stay attached.
            viewPager.setOffscreenPageLimit(3);
            pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            if (viewPager != null) {
                viewPager.setPagingEnabled(true);
                viewPager.setAdapter(pagerAdapter);
            }
            SmartTabLayout viewPagerTab = findViewById(R.id.tabLayout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewPagerTab.setElevation(5);
            }
            viewPagerTab.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                // Each flag is cleared before its refresh, so one change on another screen causes
                // one reload. Position 0 refreshes the timeline after a media change, position 2
                // reloads the private tab after a hidden-item change, and a restore from the
                // private viewer refreshes both timeline and albums whatever tab is selected.
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        if (ShowImageActivity.mediaChanged) {
                            ShowImageActivity.mediaChanged = false;
                            TimeLineFragment.instance.refresh();
                        }
                    } else if (position == 2) {
                        if (ShowImageActivity.privateChanged) {
                            ShowImageActivity.privateChanged = false;
                            PrivateFragment.instance.reloadMedia();
                        }
                    }
                    if (ShowPrivateImageActivity.mediaRestored) {
                        ShowPrivateImageActivity.mediaRestored = false;
                        TimeLineFragment.instance.refresh();
                        AlbumFragment.instance.reloadAlbums();
                    }
                }
            });
        } else {
            storagePermissionHelper.requestStoragePermission(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the code setupViewPager uses. On denial only a log entry is made, so the pager
        // stays unbuilt until the next creation asks again.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    setupViewPager();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
            }
            break;
        }
    }


    public void resetTitle() {
        titleText.setText(getResources().getString(R.string.app_name));
    }

    public void setToolbarTitle(String s) {
        titleText.setText(s);
    }

    /**
     * true swaps the drawer icon for an up arrow whose clicks reach onBackPressed through
     * BackClickListener; false restores the drawer icon.
     */
    public void setHomeIndicator(boolean isDrawerLocked, int drawerPosition) {
        if (isDrawerLocked == true) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Assigns the navigationView field used by openPhotoFrameStore, checkNavItem and
     * selectNavItem.
     */
    private void setupNavigation() {
        navigationView = findViewById(R.id.nav_view);
        applyMenuFont(navigationView.getMenu());
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Only top-level items are restyled; items inside submenus keep their default font.
     */
    private void applyMenuFont(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            String fontPath = "fonts/Montserrat-Light.otf";
            Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
            SpannableString newTitle = new SpannableString(mi.getTitle());
            // The span covers 0 to the full title length, so the whole title uses the asset font.
            newTitle.setSpan(new CustomTypefaceSpan("", tf), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(newTitle);
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (firstRun && navIndex != 0) {
                navIndex = 0;
                currentTitle = timelineTitle;
                selectNavItem();
            } else {
                // A recreated pager restores its pages without getItem, and without storage
                // permission there are none.
                if (currentFragment == null)
                    currentFragment = TimeLineFragment.instance;
                TimeLineFragment timeLine = (TimeLineFragment) currentFragment;
                // The screen exits when there is no timeline instance or when hideAlbumView
                // returns true; otherwise it exits only if currentFragment is not a
                // TimeLineFragment.
                boolean noAlbumOpen = timeLine == null || timeLine.hideAlbumView();
                if (noAlbumOpen) {
                    handleExit();
                } else if (!(currentFragment instanceof TimeLineFragment)) {
                    handleExit();
                }
            }
        } catch (Exception ep) {
            Log.e("Error->", ep.getMessage());
        }
    }

    /**
     * With the rated flag stored, the screen simply finishes. Otherwise the stored counter
     * decides: below 4 it is incremented and the screen finishes, at 4 or more the rate dialog is
     * shown and the screen stays open until a button is chosen. Example: a stored 3 is saved as 4
     * and the screen closes; the next exit finds 4 and shows the dialog.
     */
    public void handleExit() {
        if (GalleryPrefs.loadBoolean(getApplicationContext(), PrefKeys.isRateGiven)) {
            finish();
        } else {
            int count = GalleryPrefs.loadInt(getApplicationContext(), PrefKeys.appOpeningCounter);
            if (count >= 4) {
                showRateDialog();
            } else {
                GalleryPrefs.saveInt(getApplicationContext(), PrefKeys.appOpeningCounter, (count + 1));
                finish();
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (navIndex == 3 || navIndex == 4) {
            if (navIndex == 3) {
                menu.findItem(R.id.menu_slide_show).setVisible(true);
            } else {
                menu.findItem(R.id.menu_slide_show).setVisible(false);
            }
            menu.findItem(R.id.menu_sort).setVisible(true);
        } else {
            menu.findItem(R.id.menu_slide_show).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must hold the camera, sort, slideshow and setting items that the other
        // menu methods look up.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every case breaks to the super call, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_camera:
                dispatchCamera();
                break;
            case R.id.menu_sort:
                // The dialog opens with the radio buttons checked from the stored preferences,
                // compared case-insensitively; a stored value that matches no label leaves that
                // group unchecked.
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_sort_image);

                dialog.show();
                final RadioGroup rgSortType = dialog.findViewById(R.id.rgSortType);
                final RadioGroup rgSortOrder = dialog.findViewById(R.id.rgSortOrder);

                String sortType = MyPrefs.getPref(activity, "sortType");
                String sortOrder = MyPrefs.getPref(activity, "sortOrder");

                if (sortType.equalsIgnoreCase("Title")) {
                    rgSortType.check(R.id.rbTitle);
                } else if (sortType.equalsIgnoreCase("Time")) {
                    rgSortType.check(R.id.rbTime);
                } else if (sortType.equalsIgnoreCase("Size")) {
                    rgSortType.check(R.id.rbSize);
                }

                if (sortOrder.equalsIgnoreCase("Ascending")) {
                    rgSortOrder.check(R.id.rbAscending);
                } else if (sortOrder.equalsIgnoreCase("Descending")) {
                    rgSortOrder.check(R.id.rbDescending);
                }
                dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog(dialog);
                    }
                });
                // Confirm stores the checked buttons' visible labels as the preference values, so
                // those labels must match the strings compared above. Only the grid fragment shown
                // at that moment is reloaded with the new order.
                dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectId = rgSortType.getCheckedRadioButtonId();
                        RadioButton radioButton = rgSortType.findViewById(selectId);
                        int selectedSortId = rgSortOrder.getCheckedRadioButtonId();
                        RadioButton selectedRbtn = rgSortOrder.findViewById(selectedSortId);
                        MyPrefs.setPref(activity, "sortType", String.valueOf(radioButton.getText()));
                        MyPrefs.setPref(activity, "sortOrder", String.valueOf(selectedRbtn.getText()));
                        Log.i("SortList", radioButton.getText() + " - " + selectedRbtn.getText());
                        DialogUtils.dismissDialog(dialog);
                        if (currentFragment instanceof GalleryVideoFragment) {
                            ((GalleryVideoFragment) currentFragment).reloadGallery();
                        } else if (currentFragment instanceof ImageGridFragment) {
                            ((ImageGridFragment) currentFragment).refreshGallery();
                        }
                    }
                });
                break;
            case R.id.menu_slide_show:
                // The slideshow starts from the first item; on any other screen nothing happens.
                if (currentFragment instanceof ImageGridFragment) {
                    ((ImageGridFragment) currentFragment).openSlideShow(0);
                }
                break;

            case R.id.menu_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 259 is the request code used by dispatchCamera, and photoPath was set by createImageFile
        // just before the camera started (kept in the saved state across a recreation). Cancelled
        // or failed captures skip the notify call.
        if (requestCode == 259 && resultCode == RESULT_OK) {
            MediaUtils.notifyMediaScanner(activity, new File(photoPath));
        }
    }

    /**
     * Fixed at three pages; the title array from resources replaces the initial empty array and
     * must hold at least three entries, since getPageTitle indexes it directly.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount = 3;
        String tabTitles[] = new String[tabCount];

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.TabMenuList);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    currentFragment = fragment = new TimeLineFragment();
                    break;

                case 1:
                    fragment = new AlbumFragment();
                    break;

                case 2:
                    fragment = new PrivateFragment();
                    break;

                default:
                    fragment = new AlbumFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_feedback:
                // Feedback opens only when that mail package is installed and some activity
                // resolves the mailto intent; otherwise a toast is shown or nothing happens.
                if (isPackageInstalled("com.google.android.gm")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "mail app not installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.nav_changepassword:
                intent = new Intent(getApplicationContext(), ChangePassword.class);
                intent.putExtra("fromMenu", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.nav_forgotpassword:
                intent = new Intent(getApplicationContext(), ForgotPAssword.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.nav_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The share text carries this app's own package name, so it points at whichever
                // build is running.
                String body = "Install this Gallery application.\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(share, "Share via"));
                break;

            case R.id.nav_rateUs:
                // The market scheme opens the store app in a separate task that is not kept in
                // history; without a handler for it, the web store page opens instead.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.nav_album:
                navIndex = 1;
                currentTitle = albumTitle;
                selectNavItem();
                break;
            case R.id.nav_private:
                navIndex = 2;
                currentTitle = privateTitle;
                selectNavItem();
                break;
            case R.id.nav_image:
                navIndex = 3;
                currentTitle = imageTitle;
                selectNavItem();
                break;
            case R.id.nav_video:
                navIndex = 4;
                currentTitle = videoTitle;
                selectNavItem();
                break;
            default:
                // Any item not handled above (the Timeline item) falls back to the timeline state.
                navIndex = 0;
                currentTitle = timelineTitle;
                selectNavItem();
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Only whether the lookup succeeds matters; the flag's activity data is discarded, and
     * NameNotFoundException means the package is absent.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void checkNavItem() {
        // Uses the item's position, not its id; for example navIndex 3 checks the fourth top-level
        // item.
        navigationView.getMenu().getItem(navIndex).setChecked(true);
    }

    /**
     * The Timeline's months, the Album tab (its Favorite tile recounted) and, where hidden items
     * changed, the Private tab follow a change of the files made on another screen, one second
     * later as after the Timeline's own tasks.
     */
    public static void reloadTabs(final boolean hiddenChanged) {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread. Any exception, such as a fragment instance that
        // has not been created yet, ends the run silently and skips the remaining reloads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeLineFragment.instance.refresh();
                    AlbumFragment.instance.reloadAlbums();
                    if (hiddenChanged)
                        PrivateFragment.instance.reloadMedia();
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    private void selectNavItem() {
        checkNavItem();
        // Items 0 to 2 are the pager's tabs; 3 and 4 put a grid screen in the pager's place.
        int pagerVisibility = navIndex < 3 ? View.VISIBLE : View.GONE;
        // Both views are looked up by id on each call, so this works even when the pager field is
        // still null.
        findViewById(R.id.viewPager).setVisibility(pagerVisibility);
        findViewById(R.id.tabLayout).setVisibility(pagerVisibility);
        if (navIndex < 3) {
            resetTitle();
            // pagerAdapter is null when storage permission was not granted, in which case the tab
            // switch is skipped.
            if (pagerAdapter != null) {
                viewPager.setCurrentItem(navIndex);
            }
            // Coming back from a grid entry removes that grid from the content area and points
            // currentFragment back at the timeline's static instance.
            if (currentFragment instanceof ImageGridFragment || currentFragment instanceof GalleryVideoFragment) {
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                currentFragment = TimeLineFragment.instance;
            }
        } else {
            // An open month closes first, as the grid screen refills the shared list.
            if (currentFragment instanceof TimeLineFragment)
                ((TimeLineFragment) currentFragment).hideAlbumView();
            setToolbarTitle(currentTitle);
            // A new grid fragment is created on every selection, even when the same entry is
            // chosen again; replace drops whatever fragment held the content area.
            currentFragment = navIndex == 3 ? new ImageGridFragment() : new GalleryVideoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, currentFragment).commit();
        }
        invalidateOptionsMenu();
    }

    private File createImageFile() throws IOException {
        // The pattern gives "IMG_" plus eight date digits, an underscore, six time digits and
        // ".jpg", so two captures within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        File image = new File(dir, imageFileName);
        // Only a path is built here: no file or directory is created. Setting photoPath is the
        // side effect that onActivityResult and the saved state depend on.
        photoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera activity to handle the intent, the menu item does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for it, and the camera
                // writes to the returned content URI.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        "org.bramerel.gallery.album.picture1.provider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // 259 is the request code that onActivityResult checks before notifying the media
                // scanner.
                startActivityForResult(takePictureIntent, 259);
            }
        }
    }

    private void showRateDialog() {
        // Three choices: rate stores the rated flag and opens the store page but leaves this
        // screen open; "no" finishes without storing anything, so the dialog returns on the next
        // exit; "Never" stores the rated flag and finishes, so later exits close at once.
        // Exceptions while building or showing the dialog are ignored.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_DayNight_Dialog)
                    .setTitle(R.string.rate_dialog_title)
                    .setMessage(R.string.rate_dialog_message)
                    .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                GalleryPrefs.saveBoolean(getApplicationContext(), PrefKeys.isRateGiven, true);
                                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GalleryPrefs.saveBoolean(getApplicationContext(), PrefKeys.isRateGiven, true);
                            MainActivity.this.finish();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception ex) {
        }
    }
}
