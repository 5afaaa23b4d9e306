/*
 * Shows the device's albums in a grid and opens an album's item screen when one is tapped. Loading
 * runs on a background task that fills the shared GalleryData lists through MediaUtils and then
 * refreshes the adapter. The static shouldReload flag links startActivity and onResume: launching
 * a screen from here sets it, so the next resume only refreshes the grid instead of loading again.
 * The receiver registered in onCreateView and unregistered in onDestroyView also starts a load,
 * and the static instance gives other code a handle on the live fragment.
 */
package org.bramerel.gallery.album;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.AlbumItemActivity;
import org.bramerel.gallery.adapter.AlbumAdapter;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.MyPrefs;

public class AlbumFragment extends Fragment {

    /**
     * Static, so its value is shared by every instance; it is set by startActivity and reset on
     * each onResume.
     */
    public static boolean shouldReload = false;
    /**
     * Set when the view is created and cleared in onDestroy only if it still points at this
     * fragment.
     */
    public static AlbumFragment instance = null;
    private AlbumAdapter adapter;
    private GridView gridView;
    private boolean isLoading = false;
    // An album rename ends with this broadcast from its media scan; the albums are then reloaded.
    private BroadcastReceiver scanFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAlbums();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container,
                false);

        gridView = rootView.findViewById(R.id.gvAlbumName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }

        setupGrid();
        // Registered against the activity, so onDestroyView must unregister it on the same
        // activity.
        getActivity().registerReceiver(scanFinishedReceiver, new IntentFilter("FileBrowser_scanner_finished"));

        instance = this;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(scanFinishedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A destroyed fragment, its views and activity are not kept by the static field.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private void setupGrid() {

        Log.i("Gallery", "AlbumFragment Loading");
        adapter = new AlbumAdapter(getActivity());
        gridView.setAdapter(adapter);
        // The column count is kept as a string preference, so a stored "3" gives three columns;
        // Integer.parseInt throws NumberFormatException if the value is not a whole number.
        gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
        gridView.setOnItemClickListener(new AlbumItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from an activity started here only refreshes the list; otherwise the albums are reloaded.
        if (!shouldReload) {
            new LoadAlbumTask().execute();
        } else if (GalleryData.albums.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Cleared after every resume, so the quick refresh applies to one return only.
        shouldReload = false;
        // Applied again on each resume so a column count changed on another screen shows on
        // return.
        gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(getActivity(), "gridColumn")));
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i("Gallery", "Fire Intent");
        // Every launch from this fragment, including album taps, goes through here.
        shouldReload = true;
        super.startActivity(intent);
    }

    public void reloadAlbums() {
        new LoadAlbumTask().execute();
    }

    /**
     * Each call to reloadAlbums or onResume runs a new instance, because an AsyncTask can execute
     * only once.
     */
    public class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        private LoadAlbumTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Media is loaded before the album list in the same background pass.
                MediaUtils.loadMedia(getActivity());
                MediaUtils.loadAlbums(getActivity());
            } catch (Exception e) {
                // A failed load is only logged, so onPostExecute still runs and the grid shows
                // whatever GalleryData holds.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            progressDialog.dismiss();
            // The adapter is null-checked because the task can finish without setupGrid having
            // run.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    class AlbumItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long arg3) {

            // albumsLoaded becomes true only for the bucket named "Favorite", compared without
            // case; every other album sets it false.
            if (GalleryData.albums.get(position)
                    .getMediaBucketName()
                    .equalsIgnoreCase("Favorite"))
                GalleryData.albumsLoaded = true;
            else GalleryData.albumsLoaded = false;

            Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
            intent.putExtra(GalleryData.albumPositionKey, position);
            intent.putExtra(GalleryData.albumNameKey,
                    GalleryData.albums.get(position).getMediaBucketName());
            intent.putExtra(GalleryData.bucketIdKey,
                    GalleryData.albums.get(position).getMediaBucketId());
            // This calls the fragment's own startActivity, which sets shouldReload before the
            // launch.
            startActivity(intent);
        }
    }

}
