/*
 * Shows the private media items one per page in a swipeable pager and lets the user restore,
 * delete, rename, edit, inspect, set as, or slide-show the current item. onCreate copies the
 * shared GalleryData.privateMedia list into mediaList, may show an ad, then builds the toolbar,
 * binds the bottom bar and creates the pager at the position passed in the intent. The toolbar
 * menu and the bottom bar with its More popup offer the same actions through two dispatchers.
 * Deletes and restores first edit mediaList, then publish a new copy back to
 * GalleryData.privateMedia and refresh the pager, and the screen finishes once the list is empty.
 * Rename, set-as and detail actions read currentIndex, which the page listener keeps in step with
 * the pager.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.classess.AdConstants;
import org.gs.customlist.module.classess.AdPreferences;
import org.gs.customlist.module.listener.AdListener2;
import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.PageTransformer;
import org.bramerel.gallery.widget.HackyViewPager;

/**
 * Also serves as the click listener for the bottom bar buttons and the More popup items, and
 * dispatches on view id in onClick.
 */
public class ShowPrivateImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias for this activity, used as the Context inside anonymous listeners and the inner task,
     * where a bare this would refer to the inner object.
     */
    private Activity activity = this;
    /**
     * Looked up in bindClickListeners, so that method must run before initViewPager uses it.
     */
    private HackyViewPager viewPager;

    private MediaPagerAdapter pagerAdapter;
    /**
     * Local copy of GalleryData.privateMedia; each delete or restore edits this list first and
     * then republishes a new copy to the shared field.
     */
    private ArrayList<CustomMediaPrivate> mediaList;
    private Toolbar toolbar;
    private TextView titleText;
    /**
     * Created anew each time the More button is pressed; popup and menu actions dismiss it before
     * doing their work.
     */
    private PopupWindow moreMenuPopup;

    /**
     * Tracks toolbar visibility for ToggleControlsListener; starts true to match onCreate making
     * the toolbar visible.
     */
    private boolean toolbarVisible = true;

    /**
     * Activity-wide database helper, closed on back press or when the list empties; the restore
     * task opens and closes its own helper.
     */
    private GalleryDbHelper mediaDatabase;

    /**
     * Position of the shown item: set from the intent, then updated by onPageSelected and by the
     * delete handlers.
     */
    private int currentIndex = 0;
    /**
     * Scratch file reused by several actions, each of which reassigns it from the current item
     * first: the private path for set-as and details, the original path for rename.
     */
    private File currentFile;
    /**
     * English-locale pattern with full month name, two-digit day, four-digit year and a 12-hour
     * time with seconds and an AM/PM marker, used only in the detail dialog.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Static flag raised one second after a successful restore; being static it outlives this
     * instance, and nothing in this class resets it.
     */
    public static boolean mediaRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_private_image);
        // All setup runs inside one try with an empty catch, so any exception, such as a missing
        // extras bundle, silently skips every remaining step.
        try {
            Window window = activity.getWindow();
            // A status bar color only takes effect when the window draws system bar backgrounds
            // and the translucent status flag is off, so both flags are set before the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
            }
            // Copying means local removals leave GalleryData.privateMedia untouched until a
            // handler republishes the list.
            mediaList = new ArrayList<>(GalleryData.privateMedia);
            // May show an ad before the screen is built; see maybeShowAd for the odds.
            maybeShowAd();
            mediaDatabase = new GalleryDbHelper(activity);
            // The starting position defaults to 0 when the extra is absent.
            currentIndex = getIntent().getExtras().getInt(GalleryData.positionKey, 0);
            if(mediaList != null) {
                // The size check means an out-of-range position leaves currentFile null here
                // instead of throwing.
                if(mediaList.size() > currentIndex) {
                    currentFile = new File(mediaList.get(currentIndex).getMediaNewPath());
                }
            }

            // Order matters: initToolbar sets titleText and bindClickListeners sets viewPager, and
            // initViewPager uses both.
            initToolbar();
            bindClickListeners();
            initViewPager();
            toolbar.setVisibility(View.VISIBLE);
        }catch (Exception e){
        }
    }

    /**
     * Replaces the action bar with the layout toolbar and shows the back arrow; initViewPager
     * later overwrites the placeholder title with the file name.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = toolbar.findViewById(R.id.txtToolbarTitle);
        titleText.setText("Private Image");
    }

    /**
     * Besides wiring the four bottom-bar buttons to onClick, this finds the pager.
     */
    private void bindClickListeners() {
        viewPager = findViewById(R.id.viewpager);
        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);
    }


    private void initViewPager() {
        pagerAdapter = new MediaPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added after this call, so the starting page fires no onPageSelected
        // and the title is set directly below.
        viewPager.setCurrentItem(currentIndex);
        // Set Page Transition
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.TransformType.DEPTH));
        // Register Page Update Listener
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The title uses the name from the original path, while the pages load the private path
        // from getMediaNewPath.
        titleText.setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are adjusted afterwards in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.slideshoemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item repeats a bottom-bar or More-popup action that onClick also handles.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_hide:
                try {
                    if(mediaList != null) {
                        // Restores the item on the current page; the size check and the empty
                        // catch keep a bad position from throwing.
                        if(mediaList.size() > viewPager.getCurrentItem())
                            new RestoreToPublicTask().execute(mediaList.get(viewPager.getCurrentItem()));
                    }
                }catch (Exception e){
                }
                break;
            case R.id.action_seatas:
                DialogUtils.dismiss(moreMenuPopup);
                try{
                    // Reads currentIndex, which onPageSelected keeps equal to the pager position,
                    // and passes the private file as a file Uri with an image MIME type in both
                    // the data and a mimeType extra, opened through a chooser titled Set as.
                    currentFile = new File(mediaList.get(currentIndex).getMediaNewPath());
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setAsIntent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(setAsIntent, "Set as"));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_SlideShow:
                DialogUtils.dismiss(moreMenuPopup);
                Intent slideShowIntent = new Intent(activity, SlideShowPrivateActivity.class);
                slideShowIntent.putExtra(GalleryData.positionKey, viewPager.getCurrentItem());
                startActivity(slideShowIntent);
                break;
            case R.id.action_Rename:
                {
                    DialogUtils.dismiss(moreMenuPopup);
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_rename);
                    TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                    TextView txtDialogConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                    final EditText txtRename = dialog.findViewById(R.id.txtRename);
                    try {
                        currentFile = new File(mediaList.get(currentIndex).getMediaPath());
                        // Prefills the name without its extension, so IMG_01.jpg shows IMG_01; a
                        // name without a dot makes lastIndexOf return -1, substring throws, and
                        // the field stays empty.
                        String nameStr = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                        txtRename.setText(nameStr);
                        txtRename.setSelection(nameStr.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(dialog);
                        }
                    });
                    txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String name = txtRename.getText().toString();
                                if (name.isEmpty()) {
                                    txtRename.requestFocus();
                                    txtRename.setError("Image name can not be empty!");
                                } else {
                                    // Re-attaches the old extension taken from currentFile, so
                                    // typing beach for IMG_01.jpg requests beach.jpg; a null
                                    // return means the rename did not happen, and the dialog stays
                                    // open with a toast.
                                    String mediaPath = MediaUtils.renamePrivateMedia(activity, mediaList.get(currentIndex), name + currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()));
                                    if (mediaPath != null) {
                                        // Only the original path is updated in the list item, and
                                        // the title shows the new name at once.
                                        mediaList.get(currentIndex).setMediaPath(mediaPath);
                                        titleText.setText(new File(mediaPath).getName());
                                        DialogUtils.dismiss(dialog);
                                    } else {
                                        Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.action_delete:
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtDialogConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The pager position is read when the user confirms, not when the menu
                            // was opened.
                            currentIndex = viewPager.getCurrentItem();
                            // Delete Media File
                            boolean isDeleted = MediaUtils.deletePrivateMedia(activity, mediaList.get(currentIndex));
                            if (isDeleted) {
                                // The database row is removed only after the file deletion reports
                                // success.
                                mediaDatabase.removeHidden(mediaList.get(currentIndex).getMediaId());
                                // Delete Item from List
                                mediaList.remove(currentIndex);
                                // A new copy is published so the shared list matches mediaList
                                // without sharing the same object.
                                GalleryData.privateMedia = new ArrayList<>(mediaList);
                                // getItemPosition reports POSITION_NONE for every page, so the
                                // pager rebuilds all pages from the shortened list.
                                pagerAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // An empty list closes the database and leaves the screen;
                                // otherwise the unchanged currentIndex now names the item that
                                // slid into the removed slot, for example deleting index 1 of 4
                                // titles the former index 2.
                                if (mediaList.size() <= 0) {
                                    mediaDatabase.close();
                                    finish();
                                } else {
                                    titleText.setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes whether the deletion succeeded, failed or threw.
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.action_edit:
                // Type 3 items stop here, as on the bottom bar.
                if (mediaList.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent editIntent = new Intent(activity, EditorActivity.class);
                // The editor receives the private file path under imgPathKey.
                editIntent.putExtra( GalleryData.imgPathKey, mediaList.get(viewPager.getCurrentItem()).getMediaNewPath());
                startActivity(editIntent);
                break;
            case R.id.action_detail:
                {
                    DialogUtils.dismiss(moreMenuPopup);
                    final Dialog detailDialog = new Dialog(activity);
                    detailDialog.setContentView(R.layout.dialog_image_detail);
                    try {
                        // Size and path come from the private file, while the title shows the name
                        // of the original path.
                        currentFile = new File(mediaList.get(currentIndex).getMediaNewPath());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds only outWidth and outHeight are filled and no
                        // pixels are allocated; both stay -1 if the file cannot be decoded as an
                        // image.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mediaList.get(currentIndex).getMediaNewPath(), options);
                        ((TextView)  detailDialog.findViewById(R.id.txtTitle)).setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
                        ((TextView)  detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(mediaList.get(currentIndex).getMediaTakenMilli())));
                        ((TextView)  detailDialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(currentFile.length()));
                        ((TextView)  detailDialog.findViewById(R.id.txtWidth)).setText(options.outWidth+"");
                        ((TextView)  detailDialog.findViewById(R.id.txtHeight)).setText(options.outHeight+"");
                        ((TextView)  detailDialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                        // BitmapFactory does not decode video files, so the width and height rows
                        // are hidden for videos.
                        if (mediaList.get(currentIndex).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                            detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(detailDialog);
                        }
                    });
                    detailDialog.show();
                }
                break;
            default:
                break;
        }
        // Every branch falls through to the base call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sharing is not offered on this screen, and the hide item gets an unlock icon because
        // here it restores the item to public.
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_hide).setIcon(R.drawable.ic_unlock_vector);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity; the shared helper is closed after it, and on
        // Lollipop and later finishAndRemoveTask also removes the task from recents.
        super.onBackPressed();
        mediaDatabase.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPublic:
                // Same restore as the menu's hide item, but with no bounds check or try around it.
                new RestoreToPublicTask().execute(mediaList.get(viewPager.getCurrentItem()));
                break;
            case R.id.llEdit:
                // Videos get a toast and a return before any editor intent is built.
                if (mediaList.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent editIntent = new Intent(activity, EditorActivity.class);
                editIntent.putExtra( GalleryData.imgPathKey, mediaList.get(viewPager.getCurrentItem()).getMediaNewPath());
                startActivity(editIntent);
                break;
            case R.id.llDelete:
                // Same confirm-then-delete flow as the menu's action_delete branch, including the
                // empty-list exit.
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtDialogConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            currentIndex = viewPager.getCurrentItem();
                            // Delete Media File
                            boolean isDeleted = MediaUtils.deletePrivateMedia(activity, mediaList.get(currentIndex));
                            if (isDeleted) {
                                mediaDatabase.removeHidden(mediaList.get(currentIndex).getMediaId());
                                // Delete Item from List
                                mediaList.remove(currentIndex);
                                GalleryData.privateMedia = new ArrayList<>(mediaList);
                                pagerAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                if (mediaList.size() <= 0) {
                                    mediaDatabase.close();
                                    finish();
                                } else {
                                    titleText.setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.llMore:
                // The popup items route back to this onClick through their ids; the favourite item
                // is hidden on this screen.
                View popupMenuView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                popupMenuView.findViewById(R.id.popupSlide).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupRename).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupDetail).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupFavorite).setVisibility(View.GONE);

                final Window window = activity.getWindow();
                // Focusable and outside-touchable with a background drawable let a tap outside the
                // popup close it.
                moreMenuPopup = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                moreMenuPopup.setFocusable(true);
                moreMenuPopup.setOutsideTouchable(true);
                moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full window opacity when the popup closes, undoing the dim
                        // applied below.
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                // The popup position is worked out from the More button and the measured popup
                // view.
                int location[] = MediaUtils.calculatePopupPosition(findViewById(R.id.llMore), popupMenuView);

                final WindowManager.LayoutParams params = window.getAttributes();
                // Dims the whole window to 70 percent opacity while the popup is open.
                params.alpha = 0.7f;
                window.setAttributes(params);

                moreMenuPopup.showAtLocation(popupMenuView, Gravity.START | Gravity.TOP, location[0], location[1]);
                break;
            case R.id.popupSlide:
                DialogUtils.dismiss(moreMenuPopup);
                // Starts the private slide show at the page now shown.
                Intent slideShowIntent = new Intent(activity, SlideShowPrivateActivity.class);
                slideShowIntent.putExtra(GalleryData.positionKey, viewPager.getCurrentItem());
                startActivity(slideShowIntent);
                break;
            case R.id.popupRename:
                {
                    DialogUtils.dismiss(moreMenuPopup);
                    // Same rename flow as the menu's action_Rename branch, with its own dialog and
                    // view names.
                    final Dialog dialogRename = new Dialog(activity);
                    dialogRename.setContentView(R.layout.dialog_rename);
                    TextView txtDialogCancelRename = dialogRename.findViewById(R.id.txtDialogCancel);
                    TextView txtDialogConfirmRename = dialogRename.findViewById(R.id.txtDialogConfirm);
                    final EditText txtRename = dialogRename.findViewById(R.id.txtRename);
                    try {
                        currentFile = new File(mediaList.get(currentIndex).getMediaPath());
                        String nameStr = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                        txtRename.setText(nameStr);
                        txtRename.setSelection(nameStr.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    txtDialogCancelRename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(dialogRename);
                        }
                    });
                    txtDialogConfirmRename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String name = txtRename.getText().toString();
                                if (name.isEmpty()) {
                                    txtRename.requestFocus();
                                    txtRename.setError("Image name can not be empty!");
                                } else {
                                    String mediaPath = MediaUtils.renamePrivateMedia(activity, mediaList.get(currentIndex), name + currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()));
                                    if (mediaPath != null) {
                                        mediaList.get(currentIndex).setMediaPath(mediaPath);
                                        titleText.setText(new File(mediaPath).getName());
                                        DialogUtils.dismiss(dialogRename);
                                    } else {
                                        Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogRename.show();
                    break;
                }
            case R.id.popupSetAs:
                DialogUtils.dismiss(moreMenuPopup);
                try{
                    // Same set-as flow as the menu's action_seatas branch, using the private file.
                    currentFile = new File(mediaList.get(currentIndex).getMediaNewPath());
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setAsIntent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(setAsIntent, "Set as"));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupDetail:
                DialogUtils.dismiss(moreMenuPopup);
                // Same detail dialog as the menu's action_detail branch.
                final Dialog detailDialog = new Dialog(activity);
                detailDialog.setContentView(R.layout.dialog_image_detail);
                try {
                    currentFile = new File(mediaList.get(currentIndex).getMediaNewPath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mediaList.get(currentIndex).getMediaNewPath(), options);
                    ((TextView)  detailDialog.findViewById(R.id.txtTitle)).setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
                    ((TextView)  detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(mediaList.get(currentIndex).getMediaTakenMilli())));
                    ((TextView)  detailDialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(currentFile.length()));
                    ((TextView)  detailDialog.findViewById(R.id.txtWidth)).setText(options.outWidth+"");
                    ((TextView)  detailDialog.findViewById(R.id.txtHeight)).setText(options.outHeight+"");
                    ((TextView)  detailDialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    if (mediaList.get(currentIndex).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(detailDialog);
                    }
                });
                detailDialog.show();
                break;
            default:
                break;
        }
    }

    // Restore Private Media to Public Folder
    public class RestoreToPublicTask extends AsyncTask<CustomMediaPrivate, String, String> {
        /**
         * Helper owned by this task: opened in onPreExecute, used from the background thread, and
         * closed in onRestoreResult, separate from mediaDatabase.
         */
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;
        /**
         * The item being restored, kept so onRestoreResult removes that exact entry even if the
         * user has swiped to another page meanwhile.
         */
        CustomMediaPrivate media;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(ShowPrivateImageActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(CustomMediaPrivate... params) {
            // Only the first argument is used, both here and in restoreToPublic.
            media = params[0];
            return restoreToPublic(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once the copy has finished.
            onRestoreResult(result);
        }

        /**
         * Copies the private file back to its original path. Only when the copy reports success
         * and the target file exists does it drop the hidden-media row and ask the media scanner
         * to index the file. It returns success in that case and null otherwise, including when an
         * exception is thrown.
         */
        protected String restoreToPublic(CustomMediaPrivate... params) {
            String result = null;
            try {
                File privateFile = new File(params[0].getMediaNewPath());
                File publicFile = new File(params[0].getMediaPath());
                boolean isCopied = MediaUtils.copyFile(privateFile.getAbsolutePath(), publicFile.getAbsolutePath());
                if (isCopied && publicFile.exists()) {
                    dbHelper.removeHidden(params[0].getMediaId());
                    MediaUtils.notifyMediaScanner(activity, publicFile);
                    result = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onRestoreResult(String result) {
            // onPostExecute hands its result to this method, so the base onPostExecute is called
            // from here.
            super.onPostExecute(result);
            // The dialog and the task's helper are released on every result, success or not.
            progressDialog.dismiss();
            dbHelper.close();
            if ("success".equalsIgnoreCase(result)) {
                try {
                    // The title below follows the pager position, while the removal goes by object
                    // rather than by index.
                    currentIndex = viewPager.getCurrentItem();
                    // Delete the restored item's private file, whichever page is shown now
                    boolean isDeleted = MediaUtils.deletePrivateMedia(activity, media);
                    if (isDeleted) {
                        // remove(Object) drops the first entry equal to the restored item, which
                        // may not be the page now shown.
                        mediaList.remove(media);
                        GalleryData.privateMedia = new ArrayList<>(mediaList);
                        pagerAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                    }
                    // The empty check and the title update run even when the private file could
                    // not be deleted.
                    if (mediaList.size() <= 0) {
                        mediaDatabase.close();
                        finish();
                    } else {
                        titleText.setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Returning here skips raising mediaRestored.
                    return;
                }
                try {
                    // mediaRestored becomes true one second after a successful restore, not at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mediaRestored = true;
                            } catch (Exception e) {

                            }
                        }
                    }, 1000);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Keeps currentIndex and the title in step with the shown page; the scroll callbacks do
     * nothing.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The rename, set-as and detail actions depend on this update.
            currentIndex = position;
            titleText.setText(new File(mediaList.get(currentIndex).getMediaPath()).getName());
        }
    }

    /**
     * Builds one inflated page view per entry of mediaList, which it reads directly.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read again on each notifyDataSetChanged, so removals from mediaList shrink the
            // pager.
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with a null parent and added to the container by hand further down.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView image = view.findViewById(R.id.photoView);
            ImageView imgVideo = view.findViewById(R.id.imgVideo);
            // Video items show a play overlay that opens the private file through
            // MediaUtils.playVideo; other items hide the overlay.
            if (mediaList.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaUtils.playVideo(activity, mediaList.get(position).getMediaNewPath());
                    }
                });
            } else {
                imgVideo.setVisibility(View.GONE);
            }

            // Glide loads the private path into the zoomable PhotoView.
            Glide.with(container.getContext())
                    .load(mediaList.get(position).getMediaNewPath())
                    .into(image);
            // Tapping the image toggles the toolbar.
            image.setOnClickListener(new ToggleControlsListener());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because the key object is the view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keys are Views and mediaList holds media items, so contains never matches and every
            // page reports POSITION_NONE, which makes the pager recreate all pages on
            // notifyDataSetChanged.
            return mediaList.contains(object) ? mediaList.indexOf(object) : POSITION_NONE;
        }

        class ToggleControlsListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Visibility and the flag flip together, so the next tap reverses the change.
                if (toolbarVisible) {
                    toolbar.setVisibility(View.GONE);
                    toolbarVisible = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbarVisible = true;
                }
            }
        }
    }

    /**
     * Decides whether to show an ad when the screen opens. If ads are not removed and are enabled,
     * an interstitial with a listener may show, at most once per session. If ads are not removed
     * but disabled, the same random draw may show an interstitial without a listener. If ads are
     * removed, showAd runs instead.
     */
    public void maybeShowAd() {
        if (!AdPreferences.getBoolean(getApplicationContext(), AdConstants.adRemovedKey)) {
            if (AdPreferences.getBoolean(getApplicationContext(), AdConstants.adEnabledKey)) {
                if (!AdConstants.adShownThisSession) {
                    int frequency = AdPreferences.getInt(getApplicationContext(), AdConstants.adFrequencyKey, 3);
                    // nextInt(frequency) returns 0 through frequency-1 and only 1 shows the ad;
                    // with the default 3 the draw is 0, 1 or 2, a one-in-three chance, a frequency
                    // of 1 never matches, and 0 or less throws IllegalArgumentException.
                    int randomNumber = new Random().nextInt(frequency);
                    if (randomNumber == 1) {
                        AdListener2 adListener = new AdListener2() {
                            @Override
                            public void onAdShown() {
                            }

                            @Override
                            public void onAdClosed() {
                                // The session is marked only when the ad closes, so a failed ad
                                // leaves this branch open to later calls.
                                AdConstants.adShownThisSession = true;
                            }

                            @Override
                            public void onAdFailed() {

                            }
                        };
                        AdManager.getInstance().setAdListener(adListener);
                        AdManager.getInstance().showInterstitial();
                    }
                }
            } else {
                int frequency = AdPreferences.getInt(getApplicationContext(), AdConstants.adFrequencyKey, 3);
                int randomNumber = new Random().nextInt(frequency);
                if (randomNumber == 1) {
                    // The removed flag is read again before choosing between a plain interstitial
                    // and showAd.
                    if (!AdPreferences.getBoolean(getApplicationContext(), AdConstants.adRemovedKey)) {
                        AdManager.getInstance().showInterstitial();
                    } else {
                        showAd();
                    }
                }
            }
        } else {
            try {
                // Exceptions from showAd are ignored here.
                showAd();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the preferred ad with a listener: when it appears, the removed flag is written back to
     * false and the session is marked as shown; when it fails, an interstitial is tried instead.
     */
    public void showAd() {
        try {
            AdListener2 adListener = new AdListener2() {
                @Override
                public void onAdShown() {
                    // With the removed flag cleared, the next maybeShowAd call takes one of the
                    // random-draw branches instead of calling showAd again.
                    AdPreferences.putBoolean(getApplicationContext(), AdConstants.adRemovedKey, false);
                    AdConstants.adShownThisSession = true;
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailed() {
                    AdManager.getInstance().showInterstitial();
                }
            };
            AdManager.getInstance().setAdListener(adListener);
            AdManager.getInstance().showPreferredAd();
        } catch (Exception e) {
        }
    }

}
