/*
 * Feeds the album grid from the shared GalleryData.albums list and gives each row an overflow menu
 * for moving to private, deleting, showing details and renaming. getView recycles rows through
 * AlbumViewHolder, loads each album's cover with Glide and wires up the menu. When a menu item is
 * chosen, the handlers look the album up again by position. Delete and move run as AsyncTasks
 * whose background step walks GalleryData.mediaList and the database, and whose main-thread step
 * drops the album from GalleryData.albums, refreshes the grid and reloads the main tabs. Rename
 * checks the target folder and hands the work to RenameAlbumTask.
 */
package org.bramerel.gallery.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import java.io.File;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.popup.MenuItem2;
import org.bramerel.gallery.popup.PopupMenu;
import org.bramerel.gallery.scanner.RenameAlbumTask;
import org.bramerel.gallery.scanner.RenameProgressCallback;
import org.bramerel.gallery.scanner.RenameUtils;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.RandomStringGenerator;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Used as the Context for inflation, Glide, dialogs, toasts and database helpers, and its main
     * looper backs the rename progress Handler.
     */
    private Activity activity;

    public AlbumAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count reads the shared list directly, so anyone who changes GalleryData.albums
        // must call notifyDataSetChanged, as both tasks below do.
        return GalleryData.albums.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Album; code that needs the album reads
        // GalleryData.albums by index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AlbumViewHolder viewHolder;
        View vi = view;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder stored as the tag. Otherwise the stored holder is reused,
        // so findViewById runs only once per row.
        if (view == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.adapter_album, viewGroup, false);
            viewHolder = new AlbumViewHolder();
            viewHolder.albumImage = vi.findViewById(R.id.imgAlbum);
            viewHolder.albumName = vi.findViewById(R.id.txtAlbum);
            viewHolder.videoIcon = vi.findViewById(R.id.imgVideo);
            viewHolder.countText = vi.findViewById(R.id.txtCount);
            viewHolder.moreButton = vi.findViewById(R.id.imgMore);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) vi.getTag();
        }

        // Any exception while binding, such as an index past the end of the list, is printed, and
        // the row view is still returned.
        try {
            // The bucket name is treated as a path and only its last segment is used, both for the
            // Favorite check and for the label. For example, a bucket name of a/b/favorite hides
            // the menu button, because the match ignores case.
            File file = new File(GalleryData.albums.get(position).getMediaBucketName());
            if (file.getName().equalsIgnoreCase("Favorite")) {
                vi.findViewById(R.id.imgMore).setVisibility(View.GONE);
            } else {
                vi.findViewById(R.id.imgMore).setVisibility(View.VISIBLE);
            }
            // Video albums show the play overlay. Both branches load the cover from the album's
            // media path with Glide and DiskCacheStrategy.ALL, so only the icon's visibility
            // differs.
            if (GalleryData.albums.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);

                Glide.with(activity)
                        .load(GalleryData.albums.get(position).getMediaPath())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(viewHolder.albumImage);
            } else {
                viewHolder.videoIcon.setVisibility(View.GONE);

                Glide.with(activity)
                        .load(GalleryData.albums.get(position).getMediaPath())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(viewHolder.albumImage);
            }

            viewHolder.albumName.setText(file.getName());
            // The count is shown in parentheses, so a count of 12 is shown as (12).
            viewHolder.countText.setText("(" + GalleryData.albums.get(position).getCount() + ")");
            // A new listener is set on every bind, so a recycled button always acts on the
            // position bound last.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item ids 1 to 4 are the values the switch in MenuItemSelectListener handles;
                    // changing an id needs the matching case changed too.
                    MenuItem2 privateItem = new MenuItem2(1, "Add to private", null);
                    MenuItem2 deleteItem = new MenuItem2(2, "Delete", null);
                    MenuItem2 detailItem = new MenuItem2(3, "Detail", null);
                    MenuItem2 renameItem = new MenuItem2(4, "Rename", null);
                    PopupMenu popupMenu = new PopupMenu(activity, 1);
                    popupMenu.addItem(privateItem);
                    popupMenu.addItem(deleteItem);
                    popupMenu.addItem(detailItem);
                    popupMenu.addItem(renameItem);
                    popupMenu.show(view);
                    popupMenu.setOnItemClickListener(new MenuItemSelectListener());
                    popupMenu.setOnDismissListener(new MenuDismissListener());
                }

                class MenuItemSelectListener implements PopupMenu.MenuItemClickListener {
                    @Override
                    public void onItemClick(PopupMenu popupMenu, int groupId, int menuItemId) {
                        // position is captured at bind time and the album is fetched again from
                        // GalleryData.albums when an item is chosen, so it refers to whichever
                        // album sits at that index at that moment.
                        switch (menuItemId) {
                            case 1:
                                new MoveToPrivateTask().execute(GalleryData.albums.get(position));
                                break;
                            case 2:
                                // Delete asks for confirmation first. The warning shows the
                                // album's file count, and only the confirm button starts
                                // DeleteAlbumTask, after closing the dialog.
                                final Dialog dialog = new Dialog(activity);
                                dialog.setContentView(R.layout.dialog_delete);
                                TextView cancelView = dialog.findViewById(R.id.txtDialogCancel);
                                TextView confirmView = dialog.findViewById(R.id.txtDialogConfirm);
                                TextView warningText = dialog.findViewById(R.id.txtWarning);
                                warningText.setText("Are you sure to delete " + GalleryData.albums.get(position).getCount() + " files?");
                                cancelView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismiss(dialog);
                                    }
                                });
                                confirmView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismiss(dialog);
                                        new DeleteAlbumTask().execute(GalleryData.albums.get(position));
                                    }
                                });
                                dialog.show();
                                break;
                            case 3:
                                MediaUtils.showAlbumDetail(activity, GalleryData.albums.get(position));
                                break;
                            case 4:
                                // Rename fills the field with the current bucket name and puts the
                                // cursor at its end.
                                final Dialog renameDialog = new Dialog(activity);
                                renameDialog.setContentView(R.layout.dialog_rename);
                                TextView cancelButton = renameDialog.findViewById(R.id.txtDialogCancel);
                                TextView confirmButton = renameDialog.findViewById(R.id.txtDialogConfirm);
                                final EditText text = renameDialog.findViewById(R.id.txtRename);
                                String name = GalleryData.albums.get(position).getMediaBucketName();
                                text.setText(name);
                                text.setSelection(name.length());
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismiss(renameDialog);
                                    }
                                });
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            String newName = text.getText().toString();
                                            // An empty name marks the field with an error and
                                            // leaves the dialog open. Any other check on the name
                                            // is left to RenameUtils.canRename.
                                            if (newName.isEmpty()) {
                                                text.requestFocus();
                                                text.setError("Album name can not be empty!");
                                                return;
                                            }
                                            // The album folder is taken to be the parent of its
                                            // cover file, and the new folder is a sibling with the
                                            // typed name. For example, a cover at /x/Trip/a.jpg
                                            // with the name Holiday targets /x/Holiday.
                                            File file = new File(GalleryData.albums.get(position).getMediaPath()).getParentFile();
                                            File newFile = new File(file.getParentFile(), newName);
                                            boolean allowedToRename = RenameUtils.canRename(file, newFile, activity);
                                            if (allowedToRename) {
                                                // RenameAlbumTask is started with start() and
                                                // reports through a callback bound to a main-looper
                                                // Handler. The tabs reload and the dialog closes
                                                // right after it starts, without waiting for the
                                                // rename to finish.
                                                new RenameAlbumTask(file.getAbsolutePath(), newFile.getAbsolutePath(), new RenameProgressCallback(activity, new Handler(activity.getMainLooper()))).start();
                                                MainActivity.reloadTabs(true);
                                                DialogUtils.dismiss(renameDialog);
                                            } else {
                                                // When canRename refuses, the dialog stays open so
                                                // another name can be tried.
                                                Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                renameDialog.show();
                                break;
                        }
                    }
                }

                // Dismissing the popup needs no action here.
                class MenuDismissListener implements PopupMenu.MenuDismissCallback {
                    @Override
                    public void onDismiss() {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Caches a row's child views so getView does not search the layout on every bind.
     */
    public class AlbumViewHolder {
        ImageView albumImage;
        TextView albumName;
        ImageView videoIcon;
        TextView countText;
        ImageView moreButton;
    }

    /**
     * Deletes the files of one album on a worker thread, with a progress dialog shown from
     * onPreExecute until showResult. The database helper is opened in onPreExecute and closed in
     * showResult.
     */
    private class DeleteAlbumTask extends AsyncTask<Album, String, String> {

        GalleryDbHelper database;
        ProgressDialog progressDialog;
        Album doneAlbum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Album... album) {
            return deleteAlbums(album);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        /**
         * Walks mediaList from the end so that removing index i does not shift entries still to be
         * visited. A file whose deleteMedia returns false keeps its entry and its favourite row,
         * and the result is still success unless an exception is thrown.
         */
        protected String deleteAlbums(Album... album) {
            String result;
            try {
                for (int i = GalleryData.mediaList.size() - 1; i >= 0; i--) {
                    if (GalleryData.mediaList.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())) {
                        if (MediaUtils.deleteMedia(activity, GalleryData.mediaList.get(i))) {
                            database.removeFavorite(GalleryData.mediaList.get(i).getMediaId());
                            GalleryData.mediaList.remove(i);
                        }
                    }
                }
                // Only album[0] is handled; further arguments are ignored. The grid reads
                // GalleryData.albums, so showResult drops the album on the main thread.
                doneAlbum = album[0];
                result = "success";
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * On success the album is removed from the shared list even if some files were kept, the
         * grid is refreshed and the tabs reload with false. On a null result only the dialog and
         * the database are closed.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                database.close();
                if (result != null) {
                    if (result.equals("success")) {
                        GalleryData.albums.remove(doneAlbum);
                        notifyDataSetChanged();
                        MainActivity.reloadTabs(false);
                        Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the files of one album into private storage. It follows the same structure as
     * DeleteAlbumTask, but each file is first copied and recorded as hidden before its original is
     * deleted.
     */
    private class MoveToPrivateTask extends AsyncTask<Album, String, String> {

        GalleryDbHelper database;
        ProgressDialog progressDialog;
        Album doneAlbum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Album... album) {
            return moveAlbums(album);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        // Copies each file of the album under a random name, then removes the original
        protected String moveAlbums(Album... album) {
            String result;
            try {
                for (int i = GalleryData.mediaList.size() - 1; i >= 0; i--) {
                    if (GalleryData.mediaList.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())) {
                        File originFile = new File(GalleryData.mediaList.get(i).getMediaPath());
                        // The copy stays in the original folder under a 30-character random name
                        // from RandomStringGenerator.
                        File newFile = new File(originFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (MediaUtils.copyFile(originFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            // The original is removed and the bookkeeping updated only after the
                            // copy reports success and the file exists. Otherwise, or when the
                            // original cannot be deleted (its copy then goes), the entry stays in
                            // mediaList.
                            if (newFile.exists()) {
                                if (!MediaUtils.deleteMedia(activity, GalleryData.mediaList.get(i))) {
                                    newFile.delete();
                                    continue;
                                }
                                // The hidden record pairs the media entry with its new path, and
                                // the favourite mark is removed before the entry leaves mediaList.
                                database.insertHidden(GalleryData.mediaList.get(i), newFile.getAbsolutePath());
                                database.removeFavorite(GalleryData.mediaList.get(i).getMediaId());
                                GalleryData.mediaList.remove(i);
                            }
                        }
                    }
                }
                // As in DeleteAlbumTask, only album[0] is processed, and success is reported
                // whether or not every file was moved.
                doneAlbum = album[0];
                result = "success";
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                database.close();
                if (result != null) {
                    if (result.equals("success")) {
                        // Unlike delete, the tabs reload with true here, and the album leaves the
                        // grid even if some of its files stayed.
                        GalleryData.albums.remove(doneAlbum);
                        notifyDataSetChanged();
                        MainActivity.reloadTabs(true);
                        Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
