/*
 * Lists photo filters as thumbnails with names and highlights one as selected. The constructor
 * casts the context to FilterSelectListener, so the hosting context must implement that interface
 * or construction fails with a ClassCastException. A tap stores the row's position as the
 * selection, redraws all rows so only that row shows its border, and then tells the listener.
 * setSelected changes the highlight without notifying the listener.
 */
package org.bramerel.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Filter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    Context context;
    ArrayList<Filter> filters;
    FilterSelectListener listener;

    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    /**
     * The selection is kept as the decimal text of a position and parsed back on each bind; the
     * initial 0 highlights the first filter.
     */
    String selectedId = "0";

    public FilterAdapter(Context context, ArrayList<Filter> filters) {
        this.context = context;
        this.filters = filters;
        this.listener = (FilterSelectListener) context;
    }

    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder viewHolder, final int position) {

        viewHolder.filterImage.setImageResource(filters.get(position).getImgFilterID());
        viewHolder.filterName.setText(filters.get(position).getFilterName());

        if (position == Integer.parseInt(selectedId)) {
            viewHolder.border.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so unselected rows keep the border's space and stay the
            // same size as the selected one.
            viewHolder.border.setVisibility(View.INVISIBLE);
        }

        viewHolder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds every row, which clears the border on the
                // previously selected one.
                selectedId = String.valueOf(position);
                notifyDataSetChanged();
                listener.onFilterSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setSelected(int position){
        selectedId = String.valueOf(position);
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout border;
        ImageView filterImage;
        TextView filterName;

        public FilterViewHolder(View view) {
            super(view);
            border = view.findViewById(R.id.border);
            filterImage = view.findViewById(R.id.imgFilter);
            filterName = view.findViewById(R.id.txtName);
        }
    }
}
