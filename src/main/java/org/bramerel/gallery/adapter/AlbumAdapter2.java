package org.bramerel.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Album;

/**
 * The folder list of the copy/move dialog: one row per album with its cover and name. Row i is
 * item i of the given list, so click handlers can look the album up by position.
 */
public class AlbumAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<Album> albums;

    public AlbumAdapter2(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_album2, viewGroup, false);
        }
        ImageView albumImage = view.findViewById(R.id.imgAlbum);
        TextView albumName = view.findViewById(R.id.txtAlbum);
        Album album = albums.get(position);
        Glide.with(context).load(album.getMediaPath()).into(albumImage);
        // Only the last segment of the bucket name is shown, as in the album grid.
        albumName.setText(new File(album.getMediaBucketName()).getName());
        return view;
    }
}
