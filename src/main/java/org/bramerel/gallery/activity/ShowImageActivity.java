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
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.PageTransformer;
import org.bramerel.gallery.utils.RandomStringGenerator;
import org.bramerel.gallery.widget.HackyViewPager;

/**
 * Full-screen viewer of the public media in GalleryData.sortedMedia, opened at the int extra
 * GalleryData.positionKey. Works on that shared list itself, so the screen that opened it sees
 * deletes, hides and renames on its return.
 */
public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set when the public media changed here; MainActivity reloads the timeline and clears it.
     */
    public static boolean mediaChanged = false;
    /**
     * Set when an item was hidden here; MainActivity reloads the private list and clears it.
     */
    public static boolean privateChanged = false;

    private Activity activity = this;
    private HackyViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    private ArrayList<CustomMedia> mediaList;
    private Toolbar toolbar;
    private TextView titleText;
    private PopupWindow moreMenuPopup;
    private boolean toolbarVisible = true;
    private GalleryDbHelper mediaDatabase;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_private_image);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }
        mediaList = GalleryData.sortedMedia;
        int position = getIntent().getIntExtra(GalleryData.positionKey, 0);
        if (mediaList == null || position < 0 || position >= mediaList.size()) {
            finish();
            return;
        }
        mediaDatabase = new GalleryDbHelper(activity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = toolbar.findViewById(R.id.txtToolbarTitle);

        findViewById(R.id.llPublic).setOnClickListener(this);
        // The bar is shared with the private viewer, where this button unhides.
        ((TextView) findViewById(R.id.llPublic)).setText("Hide");
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new MediaPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.TransformType.DEPTH));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        showTitle();
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismiss(moreMenuPopup);
        if (mediaDatabase != null) {
            mediaDatabase.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.slideshoemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_hide:
                new HideTask().execute(currentMedia());
                return true;
            case R.id.action_share:
                share();
                return true;
            case R.id.action_seatas:
                setAs();
                return true;
            case R.id.action_SlideShow:
                startSlideShow();
                return true;
            case R.id.action_Rename:
                showRenameDialog();
                return true;
            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_edit:
                openEditor();
                return true;
            case R.id.action_detail:
                showDetailDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // A popup entry closes the popup first; llMore opens a new one.
        DialogUtils.dismiss(moreMenuPopup);
        switch (v.getId()) {
            case R.id.llPublic:
                new HideTask().execute(currentMedia());
                break;
            case R.id.llEdit:
                openEditor();
                break;
            case R.id.llDelete:
                showDeleteDialog();
                break;
            case R.id.llMore:
                showMoreMenu();
                break;
            case R.id.popupSlide:
                startSlideShow();
                break;
            case R.id.popupRename:
                showRenameDialog();
                break;
            case R.id.popupSetAs:
                setAs();
                break;
            case R.id.popupDetail:
                showDetailDialog();
                break;
            case R.id.popupFavorite:
                toggleFavorite();
                break;
            default:
                break;
        }
    }

    private CustomMedia currentMedia() {
        return mediaList.get(viewPager.getCurrentItem());
    }

    private void showTitle() {
        titleText.setText(new File(currentMedia().getMediaPath()).getName());
    }

    /**
     * Drops the item from the shared lists and the pager; the screen closes when none is left.
     */
    private void removeMedia(CustomMedia media) {
        GalleryData.mediaList.remove(media);
        mediaList.remove(media);
        mediaChanged = true;
        pagerAdapter.notifyDataSetChanged();
        if (mediaList.isEmpty()) {
            finish();
        } else {
            showTitle();
        }
    }

    /**
     * Content uri through the app's FileProvider, or a file uri when the file lies outside its paths.
     */
    private Uri contentUri(File file) {
        try {
            return FileProvider.getUriForFile(activity, "org.bramerel.gallery.album.picture1.provider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.fromFile(file);
        }
    }

    private void openEditor() {
        if (currentMedia().getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, EditorActivity.class);
        intent.putExtra(GalleryData.imgPathKey, currentMedia().getMediaPath());
        startActivity(intent);
    }

    private void share() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(contentUri(new File(currentMedia().getMediaPath())));
        MediaUtils.shareImages(activity, uris);
    }

    private void setAs() {
        try {
            // ACTION_ATTACH_DATA hands the image to an app the user picks, for use as a
            // wallpaper, contact photo and the like.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(contentUri(new File(currentMedia().getMediaPath())), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("mimeType", "image/*");
            startActivity(Intent.createChooser(intent, "Set as"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSlideShow() {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        intent.putExtra(GalleryData.positionKey, viewPager.getCurrentItem());
        startActivity(intent);
    }

    private void toggleFavorite() {
        CustomMedia media = currentMedia();
        if (mediaDatabase.isFavorite(media.getMediaId())) {
            mediaDatabase.removeFavorite(media.getMediaId());
            Toast.makeText(activity, "Remove from favorite", Toast.LENGTH_SHORT).show();
        } else {
            mediaDatabase.insertFavorite(media);
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_delete);
        ((TextView) dialog.findViewById(R.id.txtWarning)).setText("Are you sure you want to delete ?");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
                CustomMedia media = currentMedia();
                if (MediaUtils.deleteMedia(activity, media)) {
                    mediaDatabase.removeFavorite(media.getMediaId());
                    Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                    removeMedia(media);
                }
            }
        });
        dialog.show();
    }

    private void showRenameDialog() {
        final CustomMedia media = currentMedia();
        String fileName = new File(media.getMediaPath()).getName();
        int dot = fileName.lastIndexOf(".");
        // The extension stays: typing "sunset" for "beach.jpg" asks for "sunset.jpg".
        final String extension = dot >= 0 ? fileName.substring(dot) : "";
        String baseName = dot >= 0 ? fileName.substring(0, dot) : fileName;

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_rename);
        final EditText txtRename = dialog.findViewById(R.id.txtRename);
        txtRename.setText(baseName);
        txtRename.setSelection(baseName.length());
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = txtRename.getText().toString();
                if (name.isEmpty()) {
                    txtRename.requestFocus();
                    txtRename.setError("Image name can not be empty!");
                    return;
                }
                String newPath = MediaUtils.renameMedia(activity, media, name + extension);
                if (newPath != null) {
                    media.setMediaPath(newPath);
                    mediaChanged = true;
                    showTitle();
                    DialogUtils.dismiss(dialog);
                } else {
                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void showDetailDialog() {
        CustomMedia media = currentMedia();
        final Dialog detailDialog = new Dialog(activity);
        detailDialog.setContentView(R.layout.dialog_image_detail);
        File file = new File(media.getMediaPath());
        // Header-only decode; width and height stay -1 when the file is not a decodable image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(file.getName());
        ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(media.getMediaTakenMilli())));
        ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(file.length()));
        ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
        ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
        ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
        if (media.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
            detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
        }
        detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(detailDialog);
            }
        });
        detailDialog.show();
    }

    private void showMoreMenu() {
        View popupMenuView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
        popupMenuView.findViewById(R.id.popupSlide).setOnClickListener(this);
        popupMenuView.findViewById(R.id.popupRename).setOnClickListener(this);
        popupMenuView.findViewById(R.id.popupSetAs).setOnClickListener(this);
        popupMenuView.findViewById(R.id.popupDetail).setOnClickListener(this);
        popupMenuView.findViewById(R.id.popupFavorite).setOnClickListener(this);

        final Window window = getWindow();
        moreMenuPopup = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is dimmed while the popup is open and restored when it closes.
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        int location[] = MediaUtils.calculatePopupPosition(findViewById(R.id.llMore), popupMenuView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.7f;
        window.setAttributes(params);
        moreMenuPopup.showAtLocation(popupMenuView, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    /**
     * Moves one item to the private store as the grids' hide tasks do: a copy under a random name in
     * the same folder, recorded in the hide table, then the original is deleted.
     */
    private class HideTask extends AsyncTask<CustomMedia, Void, CustomMedia> {
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected CustomMedia doInBackground(CustomMedia... params) {
            CustomMedia media = params[0];
            try {
                File inFile = new File(media.getMediaPath());
                File outFile = new File(inFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                if (MediaUtils.copyFile(inFile.getAbsolutePath(), outFile.getAbsolutePath()) && outFile.exists()) {
                    // An original that cannot be deleted stays public, and its copy goes.
                    if (!MediaUtils.deleteMedia(activity, media)) {
                        outFile.delete();
                        return null;
                    }
                    dbHelper.insertHidden(media, outFile.getAbsolutePath());
                    dbHelper.removeFavorite(media.getMediaId());
                    return media;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomMedia media) {
            super.onPostExecute(media);
            progressDialog.dismiss();
            dbHelper.close();
            if (media != null) {
                privateChanged = true;
                Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
                removeMedia(media);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            showTitle();
        }
    }

    /**
     * One page per list entry: the image (a video's first frame) in a PhotoView, and for a video
     * a play button that opens it in a player.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView image = view.findViewById(R.id.photoView);
            ImageView imgVideo = view.findViewById(R.id.imgVideo);
            final String path = mediaList.get(position).getMediaPath();
            if (mediaList.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaUtils.playVideo(activity, path);
                    }
                });
            } else {
                imgVideo.setVisibility(View.GONE);
            }
            Glide.with(container.getContext()).load(path).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the page shows or hides the toolbar.
                    toolbarVisible = !toolbarVisible;
                    toolbar.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a removal, so each shows the item now at its position.
            return POSITION_NONE;
        }
    }
}
