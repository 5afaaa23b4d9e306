/*
 * Shows a list of Control entries in a RecyclerView, one row each with an icon and a name.
 * onCreateViewHolder inflates the row and the holder finds its views once. onBindViewHolder then
 * uses each Control's id as a drawable resource id for the icon and its name as the label. The
 * constructor keeps a reference to the caller's list, so any change to that list needs a notify
 * call from outside.
 */
package org.bramerel.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Control;

public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ControlViewHolder> {

    Context context;
    ArrayList<Control> controls;

    public ControlAdapter(Context context, ArrayList<Control> controls) {
        this.context = context;
        this.controls = controls;
    }

    @Override
    public ControlAdapter.ControlViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ControlViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_control, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ControlViewHolder viewHolder, int position) {

        viewHolder.icon.setImageResource(controls.get(position).getId());
        viewHolder.nameText.setText(controls.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }

    public class ControlViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;

        public ControlViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgControl);
            nameText = view.findViewById(R.id.txtName);
        }
    }
}
