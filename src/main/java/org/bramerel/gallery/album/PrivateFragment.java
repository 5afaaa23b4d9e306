/*
 * Shows hidden media in a grid behind a pattern lock, and lets the user delete selected items or
 * move them back to their original paths. A matching pattern hides pinLayout and starts
 * LoadMediaTask, which replaces the shared list GalleryData.privateMedia with the database's
 * hidden media and installs PrivateAdapter and ActionModeCallback on the grid. The adapter reads
 * that shared list directly. Long-press selection fills adapter.selection by list index, and
 * DeleteTask and MoveToPublicTask walk those indexes against the same list, so the list must not
 * be reordered while a selection is active. The static instance field gives outside code access to
 * the live fragment.
 */
package org.bramerel.gallery.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.MainActivity;
import org.bramerel.gallery.activity.ShowPrivateImageActivity;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.security.ForgotPAssword;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MaterialLockView;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.PrefKeys;

public class PrivateFragment extends Fragment {

    GridView gridView;

    private LinearLayout noMediaLayout;
    TextView appNameText;

    private PrivateAdapter adapter;

    private boolean loaded = false;
    private ActionMode actionMode;
    /**
     * Set to true when an action mode starts; while true, the select menu item checks every cell,
     * and while false it unchecks every cell, flipping the flag each time.
     */
    private boolean allSelected;

    /**
     * Ten view ids bound by index into pinImages in bindMainViews, so this array and pinImages
     * must keep the same length.
     */
    private int[] pinIds = { R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0 };
    RelativeLayout passwordLayout, lockViewLayout;
    private ImageView[] pinImages;
    private int pinIndex = 0;
    private ImageView backButton;
    private LinearLayout doneLayout,  forgotPassLayout;
    RelativeLayout pinLayout;
    private LinearLayout lockLayout;
    private EditText passwordInput;
    private TextView questionText;
    private TextView passwordText;
    private InputMethodManager inputManager;


    /**
     * Assigned in onCreateView and cleared in onDestroy only if it still points at this fragment,
     * so a newer fragment's assignment is never wiped by an older one being destroyed.
     */
    public static PrivateFragment instance = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    Button forgotButton;
    TextView titleText;

    MaterialLockView patternLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private, container, false);
        // bindMainViews must run before setClickListeners, because the back and done listeners
        // attach to views bound there.
        bindMainViews(view);
        bindLockViews(view);
        setClickListeners();
        // The lock panel is shown every time the view is created, so the grid stays covered until
        // a pattern matches.
        pinLayout.setVisibility(View.VISIBLE);
        updateLockVisibility();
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

    public void bindLockViews(View view) {
        lockViewLayout = view.findViewById(R.id.rlt_lockview);
        titleText = view.findViewById(R.id.txt_title);
        appNameText = view.findViewById(R.id.txt_appname);
        forgotButton = view.findViewById(R.id.btn_forgotpassword);
        forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent forgotPasswordIntent = new Intent(getActivity(), ForgotPAssword.class);
                // The activity is started in a new task because of the flag, not in the fragment's
                // current back stack.
                forgotPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(forgotPasswordIntent);
            }
        });
        patternLock = view.findViewById(R.id.pattern_lock);
        patternLock.setOnPatternListener(new MaterialLockView.PatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
                try {
                    // Paging is turned off while a pattern is drawn so a swipe across the lock
                    // does not change pages; onPatternDetected turns it back on. Any exception
                    // here is ignored.
                    if (MainActivity.viewPager != null) {
                        MainActivity.viewPager.setPagingEnabled(false);
                    }
                }catch (Exception ex){}
                titleText.setText("Pattern Recognizing..");
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {

                try {
                    if (MainActivity.viewPager != null) {
                        MainActivity.viewPager.setPagingEnabled(true);
                    }

                    // The drawn pattern is compared, ignoring case, with the string saved under
                    // the "passwordpin" preference; if loadString returns null, the comparison
                    // throws inside the try and is swallowed, so nothing unlocks.
                    String savedPattern = GalleryPrefs.loadString(getActivity(), "passwordpin");

                    if (!savedPattern.equalsIgnoreCase(simplePattern)){
                        titleText.setText("Enter Correct Pattern");
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        patternLock.clearPattern();
                    }else {
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        // The 200 ms delay leaves the Correct display mode visible briefly before
                        // the lock panel is hidden and loading starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinLayout.setVisibility(View.GONE);

                                loadMedia();
                            }
                        }, 200);

                    }

                }catch (Exception ex){}

                // Reached whether or not the check above threw, because the catch swallows the
                // exception.
                super.onPatternDetected(pattern, simplePattern);
            }
        });
    }



    private void bindMainViews(View view) {
        gridView = view.findViewById(R.id.gvPrivate);
        // The column count is stored as a string preference; a value that is not a number throws
        // NumberFormatException here, which is not caught, so view creation fails.
        int column = Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn"));
        gridView.setNumColumns(column);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // No listener yet, because ActionModeCallback calls into adapter, which exists only after
        // LoadMediaTask.onPostExecute installs both.
        gridView.setMultiChoiceModeListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        noMediaLayout = view.findViewById(R.id.rlNoMedia);
        pinLayout = view.findViewById(R.id.rlPin);
        lockLayout = view.findViewById(R.id.layoutLock);
        forgotPassLayout = view.findViewById(R.id.layoutForgotPass);
        doneLayout = view.findViewById(R.id.btnDone);
        backButton = view.findViewById(R.id.btnBack);
        passwordInput = view.findViewById(R.id.edtPass);
        questionText = view.findViewById(R.id.edtQue);
        passwordText = view.findViewById(R.id.txtPass);
        inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        questionText.setText(MyPrefs.getPref(getActivity(), "securityQue"));
        // Sized to ten to match pinIds, one image per pin id in the same order.
        pinImages = new ImageView[10];
        for (int i = 0; i < pinImages.length; i++) {
            pinImages[i] = view.findViewById(pinIds[i]);
        }

    }

    private void setClickListeners() {
        backButton.setOnClickListener(new BackListener());
        doneLayout.setOnClickListener(new ShowPasswordListener());

    }

    /**
     * Swaps the forgot-password panel back for the lock panel, then disables the answer field and
     * hides the keyboard.
     */
    class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            forgotPassLayout.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);
            disableEditText(inputManager, passwordInput);

        }
    }

    class ShowPasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The pin saved under "pinLock" is read before the answer is checked, but is only
            // shown after a match.
            String password = MyPrefs.getPref(getActivity(), "pinLock");
            String enteredAnswer = passwordInput.getText().toString();
            String securityAnswer = MyPrefs.getPref(getActivity(), "securityAns");
            // The stored pin is only revealed after the security answer matches
            if (enteredAnswer.equals(securityAnswer)) {
                passwordText.setText("Your password is :- " + password);
                passwordInput.setText("");
            } else {
                passwordInput.setText("");
                Toast.makeText(getActivity(), "Enter ", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Makes the field non-focusable, disabled and non-clickable, then hides the soft keyboard
     * using the field's window token; the field stays disabled until something re-enables it.
     */
    public void disableEditText(InputMethodManager imm, EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }


    @Override
    public void onResume() {
        super.onResume();
        // An empty shared list shows the no-media panel; otherwise the adapter is told to redraw,
        // picking up changes made to the shared list while the fragment was paused.
        if (GalleryData.privateMedia.size() <= 0) {
            noMediaLayout.setVisibility(View.VISIBLE);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Public entry point for outside code; any exception from starting the load is swallowed, for
     * example when the views are not bound yet.
     */
    public void reloadMedia() {

        try {
            loadMedia();
        }catch (Exception ex){}
    }

    /**
     * Shows the pattern lock only when a security question is marked as set and a pattern is
     * saved; otherwise the password layout is shown. When either layout field is null, nothing
     * changes.
     */
    public void updateLockVisibility(){

        try {
            if (passwordLayout != null && lockViewLayout != null) {

                boolean isQueSet =  GalleryPrefs.loadBoolean(getActivity(), PrefKeys.isQuestionSet);

                String savedPattern = GalleryPrefs.loadString(getActivity(), "passwordpin");

                if (isQueSet && savedPattern != null) {

                    passwordLayout.setVisibility(View.GONE);
                    lockViewLayout.setVisibility(View.VISIBLE);

                }else {
                    passwordLayout.setVisibility(View.VISIBLE);
                    lockViewLayout.setVisibility(View.GONE);
                }
            }

        }catch (Exception ex){}


    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the mode triggers onDestroyActionMode, which clears all selection state before
        // the fragment is paused.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                loaded = true;
            }

        }

        // Leaving the page ends any selection; actionMode is nulled here as well as in
        // onDestroyActionMode.
        if (!isVisibleToUser) {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    private void loadMedia() {


        Log.i("Gallery", "PrivateFragment Loading");
        new LoadMediaTask().execute();
    }

    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background read, so the grid sees an empty list
            // until the new one arrives.
            GalleryData.privateMedia.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GalleryDbHelper databaseHelper = new GalleryDbHelper(getActivity());
                // The shared field is replaced with the list returned by getHiddenMedia; if the
                // read throws, the field keeps the cleared, empty list.
                GalleryData.privateMedia = databaseHelper.getHiddenMedia();
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (GalleryData.privateMedia != null) {
                    // A new adapter is built on each load, and its selection array stays null
                    // until an action mode starts and calls resetSelection.
                    adapter = new PrivateAdapter(getActivity());
                    gridView.setAdapter(adapter);
                    int column = Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn"));
                    gridView.setNumColumns(column);
                    noMediaLayout.setVisibility(View.GONE);
                    gridView.setOnItemClickListener(new ItemClickListener());
                    // Only now can long-press selection call back into the adapter created above.
                    gridView.setMultiChoiceModeListener(new ActionModeCallback());
                } else {
                    // A null result is replaced with an empty list so later size calls on the
                    // shared field do not throw.
                    GalleryData.privateMedia = new ArrayList<>();
                    GalleryData.privateMedia.clear();
                    noMediaLayout.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){}
        }
    }

    class ItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ShowPrivateImageActivity.class);
            // Only the index is passed, so it is valid only against the current order of
            // GalleryData.privateMedia.
            intent.putExtra(GalleryData.positionKey, position);
            startActivity(intent);
        }
    }

    /**
     * Holds no copy of the data; every call reads GalleryData.privateMedia, so replacing or
     * changing that list takes effect on the next notifyDataSetChanged.
     */
    private class PrivateAdapter extends BaseAdapter {

        Context context;

        public PrivateAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero cells.
            return GalleryData.privateMedia != null && GalleryData.privateMedia.size() > 0 ? GalleryData.privateMedia.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the media object; callers look the entry up in the
            // shared list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One flag per list index, created by resetSelection with the list size at that moment and
         * null before the first action mode; getView reads it only while actionMode is non-null.
         */
        public boolean[] selection;
        /**
         * Holds only the checked positions, with unchecked ones deleted rather than stored as
         * false.
         */
        private SparseBooleanArray checkedItems;

        public void setItemChecked(int position, boolean isChecked) {
            // The position must be below the list size captured by resetSelection, or this throws
            // ArrayIndexOutOfBoundsException.
            selection[position] = isChecked;
            if (isChecked) {
                checkedItems.put(position, isChecked);
            } else {
                checkedItems.delete(position);
            }
            notifyDataSetChanged();
        }

        public void clearChecked() {
            checkedItems.clear();
            notifyDataSetChanged();
        }

        public void resetSelection() {
            // Sized to the current list so that index i matches GalleryData.privateMedia.get(i)
            // during this action mode.
            selection = new boolean[GalleryData.privateMedia.size()];
            checkedItems = new SparseBooleanArray();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_private, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.videoBadge = convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = convertView.findViewById(R.id.llSelected);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            if (GalleryData.privateMedia.size() > 0) {
                // Outside an action mode every overlay is hidden; inside one, the overlay follows
                // the selection flag for this position.
                if (actionMode == null) {
                    holder.selectedOverlay.setVisibility(View.GONE);
                } else {
                    if (selection[position]) {
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedOverlay.setVisibility(View.GONE);
                    }
                }

                // The bounds check skips image binding when the position is past the end of the
                // list, leaving the recycled view's old thumbnail.
                if (GalleryData.privateMedia != null && GalleryData.privateMedia.size() > position) {

                    // Video entries get the badge; both kinds load the thumbnail with Glide from
                    // getMediaNewPath.
                    if (GalleryData.privateMedia.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        holder.videoBadge.setVisibility(View.VISIBLE);
                        Glide.with(context).load(GalleryData.privateMedia.get(position).getMediaNewPath()).into(holder.thumbnail);

                    } else {
                        holder.videoBadge.setVisibility(View.GONE);
                        Glide.with(context).load(GalleryData.privateMedia.get(position).getMediaNewPath()).into(holder.thumbnail);
                    }

                }

            }
            return convertView;
        }

        public class ViewHolder {
            ImageView thumbnail, videoBadge;
            RelativeLayout selectedOverlay;
        }
    }

    class ActionModeCallback implements GridView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows checked over total, for example 3 checked of 20 cells gives "3 /
            // 20".
            mode.setTitle(String.valueOf(gridView.getCheckedItemCount()) + " / " + String.valueOf(gridView.getCount()));
            adapter.setItemChecked(position, checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Stored so getView, onPause and the tasks can tell whether a selection is active.
            actionMode = mode;
            allSelected = true;
            // A fresh selection array is built for each mode so it matches the list as it is now.
            adapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_private, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_delete);
                    TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                    TextView txtDialogConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                    TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                    // The count comes from the grid's own checked state, not from
                    // adapter.selection.
                    txtWarning.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");

                    txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog(dialog);
                        }
                    });

                    txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogUtils.dismissDialog(dialog);
                            // Deletion starts only after confirmation; the task finishes the
                            // action mode once it completes.
                            new DeleteTask().execute();

                        }
                    });
                    dialog.show();
                    return true;
                case R.id.menu_public:

                    // Moving back to public storage starts at once, with no confirmation dialog.
                    new MoveToPublicTask().execute();

                    return true;
                case R.id.menu_select:
                    // With allSelected false, every cell is unchecked and the icon becomes
                    // select-all; with it true, every cell is checked and the icon becomes
                    // select-none. For five items, two presses go from five checked to none
                    // checked.
                    if (allSelected == false) {
                        item.setIcon(R.mipmap.icon_select_all);
                        allSelected = true;
                        for (int i = 0; i < adapter.selection.length; i++) {
                            adapter.selection[i] = false;
                            // Each setItemChecked call on the grid also triggers
                            // onItemCheckedStateChanged, which updates the title and the adapter's
                            // selection state.
                            gridView.setItemChecked(i, false);
                        }
                    } else {
                        item.setIcon(R.mipmap.icon_select_none);
                        allSelected = false;
                        for (int i = 0; i < adapter.selection.length; i++) {
                            adapter.selection[i] = true;
                            gridView.setItemChecked(i, true);
                        }
                    }
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears every flag so that getView, after clearChecked redraws, hides every overlay.
            for (int i = 0; i < adapter.selection.length; i++) {
                adapter.selection[i] = false;
            }
            adapter.clearChecked();
            actionMode = null;
        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, String> {
        GalleryDbHelper database;
        ProgressDialog progressDialog;
        // The handled entries leave privateMedia on the UI thread, where the grid reads it.
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database helper and dialog are created on the UI thread and closed or dismissed
            // in onPostExecute.
            database = new GalleryDbHelper(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Walks from the highest index down; the shared list is not changed during the
                // loop, so each index still matches the selection made when the mode started.
                for (int i = adapter.selection.length - 1; i >= 0; i--) {
                    if (adapter.selection[i]) {
                        try {
                            CustomMediaPrivate media = GalleryData.privateMedia.get(i);
                            boolean success = MediaUtils.deletePrivateMedia(getActivity(), media);
                            // The database row is removed and the entry recorded only when the
                            // file delete reports success; failed items stay in the list.
                            if (success) {
                                database.removeHidden(media.getMediaId());
                                removed.add(media);
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // removeAll uses CustomMediaPrivate equality to drop the recorded entries, including
            // those recorded before a failure returned null.
            GalleryData.privateMedia.removeAll(removed);
            database.close();
            progressDialog.dismiss();
            // Finishing the mode triggers onDestroyActionMode, which clears the selection, so the
            // selection cannot be reused by a later task.
            if (actionMode != null) {
                actionMode.finish();
            }
            // A null result counts as failure, so the empty-list check, the redraw and the toast
            // are skipped.
            boolean success = "success".equalsIgnoreCase(result) ? true : false;
            try {
                if (success) {
                    if (GalleryData.privateMedia.size() <=0) {
                        noMediaLayout.setVisibility(View.VISIBLE);

                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    Toast.makeText(getActivity(), "Delete successful", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Copies each selected hidden file from getMediaNewPath back to getMediaPath; only a confirmed
     * copy removes the database row, notifies the media scanner and deletes the hidden copy.
     */
    private class MoveToPublicTask extends AsyncTask<Void, Void, String> {
        GalleryDbHelper database;
        ProgressDialog progressDialog;
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDbHelper(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                for (int i = adapter.selection.length - 1; i >= 0; i--) {
                    if (adapter.selection[i]) {
                        try {
                            CustomMediaPrivate media = GalleryData.privateMedia.get(i);
                            File sourceFile = new File(media.getMediaNewPath());
                            File targetFile = new File(media.getMediaPath());
                            boolean moved = MediaUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
                            // The hidden copy is deleted only after the target is confirmed to
                            // exist, so a failed copy leaves it in place and keeps the entry in
                            // the list.
                            if (moved && targetFile.exists()) {
                                database.removeHidden(media.getMediaId());
                                MediaUtils.notifyMediaScanner(getActivity(), targetFile);
                                // The delete result is not checked, so the entry is recorded as
                                // moved even if the hidden copy remains.
                                MediaUtils.deletePrivateMedia(getActivity(), media);
                                removed.add(media);

                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Recorded entries leave the shared list on the UI thread, where the grid reads it.
            GalleryData.privateMedia.removeAll(removed);
            database.close();
            progressDialog.dismiss();
            if (actionMode != null) {
                actionMode.finish();
            }
            boolean success = "success".equalsIgnoreCase(result) ? true : false;
            try {
                if (success) {
                    if (GalleryData.privateMedia.size() <=0) {
                        noMediaLayout.setVisibility(View.VISIBLE);

                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // After one second the album and timeline fragments are asked to reload
                    // through their static instances; if either is null, the exception is
                    // swallowed and the other call after it is skipped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AlbumFragment.instance.reloadAlbums();
                                TimeLineFragment.instance.refresh();
                            }catch (Exception ex){}
                        }
                    }, 1000);
                    // Shown only when the loop returned "success", even if no item was actually
                    // moved.
                    Toast.makeText(getActivity(), "Remove from private", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
