/*
 * Shows the image entries of the shared media list as a grid of thumbnails and runs bulk actions
 * on a multi-selection of them. When the view is created, a background task filters
 * GalleryData.mediaList into GalleryData.sortedMedia and sorts it. Only after that does it install
 * the adapter, the tap listener and the multi-choice listener, so adapter is null until the task
 * finishes. A long press starts the modal action mode, which shows the operation bar and allocates
 * a boolean selection array indexed by position in sortedMedia. Each bar or popup action starts an
 * AsyncTask that reads that array in the background. For delete, move and private, the task then
 * removes the handled entries from both shared lists on the UI thread, refreshes the grid and ends
 * the action mode.
 */
package org.bramerel.gallery.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowImageActivity;
import org.bramerel.gallery.activity.SlideShowActivity;
import org.bramerel.gallery.adapter.AlbumAdapter2;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.RandomStringGenerator;
import org.bramerel.gallery.utils.MyPrefs;

/**
 * Acts as the click listener for the operation-bar buttons and the popup entries, and onClick
 * tells them apart by view id.
 */
public class ImageGridFragment extends Fragment implements View.OnClickListener {

    private GridView gridView;
    /**
     * Created only by LoadMediaTask.onPostExecute when at least one image was found, and reset to
     * null when a load starts, so every use outside the load and the action mode checks it first.
     */
    private GridAdapter adapter;
    private LinearLayout operationLayout;
    private Context context;
    /**
     * Non-null exactly while the modal selection is active: set in onCreateActionMode and cleared
     * in onDestroyActionMode. getView uses it to decide whether to draw selection overlays, and
     * each bulk task finishes it when it is still set.
     */
    private ActionMode actionMode;
    /**
     * Created anew each time the More button is pressed; the copy, move and share entries dismiss
     * it through this field before acting.
     */
    private PopupWindow popupWindow;
    /**
     * Decides what the select menu item does on its next press: true makes the press check every
     * position, false makes it uncheck every position. It is reset to true each time an action
     * mode is created.
     */
    private boolean allSelected;
    /**
     * Set by the popup entry just before showCopyMoveDialog runs. It picks the dialog title and
     * whether a chosen destination starts CopyFilesTask or MoveFilesTask.
     */
    private boolean copyMode = true;
    /**
     * Destination directory read by CopyFilesTask and MoveFilesTask; the folder dialog writes it
     * immediately before starting either task.
     */
    private String targetFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        context = getActivity();
        initViews(rootView);
        // Loading starts after initViews, so gridView already exists when the task's onPostExecute
        // attaches the adapter and listeners to it.
        new LoadMediaTask().execute();
        return rootView;
    }

    private void initViews(View rootView) {
        gridView = rootView.findViewById(R.id.gvImage);
        // The column count is stored as a string preference and parsed here; a stored value that
        // is not an integer makes parseInt throw NumberFormatException.
        gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
        // In modal multi-choice mode a long press starts an action mode. The real listener is
        // attached later by LoadMediaTask once images are found.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);

        operationLayout = rootView.findViewById(R.id.llOperation);
        // The bar stays hidden until onPrepareActionMode shows it and is hidden again in
        // onDestroyActionMode. Elevation is set natively from Lollipop and through ViewCompat on
        // older releases.
        operationLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            operationLayout.setElevation(MediaUtils.dpToPx(getActivity(), 400f));
        else
            ViewCompat.setElevation(operationLayout, MediaUtils.dpToPx(getActivity(), 400f));

        // All five operation buttons route to this fragment's onClick.
        rootView.findViewById(R.id.llPrivate).setOnClickListener(this);
        rootView.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.llFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.llDelete).setOnClickListener(this);
        rootView.findViewById(R.id.llMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the bar buttons and the three popup entries arrive here, because the popup's views
        // register this fragment as their listener when the popup is built.
        switch (v.getId()) {
            case R.id.llFavorite:
                new FavoriteTask().execute();
                break;
            case R.id.llDelete:
                // Deletion only starts from the confirm button. The warning text uses the grid's
                // checked count at the moment the dialog opens, for example "Are you sure to
                // delete 3 files?".
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_delete);
                TextView btnCancel = dialog.findViewById(R.id.txtDialogCancel);
                TextView btnConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                txtWarning.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                        new DeleteFilesTask().execute();
                    }
                });
                dialog.show();
                break;
            case R.id.llPrivate:
                new MoveToPrivateTask().execute();
                break;
            case R.id.llMore:
                // The popup is inflated fresh on every press, and its entries register this
                // fragment, so their clicks come back into this same switch.
                View popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_album_item, null);
                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);
                final Window window = getActivity().getWindow();
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Dismissing the popup by any route, whether an entry, an outside touch or back,
                // restores full window opacity and undoes the dimming applied below.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1f;
                        window.setAttributes(lp);
                    }
                });
                // v is the llMore view itself, and findViewById on a view returns the view when
                // the id matches, so the popup is positioned against the pressed button.
                // position[0] and position[1] become the x and y offsets for showAtLocation.
                int[] position = MediaUtils.calculatePopupPosition(v.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams lp = window.getAttributes();
                // The window is dimmed to 70% opacity while the popup is open.
                lp.alpha = 0.7f;
                window.setAttributes(lp);

                popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.START, position[0], position[1]);
                break;
            // Both entries share showCopyMoveDialog. copyMode set here is what that dialog's title
            // and its later callbacks read.
            case R.id.popupCopyTo:
                DialogUtils.dismiss(popupWindow);
                copyMode = true;
                showCopyMoveDialog();
                break;
            case R.id.popupMoveTo:

                DialogUtils.dismiss(popupWindow);
                copyMode = false;
                showCopyMoveDialog();
                break;
            case R.id.popupShare:
                DialogUtils.dismiss(popupWindow);
                // Sharing needs no destination, so the popup is closed and the task starts
                // straight away.
                new ShareTask().execute();
                break;
        }
    }

    /**
     * Offers the known albums as destinations plus a create-new option. Every path that picks a
     * destination sets targetFolder first and then starts the task chosen by copyMode. Because the
     * dialog is not cancelable, back presses and outside touches do not close it, and only its own
     * buttons or a list pick do.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_move_copy);

        dialog.setCancelable(false);

        if (copyMode) {
            TextView txtTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
            txtTitle.setText("Copy To");
        } else {
            TextView txtTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
            txtTitle.setText("Move To");
        }
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });

        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // The shared album list is loaded here only when it is empty; otherwise the existing
        // entries are shown as they are.
        if (GalleryData.albums.size() <= 0)
            MediaUtils.loadAlbums(getActivity());

        listView.setAdapter(new AlbumAdapter2(context, GalleryData.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DialogUtils.dismiss(dialog);
                // The destination is the parent directory of the picked album's media path. For
                // example, an album whose path is /storage/Pics/Trip/a.jpg yields
                // /storage/Pics/Trip.
                targetFolder = new File(GalleryData.albums.get(position).getMediaPath()).getParent();
                if (copyMode) {
                    new CopyFilesTask().execute();
                } else {
                    new MoveFilesTask().execute();
                }
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
                final Dialog dialogCreateNew = new Dialog(context);
                dialogCreateNew.setContentView(R.layout.dialog_create_new);
                final EditText txtNewAlbum = dialogCreateNew.findViewById(R.id.txtNewAlbum);
                dialogCreateNew.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss(dialogCreateNew);
                    }
                });
                dialogCreateNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String albumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open and flags the field with an error.
                        // Any non-empty text, including spaces only, passes this check.
                        if (albumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("Album name can not be empty!");
                        } else {
                            // The new album is a subdirectory of the gallery directory named
                            // exactly as typed, and an existing folder of that name is used as the
                            // target.
                            File dir = new File(MediaUtils.getGalleryDirectory(), albumName);
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            targetFolder = dir.getAbsolutePath();
                            DialogUtils.dismiss(dialogCreateNew);

                            if (copyMode) {
                                new CopyFilesTask().execute();
                            } else {
                                new MoveFilesTask().execute();
                            }
                        }
                    }
                });
                dialogCreateNew.show();
            }
        });
        dialog.show();
    }

    private void checkList() {
        if (GalleryData.sortedMedia.size() > 0) {
        }
    }

    /**
     * Only while no selection is active, this applies a column count changed in preferences and
     * redraws the grid from the current sortedMedia. During an action mode nothing is touched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionMode == null) {
            if (adapter != null) {
                int col = Integer.parseInt(MyPrefs.getPref(context, "gridColumn"));
                if (gridView.getNumColumns() != col)
                    gridView.setNumColumns(col);
                if (GalleryData.sortedMedia.size() > 0)
                    adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Runs MediaUtils.applySortPreference on the shared list and then redraws, so the cells follow
     * the list's current order.
     */
    public void refreshGallery() {
        MediaUtils.applySortPreference(getActivity());
        // adapter stays null when no image was found.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Reads rows directly from GalleryData.sortedMedia, so any change to that list must be
     * followed by notifyDataSetChanged. Selection is kept twice: the selected array, which getView
     * and the bulk tasks read, and selectedPositions, which holds only the checked positions.
     */
    private class GridAdapter extends BaseAdapter {

        Context context;
        /**
         * Allocated once per action mode by initSelection, sized to the list at that moment. Index
         * i refers to sortedMedia.get(i).
         */
        public boolean[] selected;
        private SparseBooleanArray selectedPositions;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return GalleryData.sortedMedia.size();
        }

        /**
         * Both the item and the id are simply the position; callers look the media up in
         * sortedMedia themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Needs initSelection to have run in the current action mode, because both structures are
         * null before that. It redraws so the changed cell's overlay updates.
         */
        public void setItemSelected(int position, boolean isChecked) {
            selected[position] = isChecked;
            if (isChecked)
                selectedPositions.put(position, isChecked);
            else selectedPositions.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Empties only the sparse array. The caller resets selected[] itself, as
         * onDestroyActionMode does before calling this.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Called from onCreateActionMode, so every selection starts all false with one slot per
         * current row.
         */
        public void initSelection() {
            selected = new boolean[GalleryData.sortedMedia.size()];
            selectedPositions = new SparseBooleanArray();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ThumbnailHolder holder;
            // Views are recycled: a cell is inflated and given a holder only when no old view is
            // passed in, and otherwise the holder stored in its tag is reused.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);
                holder = new ThumbnailHolder();
                holder.thumbnail = view.findViewById(R.id.imgView);
                holder.videoIcon = view.findViewById(R.id.imgVideo);
                holder.selectedOverlay = view.findViewById(R.id.llSelected);
                view.setTag(holder);
            }
            holder = (ThumbnailHolder) view.getTag();
            if (GalleryData.sortedMedia.size() > 0) {
                // Outside an action mode every overlay is hidden. Inside one, the overlay follows
                // selected[] at this position.
                if (actionMode == null) {
                    holder.selectedOverlay.setVisibility(View.GONE);
                } else {
                    if (selected[position])
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                    else
                        holder.selectedOverlay.setVisibility(View.GONE);
                }

                // media type 3 is video
                if (GalleryData.sortedMedia.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    // Both branches load the same path through Glide into the thumbnail; only the
                    // video badge's visibility differs.
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(holder.thumbnail);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                    Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(holder.thumbnail);
                }
            }
            return view;
        }

        public class ThumbnailHolder {
            ImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
        }
    }

    /**
     * Opens the full-screen viewer and passes the tapped grid position, which is the row's index
     * in sortedMedia, under GalleryData.positionKey.
     */
    class OpenImageListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ShowImageActivity.class);
            intent.putExtra(GalleryData.positionKey, position);
            startActivity(intent);
        }
    }

    /**
     * Installed by LoadMediaTask only after images are found. It keeps the adapter's selection and
     * the action mode title in step with the grid's checked state.
     */
    class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows checked items over total rows, for example 3 / 40 when three of
            // forty images are checked.
            mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
            adapter.setItemSelected(position, checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is stored first so getView starts drawing overlays, and the selection
            // structures are allocated here because setItemSelected writes into them.
            actionMode = mode;
            allSelected = true;
            adapter.initSelection();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The operation bar is shown each time the mode is prepared. Returning false tells the
            // framework the menu was not changed.
            operationLayout.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_select:
                    // After creation allSelected is true, so the first press takes the else
                    // branch: it checks every position, sets the select-none icon and flips the
                    // flag to false. The next press unchecks every position and flips it back. The
                    // loops run to selected.length, which is the row count when the mode began.
                    if (!allSelected) {
                        item.setIcon(R.mipmap.icon_select_all);
                        allSelected = true;
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = false;
                            // setItemChecked in modal mode also goes through
                            // onItemCheckedStateChanged, which writes the same value through
                            // setItemSelected into selected[] and the sparse array.
                            gridView.setItemChecked(i, false);
                        }
                        mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                    } else {
                        item.setIcon(R.mipmap.icon_select_none);
                        allSelected = false;
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = true;
                            gridView.setItemChecked(i, true);
                        }
                        mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                    }
                    break;
            }
            // The mode is not finished here; it ends through the framework or through a task
            // calling finish.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // selected[] is zeroed before clearSelection redraws, so every overlay is hidden on
            // that redraw even though actionMode is cleared only afterwards.
            operationLayout.setVisibility(View.GONE);
            for (int i = 0; i < adapter.selected.length; i++) {
                adapter.selected[i] = false;
            }
            adapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Starts the slideshow at a position in sortedMedia, passed under the same key the viewer
     * uses.
     */
    public void openSlideShow(int pos) {
        Intent intent = new Intent(context, SlideShowActivity.class);
        intent.putExtra(GalleryData.positionKey, pos);
        startActivity(intent);
    }

    /**
     * Adds each selected entry to the favorites table. A SQLiteConstraintException for one entry
     * is caught inside the loop, so the remaining selected entries are still inserted. The shared
     * lists are not changed.
     */
    private class FavoriteTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        GalleryDbHelper helper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task opens its own database helper here and closes it in onPostExecute after
            // the background pass.
            helper = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Walks the selection from the last index down, as all the bulk tasks do.
                // selected[] is indexed by position in sortedMedia.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        try {
                            helper.insertFavorite(GalleryData.sortedMedia.get(i));
                        } catch (SQLiteConstraintException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            helper.close();
            // finish runs onDestroyActionMode, which clears selected[]. It happens only after the
            // background loop has read the whole selection.
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves selected entries into private storage. Each one is copied under a random 30-character
     * name next to the original, and the original is removed through MediaUtils.deleteMedia. The
     * database then records the copy's path as hidden and drops any favorite row for the media id.
     */
    private class MoveToPrivateTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        GalleryDbHelper helper;
        // The hidden entries leave the shared lists on the UI thread, where the grid reads them.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        // copy under a random name in the same folder, then record it as hidden
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        // The copy stays in the original's folder and its name carries no
                        // extension, for example Trip/a.jpg becomes a copy in Trip named by thirty
                        // generated characters.
                        File target = new File(sourceFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        boolean copied = MediaUtils.copyFile(sourceFile.getAbsolutePath(), target.getAbsolutePath());
                        if (copied) {
                            if (target.exists()) {
                                // The original is deleted only after the copy reports success and
                                // the target file is seen on disk. A failed copy leaves the
                                // original and the list entry untouched; a failed delete drops the
                                // copy and leaves the original public.
                                if (!MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i))) {
                                    target.delete();
                                    continue;
                                }
                                // The hidden row is written with the copy's path before the
                                // favorite row is removed and the entry is queued for removal from
                                // the lists.
                                helper.insertHidden(GalleryData.sortedMedia.get(i), target.getAbsolutePath());
                                helper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
                                removed.add(GalleryData.sortedMedia.get(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // removeAll matches entries by equals, so an entry present in both mediaList and
            // sortedMedia is dropped from each.
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            progressDialog.dismiss();
            helper.close();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, "Added to private", Toast.LENGTH_SHORT).show();
            // Rows were removed above, so the adapter must be told before the grid redraws.
            adapter.notifyDataSetChanged();
            checkList();
            // Other tabs are asked to reload; this task passes true, while the delete and move
            // tasks pass false.
            MainActivity.reloadTabs(true);
        }
    }

    /**
     * Deletes each selected entry through MediaUtils.deleteMedia. Only entries whose delete
     * returned true lose their favorite row and are removed from the shared lists, so an entry
     * that failed to delete keeps its cell in the grid.
     */
    private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        GalleryDbHelper helper;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        boolean isDeleted = MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i));
                        if (isDeleted) {
                            helper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
                            removed.add(GalleryData.sortedMedia.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            // The helper is closed and the dialog dismissed after the lists are updated, and the
            // adapter is notified before MainActivity reloads its tabs.
            helper.close();
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, "Delete successful", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            checkList();
            MainActivity.reloadTabs(false);
        }
    }

    /**
     * Copies each selected file into targetFolder under its own name and asks the media scanner to
     * index the copy. The originals stay, so nothing is removed from the lists. failed is set by
     * any copy that returns false, or by an exception that ends the loop early, and it picks the
     * toast text.
     */
    private class CopyFilesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        // The file keeps its name, for example /storage/Pics/a.jpg copied into
                        // /storage/Pics/Trip becomes /storage/Pics/Trip/a.jpg.
                        File target = new File(targetFolder, sourceFile.getName());
                        boolean copied = MediaUtils.copyFile(sourceFile.getAbsolutePath(), target.getAbsolutePath());
                        if (copied) {
                            // The scanner is told about the copy only when copyFile reported
                            // success and the target file is present on disk.
                            if (target.exists())
                                MediaUtils.notifyMediaScanner(context, target);
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A move is a copy followed by deleting the original. The scanner is told about the copy
     * first, and only when the original's delete returns true is the favorite row removed and the
     * entry queued for removal from the lists. If that delete returns false, the copy remains in
     * the target folder and the original keeps its cell in the grid.
     */
    private class MoveFilesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        GalleryDbHelper helper;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        // The target has the same file name as the source, placed in targetFolder.
                        File target = new File(targetFolder, sourceFile.getName());
                        boolean copied = MediaUtils.copyFile(sourceFile.getAbsolutePath(), target.getAbsolutePath());
                        if (copied) {
                            if (target.exists()) {
                                MediaUtils.notifyMediaScanner(context, target);
                                boolean isDeleted = MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i));
                                if (isDeleted) {
                                    helper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
                                    removed.add(GalleryData.sortedMedia.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            helper.close();
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, "Move successful", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            checkList();
            MainActivity.reloadTabs(false);
        }
    }

    /**
     * Builds shareable URIs for the selected files in the background and hands them to
     * MediaUtils.shareImages once the selection has ended. Unlike the other bulk tasks it walks
     * forward, so the URIs follow grid order.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        ArrayList<Uri> uris = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int i = 0;
            // i is advanced after the try, so an item that throws is skipped.
            while (i < adapter.selected.length) {
                try {
                    if (adapter.selected[i]) {
                        File file = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        try {
                            uris.add(FileProvider.getUriForFile(context, "org.bramerel.gallery.album.picture1.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            // Sharing happens after finish, using the URIs gathered in the background; with no
            // selected entries the list passed is empty.
            MediaUtils.shareImages(context, uris);
        }
    }

    /**
     * Rebuilds sortedMedia from mediaList and installs the grid's adapter only when at least one
     * image was found.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied and adapter set to null before the pass, so onResume and
            // refreshGallery leave the grid alone until onPostExecute creates a new adapter.
            GalleryData.sortedMedia.clear();
            adapter = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // media type 1 is image
            for (CustomMedia media : GalleryData.mediaList) {
                if (media.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    GalleryData.sortedMedia.add(media);
                }
            }

            // Sorting runs after filtering, so it orders only the image entries collected above.
            MediaUtils.applySortPreference(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (GalleryData.sortedMedia != null) {
                // With at least one image, a new adapter is attached, the column count is read
                // again from preferences, and the tap and multi-choice listeners are installed. An
                // empty result installs none of them and only shows a toast.
                if (GalleryData.sortedMedia.size() > 0) {
                    adapter = null;
                    adapter = new GridAdapter(getActivity());
                    gridView.setAdapter(adapter);
                    gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
                    gridView.setOnItemClickListener(new OpenImageListener());
                    gridView.setMultiChoiceModeListener(new MultiChoiceListener());
                } else {
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
