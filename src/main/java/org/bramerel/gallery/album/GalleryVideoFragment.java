/*
 * Shows the video entries of the shared media list in a grid and runs batch actions on a
 * multi-selection: delete, make private, favorite, copy, move and share. LoadMediaTask fills
 * GalleryData.sortedMedia from GalleryData.mediaList, then installs MediaAdapter and the selection
 * callback, and the adapter reads that shared list on every draw. A long press opens an action
 * mode whose callback sizes the adapter's selected array and shows the operation bar, and each bar
 * button starts one AsyncTask. Each task walks adapter.selected, whose indexes match positions in
 * sortedMedia, and works on files and the database off the UI thread. Back on the UI thread it
 * updates the shared lists, ends the action mode and refreshes the grid.
 */
package org.bramerel.gallery.album;

import android.annotation.SuppressLint;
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
import org.bramerel.gallery.adapter.AlbumAdapter2;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.RandomStringGenerator;
import org.bramerel.gallery.utils.MyPrefs;

public class GalleryVideoFragment extends Fragment implements View.OnClickListener {

    private GridView gridView;
    private LinearLayout operationBar;
    private Context context;
    private MediaAdapter adapter;
    /**
     * Toggle for the select-all menu item. onCreateActionMode sets it to true. While it is true,
     * the next tap checks every item and clears the flag. While it is false, the next tap unchecks
     * every item and sets the flag again.
     */
    private boolean allSelected;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView reads it to decide
     * whether selection overlays are drawn, and every task finishes it once its work is done.
     */
    private ActionMode actionMode;
    private PopupWindow popupWindow;
    /**
     * Set by the popup's copy or move item before showFolderDialog runs. Both the dialog title and
     * the choice of task after a folder is picked read it.
     */
    private boolean copyMode = true;
    /**
     * Absolute path of the destination directory. The folder dialog writes it just before starting
     * CopyTask or MoveTask, and that task reads it from its background loop.
     */
    private String targetFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        context = getActivity();
        initViews(rootView);
        // Loading starts as soon as the view exists. The adapter stays null until LoadMediaTask
        // finishes and finds at least one video, so onResume and reloadGallery do nothing until
        // then.
        new LoadMediaTask().execute();
        return rootView;
    }

    private void initViews(View rootView) {
        gridView = rootView.findViewById(R.id.gvVideo);

        // The "gridColumn" preference must hold an integer string, because parseInt throws
        // NumberFormatException otherwise. The real selection listener replaces the null one only
        // after LoadMediaTask has data to show.
        gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);

        operationBar = rootView.findViewById(R.id.llOperation);
        // The bar stays hidden until an action mode is prepared. onPrepareActionMode shows it and
        // onDestroyActionMode hides it again.
        operationBar.setVisibility(View.GONE);

        // Both branches apply the same elevation, 400 dp converted to pixels. Only the API used to
        // set it differs by platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            operationBar.setElevation(MediaUtils.dpToPx(getActivity(), 400f));
        } else {
            ViewCompat.setElevation(operationBar, MediaUtils.dpToPx(getActivity(), 400f));
        }

        // Every operation button routes to onClick below. The bar is visible only during an action
        // mode, so the tasks started from it read the selection array created when that mode
        // began.
        rootView.findViewById(R.id.llPrivate).setOnClickListener(this);
        rootView.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.llFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.llDelete).setOnClickListener(this);
        rootView.findViewById(R.id.llMore).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refresh is skipped while an action mode is open, so the current selection is left
        // untouched. It is also skipped before the first load, when adapter is null. The column
        // count is re-read so that a changed preference takes effect on return, and the redraw
        // uses the current contents of the shared list.
        if (actionMode == null && adapter != null) {
            int gridNumCol = Integer.parseInt(MyPrefs.getPref(context, "gridColumn"));

            if (gridView.getNumColumns() != gridNumCol) {
                gridView.setNumColumns(gridNumCol);
            }

            if (GalleryData.sortedMedia.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the operation bar and the items of the More popup, because the
        // popup items register this fragment too. That is why all their ids share this switch.
        switch (v.getId()) {
            case R.id.llPrivate:
                new PrivateTask().execute();
                break;
            case R.id.llDelete:
// Deleting will delete on the database
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                TextView txtDelete = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtWarning = dialog.findViewById(R.id.txtWarning);

                // The count comes from the grid's own checked items. The selection callback
                // mirrors those into adapter.selected, which DeleteTask later reads.
                txtWarning.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                txtDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before DeleteTask starts, and its progress dialog
                        // takes over. Cancel only dismisses the dialog, so nothing is deleted.
                        DialogUtils.dismiss(dialog);
                        (new DeleteTask()).execute();
                    }
                });

                dialog.show();
                break;
            case R.id.llFavorite:
                (new FavoriteTask()).execute();
                break;
            case R.id.llMore:
                View popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_album_item, null);

                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);

                final Window window = getActivity().getWindow();

                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // While the popup is open, the activity window is dimmed to alpha 0.7 below. This
                // listener restores alpha 1 whenever the popup closes, including by an outside
                // touch or by one of its items calling dismiss.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1f;
                        window.setAttributes(lp);
                    }
                });

                // v is the llMore view itself, and findViewById matches a view's own id, so the
                // popup is placed relative to the button that was tapped.
                int[] location = MediaUtils.calculatePopupPosition(v.findViewById(R.id.llMore), popupView);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);


                popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;

            // copyMode must be set before showFolderDialog. The dialog reads it for its title and
            // again when a folder is chosen.
            case R.id.popupCopyTo:
                DialogUtils.dismiss(popupWindow);
                copyMode = true;
                showFolderDialog();
                break;
            case R.id.popupMoveTo:
                DialogUtils.dismiss(popupWindow);
                copyMode = false;
                showFolderDialog();
                break;
            case R.id.popupShare:
                DialogUtils.dismiss(popupWindow);
                new ShareTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the user pick an existing album or create a new folder, stores the chosen directory in
     * targetFolder, and starts CopyTask or MoveTask according to copyMode. The dialog is not
     * cancelable, so it closes only through cancel, a pick, or the create-new button.
     */
    public void showFolderDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(false);

        if (copyMode) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });

        ListView listView = dialog.findViewById(R.id.listViewFolder);

        // When the shared album list is empty, albums are loaded here on the UI thread so that the
        // list view has entries. The adapter is then built over that same shared list.
        if (GalleryData.albums.size() <= 0) {
            MediaUtils.loadAlbums(getActivity());
        }

        listView.setAdapter(new AlbumAdapter2(context, GalleryData.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DialogUtils.dismiss(dialog);
                // The destination is the parent directory of the album's media path. For example,
                // a media path of /sdcard/DCIM/Trip/a.mp4 gives /sdcard/DCIM/Trip.
                File albumMediaFile = new File(GalleryData.albums.get(position).getMediaPath());
                targetFolder = albumMediaFile.getParent();

                if (copyMode) {
                    new CopyTask().execute();
                } else {
                    new MoveTask().execute();
                }
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
                final Dialog dialogCreateNew = new Dialog(context);
                dialogCreateNew.setContentView(R.layout.dialog_create_new);

                final EditText text = dialogCreateNew.findViewById(R.id.txtNewAlbum);

                dialogCreateNew.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss(dialogCreateNew);
                    }
                });

                dialogCreateNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String albumName = text.getText().toString();
                        // An empty name keeps the dialog open and puts an error on the field. A
                        // non-empty name becomes a folder under the gallery directory, created
                        // only if it is missing, so typing an existing name reuses that folder.
                        if (albumName.isEmpty()) {
                            text.requestFocus();
                            text.setError("Album name can not be empty!");
                        } else {
                            File folder = new File(MediaUtils.getGalleryDirectory(), albumName);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                            targetFolder = folder.getAbsolutePath();
                            DialogUtils.dismiss(dialogCreateNew);
                            if (copyMode) {
                                new CopyTask().execute();
                            } else {
                                new MoveTask().execute();
                            }
                        }
                    }
                });

                dialogCreateNew.show();
            }
        });

        dialog.show();
    }

    private void checkMediaList() {
        if (GalleryData.sortedMedia.size() > 0) {

        }
    }

    public void reloadGallery() {
        // Re-applies the stored sort preference to the shared list before redrawing, so the grid
        // reflects the current order setting.
        MediaUtils.applySortPreference(getActivity());
        // adapter stays null when no video was found.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes each selected item through MediaUtils.deleteMedia. An item's favorite row is removed
     * and the item is queued for removal from the lists only when its delete reports success.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        GalleryDbHelper fileDb;
        // The deleted entries leave the shared lists on the UI thread, where the grid reads them.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The helper is opened before the background work and closed in onPostExecute, so it
            // stays open for the whole task.
            fileDb = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // An exception anywhere ends the whole loop. Items already handled stay deleted and
            // leave the list in onPostExecute.
            try {
                // Indexes in adapter.selected match positions in sortedMedia. Entries leave the
                // lists only in onPostExecute, so every index stays valid during this loop.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        if (MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i))) {
                            fileDb.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Removing the entries from both mediaList and sortedMedia keeps the full list and the
            // video view in step. removeAll matches entries with equals, and these are the same
            // objects that were read from sortedMedia.
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            fileDb.close();
            progressDialog.dismiss();
            // Finishing the mode runs onDestroyActionMode, which resets the selection arrays,
            // hides the operation bar, and nulls actionMode before the grid is redrawn.
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, "Delete successful", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            checkMediaList();
            MainActivity.reloadTabs(false);
        }
    }

    /**
     * Hides each selected item. It copies the file to a generated name in the same folder, deletes
     * the original, records the copy's path in the hidden table together with the original entry,
     * and drops the favorite row. Only items that finish every step leave the shared lists in
     * onPostExecute.
     */
    private class PrivateTask extends AsyncTask<Void, Void, Void> {
        GalleryDbHelper fileDb;
        ProgressDialog progressDialog;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileDb = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());

                        // The new name comes from RandomStringGenerator(30).nextString() and has
                        // no extension. For example, /sdcard/DCIM/a.mp4 is copied to /sdcard/DCIM/
                        // followed by that generated name.
                        File destFile = new File(sourceFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());

                        if (MediaUtils.copyFile(sourceFile.getAbsolutePath(), destFile.getAbsolutePath())) {

                            // The copy is confirmed on disk before the original is touched. If
                            // copyFile fails, or the file is missing afterwards, the original
                            // stays as it was.
                            if (destFile.exists()) {
                                // An original that cannot be deleted stays public; its copy goes.
                                if (!MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i))) {
                                    destFile.delete();
                                    continue;
                                }
                                // The hidden record is written only after the original is gone, so
                                // every recorded item has its copy in place and its public file
                                // removed.
                                fileDb.insertHidden(GalleryData.sortedMedia.get(i), destFile.getAbsolutePath());
                                fileDb.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            progressDialog.dismiss();
            fileDb.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, "Added to private", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            checkMediaList();
            MainActivity.reloadTabs(true);
        }
    }

    /**
     * Adds each selected item to the favorite table. The shared lists do not change, so
     * onPostExecute does not redraw the grid.
     */
    private class FavoriteTask extends AsyncTask<Void, Void, Void> {
        GalleryDbHelper fileDb;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileDb = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        // The inner catch handles a constraint violation for a single item, so one
                        // rejected insert does not stop the remaining selections. Any other
                        // exception reaches the outer catch and ends the loop.
                        try {
                            fileDb.insertFavorite(GalleryData.sortedMedia.get(i));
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            fileDb.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each selected file into targetFolder under its own name and asks the media scanner to
     * index the copy. Any failed copy or exception sets failed, which picks the toast text. The
     * shared lists are not changed.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());

                        // The file name is kept, so a.mp4 copied into /sdcard/DCIM/Trip gives
                        // /sdcard/DCIM/Trip/a.mp4. If a file with that name already exists, the
                        // outcome depends on MediaUtils.copyFile.
                        File destFile = new File(targetFolder, sourceFile.getName());

                        if (MediaUtils.copyFile(sourceFile.getAbsolutePath(), destFile.getAbsolutePath())) {

                            if (destFile.exists()) {
                                MediaUtils.notifyMediaScanner(context, destFile);
                            }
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves each selected file by copying it into targetFolder under its own name, indexing the
     * copy, and then deleting the original.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        GalleryDbHelper fileDb;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileDb = new GalleryDbHelper(context);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File sourceFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());

                        File destFile = new File(targetFolder, sourceFile.getName());

                        if (MediaUtils.copyFile(sourceFile.getAbsolutePath(), destFile.getAbsolutePath())) {

                            if (destFile.exists()) {
                                MediaUtils.notifyMediaScanner(context, destFile);
                                // An item leaves the lists and its favorite row only when the copy
                                // exists and the original's delete succeeded. When the delete
                                // fails, both the original and the new copy remain on disk.
                                if (MediaUtils.deleteMedia(context, GalleryData.sortedMedia.get(i))) {
                                    fileDb.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            fileDb.close();
            progressDialog.dismiss();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, "Move successful", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            checkMediaList();
            MainActivity.reloadTabs(false);
        }
    }

    /**
     * Builds one URI per selected file and hands the list to MediaUtils.shareImages once the
     * action mode has ended.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList sharedUris = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            sharedUris.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The loop runs forward, so the URIs keep the grid's order. The per-item try lets a
            // failing entry be skipped without ending the loop.
            for (int i = 0; i < adapter.selected.length; i++) {
                try {
                    if (adapter.selected[i]) {
                        File file = new File(GalleryData.sortedMedia.get(i).getMediaPath());

                        try {
                            // getUriForFile throws IllegalArgumentException for a path outside the
                            // provider's configured roots. In that case, and on any other
                            // exception, a plain file URI is added instead.
                            sharedUris.add(FileProvider.getUriForFile(context, "org.bramerel.gallery.album.picture1.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            sharedUris.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();

            // The mode ends only after every URI has been collected. Its destroy callback resets
            // adapter.selected, which doInBackground no longer needs by then.
            if (actionMode != null) {
                actionMode.finish();
            }

            MediaUtils.shareImages(context, sharedUris);
        }
    }

    /**
     * Rebuilds sortedMedia as the video entries of mediaList and sorts it in the background. On
     * the UI thread it then installs the adapter and the click and selection listeners, or shows a
     * toast when no video was found.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared on the UI thread before filtering starts. adapter is nulled so
            // that onResume and reloadGallery skip redraws while the list is rebuilt in the
            // background.
            GalleryData.sortedMedia.clear();
            adapter = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // media type 3 marks a video
            for (CustomMedia media : GalleryData.mediaList) {
                // Only entries whose type equals MediaStore's video constant are added. The same
                // CustomMedia objects are held in both lists, so a task can remove an entry from
                // each one.
                if (media.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    GalleryData.sortedMedia.add(media);
                }
            }

            MediaUtils.applySortPreference(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A non-empty list gets a fresh adapter, the column count, and both listeners. An
            // empty list leaves adapter null and only shows a toast.
            if (GalleryData.sortedMedia != null) {
                if (GalleryData.sortedMedia.size() > 0) {
                    adapter = null;
                    adapter = new MediaAdapter(getActivity());
                    gridView.setAdapter(adapter);
                    gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));

                    gridView.setOnItemClickListener(new OpenImageListener());
                    gridView.setMultiChoiceModeListener(new SelectionModeCallback());
                } else {
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
                }
            }
        }

        class OpenImageListener implements ListView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the grid position is passed, not a path. That position is the index of the
                // tapped entry in sortedMedia.
                Intent showImage = new Intent(getActivity(), ShowImageActivity.class);
                showImage.putExtra(GalleryData.positionKey, position);
                startActivity(showImage);
            }
        }

        class SelectionModeCallback implements GridView.MultiChoiceModeListener {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title shows the checked count over the total, such as "3 / 20". Each change
                // is also written into the adapter, so getView can draw or hide the overlay.
                mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                adapter.setItemSelected(position, checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                // The flag is reset and a new selection array is sized to the current list each
                // time a mode starts, so every new mode begins with nothing selected.
                allSelected = true;
                adapter.initSelection();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                operationBar.setVisibility(View.VISIBLE);
                // Makes the operation bar visible. Returning false reports that the menu was not
                // changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_select:
                        // With the flag false, the tap unchecks every item and restores the
                        // select-all icon. With the flag true, it checks every item and shows the
                        // select-none icon. In both cases the adapter array and the grid are
                        // updated together, and the title count is refreshed.
                        if (!allSelected) {
                            item.setIcon(R.mipmap.icon_select_all);
                            allSelected = true;
                            for (int i = 0; i < adapter.selected.length; i++) {
                                adapter.selected[i] = false;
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
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears every entry of the array and the sparse array. Setting actionMode to null
                // makes getView hide all overlays on the next draw.
                operationBar.setVisibility(View.GONE);
                for (int i = 0; i < adapter.selected.length; i++) {
                    adapter.selected[i] = false;
                }
                adapter.clearSelection();
                actionMode = null;
            }
        }
    }

    /**
     * Draws one cell per entry of sortedMedia. Selection state is held twice: in selected, which
     * the tasks read by index, and in checkedPositions. initSelection creates both when an action
     * mode starts, so before the first mode they are still null.
     */
    private class MediaAdapter extends BaseAdapter {
        Context context;
        public boolean[] selected;
        private SparseBooleanArray checkedPositions;

        public MediaAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return GalleryData.sortedMedia.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by their position, so an item's id changes whenever
            // entries before it are removed.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItemSelected(int position, boolean isSelected) {
            // setItemSelected needs initSelection to have run first. It updates both stores and
            // then redraws, so the overlay follows the check state.
            selected[position] = isSelected;
            if (isSelected) {
                checkedPositions.put(position, isSelected);
            } else {
                checkedPositions.delete(position);
            }
            notifyDataSetChanged();
        }

        public void clearSelection() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        public void initSelection() {
            // The array is sized to the list at the moment the mode starts. Each task uses this
            // size to decide how many positions of sortedMedia to visit.
            selected = new boolean[GalleryData.sortedMedia.size()];
            checkedPositions = new SparseBooleanArray();
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = convertView.findViewById(R.id.imgView);
                viewHolder.videoIcon = convertView.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (GalleryData.sortedMedia.size() > 0) {
                // Outside an action mode, no overlay is drawn whatever the selection array holds.
                // This also keeps getView from reading the array before initSelection has created
                // it.
                if (actionMode == null) {
                    viewHolder.selectedOverlay.setVisibility(View.GONE);
                } else if (selected[position] == true) {
                    viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedOverlay.setVisibility(View.GONE);
                }

                // Both branches load the thumbnail from the media path with Glide. Only the video
                // badge's visibility differs between them.
                if (GalleryData.sortedMedia.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(viewHolder.thumbnail);
                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                    Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(viewHolder.thumbnail);
                }
            }

            return convertView;
        }


        /**
         * Caches the cell's child views in the view's tag, so findViewById runs once per inflated
         * cell rather than on every rebind.
         */
        public class ViewHolder {
            ImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
        }
    }
}
