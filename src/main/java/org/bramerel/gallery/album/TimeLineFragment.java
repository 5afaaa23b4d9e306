/*
 * Shows the device's media grouped into time sections in one grid, and slides in a second grid
 * with the media of the section the user opens. LoadTask fills GalleryData.mediaList and
 * GalleryData.sections off the UI thread, and filterAlbum copies the opened section's entries into
 * the shared GalleryData.sortedMedia list. Both adapters read these static lists directly and hold
 * no data of their own. In the item grid, a multi-choice action mode and a bottom bar start
 * background tasks that share, copy, move, delete, favorite or hide the items flagged in
 * ItemAdapter.selected, whose indices match sortedMedia. Tasks that remove files drop the entries
 * from both lists on the UI thread, post a reload to other fragments after a second, and close the
 * section view once it is empty.
 */
package org.bramerel.gallery.album;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.NetworkChecker;
import org.bramerel.gallery.utils.RandomStringGenerator;

public class TimeLineFragment extends Fragment implements View.OnClickListener {
    /**
     * Set at the end of onCreateView, and cleared in onDestroy only while it still points at this
     * fragment, so a newer instance that has already replaced it stays reachable.
     */
    public static TimeLineFragment instance = null;
    /**
     * albumGrid lists GalleryData.sections; itemGrid lists GalleryData.sortedMedia for the opened
     * section and carries the multi-choice selection.
     */
    private GridView albumGrid, itemGrid;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. ItemAdapter.getView draws
     * selection overlays only while it is set, onResume skips its refresh while it is set, and
     * each task finishes it when done.
     */
    private ActionMode actionMode;
    /**
     * True means the next tap on the select menu item checks every item; false means the next tap
     * unchecks them all. It is set back to true each time an action mode starts.
     */
    private boolean selectAllMode;
    /**
     * Holds the item grid. Its visibility doubles as the "a section is open" flag read by onResume
     * and hideAlbumView.
     */
    private RelativeLayout albumLayout;
    /**
     * Index into GalleryData.sections of the opened section, so hideAlbumView can update that
     * entry or remove it.
     */
    private int selectedAlbumPosition = 0;
    private Animation rightToLeftAnim, leftToRightAnim;
    /**
     * Timestamp string of the opened section; filterAlbum keeps only media whose taken time equals
     * it exactly.
     */
    private String albumTimestamp;
    private ItemAdapter itemAdapter;
    private AlbumAdapter albumAdapter;
    private Activity activity;
    /**
     * Chosen just before showCopyMoveDialog. Both the album list and the create-new path in that
     * dialog start CopyTask when it is true and MoveTask when it is false.
     */
    private boolean copyMode = true;
    /**
     * Directory that CopyTask and MoveTask write into. The dialog sets it immediately before
     * starting the task, and the task reads it on its background thread.
     */
    private String targetFolder;
    /**
     * Kept in a field so that clicks on the popup's own items, which also arrive in onClick, can
     * dismiss it.
     */
    private PopupWindow popupWindow;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_line, container, false);
        // The activity field must be set before initAdapters, which reads the grid column setting
        // through it.
        activity = getActivity();
        initViews(view);
        initAdapters();
        // Album clicks are wired only in LoadTask.onPostExecute, so on first creation no section
        // can be opened until the load has finished.
        new LoadTask().execute();
        instance = this;
        return view;
    }

    @Override
    public void onDestroy() {
        // A destroyed fragment, its views and activity are not kept by the static field.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Reloads all media and sections from scratch. sortedMedia is left alone: an open month or
     * another screen in front (an album, the viewer) still shows its own list.
     */
    public void refresh() {
        new LoadTask().execute();
    }

    private void initViews(View view) {
        rightToLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        leftToRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
        albumGrid = view.findViewById(R.id.gvTimeLineAlbum);
        itemGrid = view.findViewById(R.id.gvTimeLineItem);
        // The gridColumn preference is parsed as an int, and a non-numeric value throws
        // NumberFormatException here. The same count is applied to both grids in initAdapters and
        // checked again in onResume.
        itemGrid.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
        albumLayout = view.findViewById(R.id.llAlbum);
        initAds(view);
        view.findViewById(R.id.llPrivate).setOnClickListener(this);
        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDelete).setOnClickListener(this);
        view.findViewById(R.id.llMore).setOnClickListener(this);
        prefs = getActivity().getSharedPreferences(GalleryData.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void initAds(View view) {
        final AdView adView = view.findViewById(R.id.adView);
        // An ad is requested only when a network is reported. Otherwise the view is set to GONE so
        // it takes no space. On success onAdLoaded makes it visible, and the other callbacks do
        // nothing.
        if (new NetworkChecker(getActivity()).isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void initAdapters() {
        Log.i("Gallery", "TimeLineFragmentNew Loading");
        albumAdapter = new AlbumAdapter(getActivity());
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setNumColumns(Integer.parseInt(MyPrefs.getPref(activity, "gridColumn")));
        itemAdapter = new ItemAdapter(getActivity());
        itemGrid.setAdapter(itemAdapter);
        itemGrid.setNumColumns(Integer.parseInt(MyPrefs.getPref(activity, "gridColumn")));
        // MULTIPLE_MODAL makes a long press start the action mode handled by ActionModeCallback,
        // while a plain tap goes to ItemClickListener; the listener set at the end is the one in
        // effect.
        itemGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        itemGrid.setMultiChoiceModeListener(null);
        itemGrid.setTextFilterEnabled(true);
        itemGrid.setOnItemClickListener(new ItemClickListener());
        itemGrid.setMultiChoiceModeListener(new ActionModeCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an action mode open, the checked positions and selected[] must keep lining up with
        // sortedMedia, so nothing is reloaded; a null itemAdapter means the view was never
        // created.
        if (actionMode != null || itemAdapter == null)
            return;
        // Comparing before setting avoids a needless relayout when the column setting is
        // unchanged.
        int columnCount = Integer.parseInt(MyPrefs.getPref(activity, "gridColumn"));
        if (itemGrid.getNumColumns() != columnCount)
            itemGrid.setNumColumns(columnCount);
        if (albumGrid.getNumColumns() != columnCount)
            albumGrid.setNumColumns(columnCount);
        // An open month takes its items again, as another screen may have refilled sortedMedia.
        if (albumLayout.getVisibility() == View.VISIBLE)
            filterAlbum();
        // An empty sortedMedia closes the section view; if no section is open, hideAlbumView
        // returns at once.
        if (GalleryData.sortedMedia.size() > 0) {
            itemAdapter.notifyDataSetChanged();
        } else {
            hideAlbumView();
        }
    }

    /**
     * Hide photos in an album
     */
    public boolean hideAlbumView() {
        try {
            if (albumLayout.getVisibility() != View.VISIBLE) {
                return true;
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).resetTitle();
                ((MainActivity) getActivity()).setHomeIndicator(false, 0);
            }
            if (itemGrid.getCount() == 0) {
                // Removing shifts every later section down by one, and albumAdapter is notified
                // just below so the grid matches.
                GalleryData.sections.remove(selectedAlbumPosition);
            } else {
                if (!GalleryData.sections.get(selectedAlbumPosition).getCover().equals(GalleryData.sortedMedia.get(0).getMediaPath())) {
                    GalleryData.sections.get(selectedAlbumPosition).setCover(GalleryData.sortedMedia.get(0).getMediaPath());
                }
                GalleryData.sections.get(selectedAlbumPosition).setItemCount(itemGrid.getCount());
            }
            albumAdapter.notifyDataSetChanged();
            albumLayout.startAnimation(leftToRightAnim);
            albumLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any exception here, such as a stale selectedAlbumPosition, is only logged; the view
            // then stays open and false is returned.
            Log.e("Erro->", e.getMessage());
        }
        return false;
    }

    /**
     * Close the album view once it has no media left
     */
    private void hideAlbumIfEmpty() {
        // Called after tasks have removed entries, so an emptied section closes and hideAlbumView
        // drops it from the section list.
        if (GalleryData.sortedMedia.size() <= 0) {
            hideAlbumView();
        }
    }

    /**
     * Keeps ItemAdapter's selection flags in step with the GridView's checked state for the
     * lifetime of one action mode.
     */
    class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // For example, 2 checked out of 10 shown gives the title "2 / 10".
            mode.setTitle(itemGrid.getCheckedItemCount() + " / " + itemGrid.getCount());
            itemAdapter.setItemSelected(position, checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // resetSelection sizes selected[] to sortedMedia as it is now, so every task's index
            // loop matches the list for this action mode.
            selectAllMode = true;
            itemAdapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returning false at the end leaves the mode open; each task finishes it in its own
            // onPostExecute. Delete asks for confirmation first, and Cancel only dismisses the
            // dialog.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_delete);
                    TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                    TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                    TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                    txtWarning.setText("Are you sure you want to delete ?");
                    txtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(dialog);
                        }
                    });
                    txtConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(dialog);
                            new DeleteTask().execute();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.menu_copy:
                    copyMode = true;
                    showCopyMoveDialog();
                    break;
                case R.id.menu_move:
                    copyMode = false;
                    showCopyMoveDialog();
                    break;
                case R.id.menu_hide:
                    new HideTask().execute();
                    break;
                case R.id.menu_select:
                    // Toggles between two states. With selectAllMode true, every position is
                    // checked and flagged and the icon switches to "select none"; the next tap
                    // unchecks them all. setItemChecked also fires onItemCheckedStateChanged for
                    // each position.
                    if (!selectAllMode) {
                        item.setIcon(R.mipmap.icon_select_all);
                        selectAllMode = true;
                        for (int i = 0; i < itemAdapter.selected.length; i++) {
                            itemAdapter.selected[i] = false;
                            itemGrid.setItemChecked(i, false);
                        }
                    } else {
                        item.setIcon(R.mipmap.icon_select_none);
                        selectAllMode = false;
                        for (int i = 0; i < itemAdapter.selected.length; i++) {
                            itemAdapter.selected[i] = true;
                            itemGrid.setItemChecked(i, true);
                        }
                    }
                    break;
                case R.id.menu_share:
                    new ShareTask().execute();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Flags are cleared so that no stale selection reaches the next mode or a task.
            // actionMode is then nulled so getView hides every overlay.
            for (int i = 0; i < itemAdapter.selected.length; i++) {
                itemAdapter.selected[i] = false;
            }
            itemAdapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Loading media from device
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built here but show is never called, so the load runs with no visible
            // progress.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread. Any exception is printed, and onPostExecute still
                // refreshes with whatever the lists hold.
                MediaUtils.loadMedia(getActivity());
                MediaUtils.buildSections(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (albumAdapter != null)
                albumAdapter.notifyDataSetChanged();
            // The click listener is attached only after the sections exist, so a tap indexes into
            // a filled list.
            albumGrid.setOnItemClickListener(new AlbumClickListener());
        }

        class AlbumClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and timestamp are stored before FilterTask runs, because filterAlbum
                // reads albumTimestamp and hideAlbumView reads the position.
                selectedAlbumPosition = position;
                albumTimestamp = GalleryData.sections.get(position).getTimestamp();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setToolbarTitle(albumTimestamp);
                    ((MainActivity) getActivity()).setHomeIndicator(true, 1);
                }
                // The section view slides in before filtering finishes; its grid is refreshed in
                // FilterTask.onPostExecute.
                albumLayout.startAnimation(rightToLeftAnim);
                albumLayout.setVisibility(View.VISIBLE);
                new FilterTask().execute();
            }
        }
    }

    /**
     * Filter media by timestamp
     */
    private class FilterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            filterAlbum();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();
        }
    }

    /** Puts the open month's items from mediaList into sortedMedia. */
    private void filterAlbum() {
        GalleryData.sortedMedia.clear();
        for (CustomMedia media : GalleryData.mediaList) {
            if (media.getMediaTakenTime().equals(albumTimestamp)) {
                GalleryData.sortedMedia.add(media);
            }
        }
    }

    /**
     * Showing album list
     */
    private class AlbumAdapter extends BaseAdapter {
        Context context;

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One grid cell per section. getItem and getItemId return only the position, and
            // getView looks the section up by index.
            return GalleryData.sections.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AlbumViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_timeline_album, viewGroup, false);
                holder = new AlbumViewHolder();
                holder.albumName = view.findViewById(R.id.txtAlbum);
                holder.itemCount = view.findViewById(R.id.txtCount);
                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            try {
                // The bounds check leaves a recycled cell unchanged if sections shrank after the
                // grid asked for this position. Exceptions while binding are ignored.
                if (GalleryData.sections != null && GalleryData.sections.size() > i) {
                    // The cover image view is looked up on each bind instead of being held in
                    // AlbumViewHolder.
                    Glide.with(context)
                            .load(GalleryData.sections.get(i).getCover())
                            .into((ImageView) view.findViewById(R.id.imgCover));
                    holder.albumName.setText(GalleryData.sections.get(i).getTimestamp());
                    holder.itemCount.setText("(" + GalleryData.sections.get(i).getItemCount() + ")");
                }
            } catch (Exception e) {
            }
            return view;
        }

        public class AlbumViewHolder {
            TextView albumName, itemCount;
        }
    }

    /**
     * Showing media of the opened album
     */
    private class ItemAdapter extends BaseAdapter {
        Context context;
        /**
         * selected[] is indexed like sortedMedia and read by every task. selectionState keeps only
         * the checked positions.
         */
        public boolean selected[];
        private SparseBooleanArray selectionState;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            Log.e("=>>>>>", "" + GalleryData.sortedMedia.size());
            // The count is read live from the shared list, so any change to sortedMedia shows up
            // on the next notifyDataSetChanged.
            return GalleryData.sortedMedia.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setItemSelected(int pos, boolean checked) {
            try {
                // Positions beyond the array, for example when sortedMedia grew after the mode
                // began, and a null array before resetSelection are ignored.
                if (selected != null && selected.length > pos) {
                    selected[pos] = checked;
                    if (checked) {
                        selectionState.put(pos, checked);
                    } else {
                        selectionState.delete(pos);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Needs resetSelection to have run first, since selectionState is created there.
         * onDestroyActionMode always follows onCreateActionMode, which calls resetSelection, so
         * that order holds.
         */
        public void clearSelection() {
            selectionState.clear();
            notifyDataSetChanged();
        }

        public void resetSelection() {
            // The array is sized to the current list and starts all false.
            selected = new boolean[GalleryData.sortedMedia.size()];
            selectionState = new SparseBooleanArray();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ItemViewHolder();
                viewHolder.thumbnail = view.findViewById(R.id.imgView);
                viewHolder.videoIcon = view.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = view.findViewById(R.id.llSelected);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            try {
                if (GalleryData.sortedMedia.size() > 0) {
                    // Overlays appear only during an action mode, and then only for flagged
                    // positions. An index past selected[] throws, and the exception is printed by
                    // the catch below.
                    if (actionMode == null) {
                        viewHolder.selectedOverlay.setVisibility(View.GONE);
                    } else {
                        if (selected[i]) {
                            viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.selectedOverlay.setVisibility(View.GONE);
                        }
                    }
                    // media type 3 is a video
                    if (GalleryData.sortedMedia.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        viewHolder.videoIcon.setVisibility(View.VISIBLE);
                        // Both branches load the same path through Glide; only the video badge
                        // differs.
                        Glide.with(context)
                                .load(GalleryData.sortedMedia.get(i).getMediaPath())
                                .into(viewHolder.thumbnail);
                    } else {
                        viewHolder.videoIcon.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(GalleryData.sortedMedia.get(i).getMediaPath())
                                .into(viewHolder.thumbnail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ItemViewHolder {
            ImageView thumbnail, videoIcon;
            RelativeLayout selectedOverlay;
        }
    }

    /**
     * To open any photo for viewing
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, ShowImageActivity.class);
            // Only the grid position is passed, and it indexes sortedMedia as currently shown.
            intent.putExtra(GalleryData.positionKey, position);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Handles both the bottom bar and the items of the "more" popup, since the popup items are
        // registered with this same listener.
        switch (v.getId()) {
            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                // The count shown comes from the grid's checked items, while DeleteTask acts on
                // itemAdapter.selected.
                txtWarning.setText("Are you sure to delete " + itemGrid.getCheckedItemCount() + " files?");
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                        new DeleteTask().execute();
                    }
                });
                dialog.show();
                break;
            case R.id.llFavorite:
                new FavoriteTask().execute();
                break;
            case R.id.llMore:
                final View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);
                // The activity window is dimmed to alpha 0.7 while the popup shows, and the
                // dismiss listener restores it to 1.
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(popupView,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                // v is the llMore view itself, and findViewById on a view matches the view itself,
                // so the popup is placed relative to the tapped button. The returned pair is used
                // as x and y offsets from the top-start corner.
                int coordinates[] = MediaUtils.calculatePopupPosition(v.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                popupWindow.showAtLocation(popupView,
                        Gravity.TOP | Gravity.START,
                        coordinates[0],
                        coordinates[1]);
                break;
            case R.id.llPrivate:
                new HideTask().execute();
                break;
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
                new ShareTask().execute();
                break;
        }
    }

    /**
     * Sharing selected media
     */
    private class ShareTask extends AsyncTask {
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
        protected Object doInBackground(Object[] params) {
            int i = 0;
            while (i < itemAdapter.selected.length) {
                try {
                    if (itemAdapter.selected[i]) {
                        File file = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        try {
                            // The FileProvider URI is tried first, and a plain file URI is used if
                            // getUriForFile throws, for example for a path outside the provider's
                            // configured roots.
                            uris.add(FileProvider.getUriForFile(activity, "org.bramerel.gallery.album.picture1.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After the try, so an item that throws is skipped.
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            MediaUtils.shareImages(activity, uris);
        }
    }

    /**
     * To Copy selected media
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Set when any copyFile call reports false or the loop throws, so one failed item turns
         * the single toast into "Copy failed".
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs from the highest index down, as the other tasks do. The target keeps the
                // source's file name.
                for (int i = itemAdapter.selected.length - 1; i >= 0; i--) {
                    if (itemAdapter.selected[i]) {
                        File inFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        File outFile = new File(targetFolder, inFile.getName());
                        if (MediaUtils.copyFile(inFile.getAbsolutePath(), outFile.getAbsolutePath())) {
                            if (outFile.exists()) {
                                // The media scanner is told only about a file that actually exists
                                // after the copy.
                                MediaUtils.notifyMediaScanner(activity, outFile);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            try {
                // The reload runs one second later. If AlbumFragment.instance is null, the call
                // throws and the catch skips the reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlbumFragment.instance.reloadAlbums();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } catch (Exception e) {
            }
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To Move selected media
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Opened in onPreExecute and closed in onPostExecute, after the background loop has
         * finished with it.
         */
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;
        // The moved entries leave the shared lists on the UI thread, where the grids read them.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The source is deleted only after copyFile reports success and the target file
                // exists, so a failed copy keeps the original.
                for (int i = itemAdapter.selected.length - 1; i >= 0; i--) {
                    if (itemAdapter.selected[i]) {
                        File inFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        File outFile = new File(targetFolder, inFile.getName());
                        if (MediaUtils.copyFile(inFile.getAbsolutePath(), outFile.getAbsolutePath())) {
                            if (outFile.exists()) {
                                MediaUtils.notifyMediaScanner(activity, outFile);
                                // The favorite row is removed and the entry queued for list
                                // removal only when the source delete succeeds. A source that
                                // cannot be deleted stays in place and in both lists, and its copy
                                // remains in the target folder.
                                if (MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
                                    dbHelper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
            // Entries leave mediaList and sortedMedia here, before the mode is finished, so
            // hideAlbumIfEmpty below sees the reduced list.
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            dbHelper.close();
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlbumFragment.instance.reloadAlbums();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } catch (Exception e) {
            }
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            hideAlbumIfEmpty();
        }
    }

    /**
     * Showing album list to Move or Copy selected item
     */
    public void showCopyMoveDialog() {
        // Not cancelable, so it closes only through Cancel, an album choice or Create New.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(false);
        if (copyMode)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // Albums are loaded on the UI thread only when the list is still empty.
        if (GalleryData.albums.size() <= 0)
            MediaUtils.loadAlbums(getActivity());
        listView.setAdapter(new AlbumAdapter2(activity, GalleryData.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(dialog);
                // The target is the parent directory of the chosen album's media path; for example
                // "/p/Camera/a.jpg" gives "/p/Camera".
                File file = new File(GalleryData.albums.get(position).getMediaPath());
                targetFolder = file.getParent();
                if (copyMode)
                    new CopyTask().execute();
                else
                    new MoveTask().execute();
            }
        });
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
                final Dialog createDialog = new Dialog(activity);
                createDialog.setContentView(R.layout.dialog_create_new);
                final EditText newAlbumName = createDialog.findViewById(R.id.txtNewAlbum);
                createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(createDialog);
                    }
                });
                createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String newAlbum = newAlbumName.getText().toString();
                        // Only an empty name is rejected; any other text becomes a folder under
                        // the gallery directory.
                        if (newAlbum.isEmpty()) {
                            newAlbumName.requestFocus();
                            newAlbumName.setError("Album name can not be empty!");
                        } else {
                            File file = new File(MediaUtils.getGalleryDirectory(), newAlbum);
                            // An existing folder of that name is reused as the target.
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            targetFolder = file.getAbsolutePath();
                            DialogUtils.dismiss(createDialog);
                            if (copyMode)
                                new CopyTask().execute();
                            else
                                new MoveTask().execute();
                        }
                    }
                });
                createDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * To Delete selected media
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Like MoveTask, the helper lives from onPreExecute to onPostExecute, and removed collects
         * entries whose files were actually deleted.
         */
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // selected[] was sized and filled against sortedMedia as it stood when the action
                // mode began; the list keeps that order until onPostExecute.
                for (int i = itemAdapter.selected.length - 1; i >= 0; i--) {
                    if (itemAdapter.selected[i]) {
                        // Only a successful delete removes the favorite row and queues the entry;
                        // failed items stay in both lists.
                        if (MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
                            dbHelper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
            // Removing by object rather than by index keeps each list correct whatever positions
            // the entries held.
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            dbHelper.close();
            progressDialog.dismiss();
            if (actionMode != null)
                actionMode.finish();
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlbumFragment.instance.reloadAlbums();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } catch (Exception e) {
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // The grid is refreshed before the emptiness check, which may close the section view.
            itemAdapter.notifyDataSetChanged();
            hideAlbumIfEmpty();
        }
    }

    /**
     * Adding selected media to favorites
     */
    private class FavoriteTask extends AsyncTask<Void, Void, Void> {
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = itemAdapter.selected.length - 1; i >= 0; i--) {
                    if (itemAdapter.selected[i]) {
                        try {
                            // A constraint failure on one item is printed and the loop continues
                            // with the rest; any other exception ends the loop through the outer
                            // catch.
                            dbHelper.insertFavorite(GalleryData.sortedMedia.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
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
            dbHelper.close();
            if (actionMode != null)
                actionMode.finish();
            // The toast is shown whatever happened to individual items.
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adding selected media to private album
     */
    private class HideTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each selected item is copied to a randomly named file, the original is deleted, and the
         * pair is recorded through insertHidden.
         */
        GalleryDbHelper dbHelper;
        ProgressDialog progressDialog;
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDbHelper(activity);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = itemAdapter.selected.length - 1; i >= 0; i--) {
                    if (itemAdapter.selected[i]) {
                        File inFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
                        // the hidden copy gets a random name in the same folder
                        File outFile = new File(inFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (MediaUtils.copyFile(inFile.getAbsolutePath(), outFile.getAbsolutePath())) {
                            if (outFile.exists()) {
                                // The original is deleted only once the renamed copy exists. An
                                // original that cannot be deleted stays public, and the copy goes.
                                if (!MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
                                    outFile.delete();
                                    continue;
                                }
                                // The database row stores the original entry with the new path,
                                // and any favorite for it is dropped.
                                dbHelper.insertHidden(GalleryData.sortedMedia.get(i), outFile.getAbsolutePath());
                                dbHelper.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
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
            // Hidden entries leave the shared lists on the UI thread, as in DeleteTask.
            GalleryData.mediaList.removeAll(removed);
            GalleryData.sortedMedia.removeAll(removed);
            progressDialog.dismiss();
            dbHelper.close();
            if (actionMode != null)
                actionMode.finish();
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both reloads share one try block, so a null PrivateFragment.instance
                            // also skips the AlbumFragment reload.
                            PrivateFragment.instance.reloadMedia();
                            AlbumFragment.instance.reloadAlbums();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } catch (Exception e) {
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            itemAdapter.notifyDataSetChanged();
            // An emptied section closes after the grid has been refreshed.
            hideAlbumIfEmpty();
        }
    }
}
