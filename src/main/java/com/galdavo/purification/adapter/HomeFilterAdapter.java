/*
 * Binds HomeFilterBean entries to filter-life rows whose icon, text color and name suffix depend
 * on each entry's state and flag. State 1 shows the check icon with the main color, and any other
 * state shows the circle background with white text. Flag 1 appends the soon-to-expire suffix, and
 * any other flag appends the expired suffix. Rows report taps to the FilterClickListener, and
 * setFilters swaps the whole list and redraws.
 */
package com.galdavo.purification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.entity.HomeFilterBean;

import java.util.List;

public class HomeFilterAdapter extends RecyclerView.Adapter<HomeFilterAdapter.FilterViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<HomeFilterBean> filters;
    private FilterClickListener listener;

    public HomeFilterAdapter(Context context, List<HomeFilterBean> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        filters = data;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void setListener(FilterClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(final FilterViewHolder holder, int position) {
        // Both branches set the background and the text color, so a recycled holder does not keep
        // an earlier row's look.
        if (filters.get(position).getState() == 1) {
            // Sets the view background rather than the image source, the same way the else branch
            // does.
            holder.stateImage.setBackgroundResource(R.mipmap.icon_filter_life_over_check);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_main));
        } else {
            holder.stateImage.setBackgroundResource(R.drawable.bg_btn_filter_circle);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_white));
        }
        if (filters.get(position).getFlag() == 1) {
            // For an item type "A" with flag 1 the label becomes A followed by the soon-to-expire
            // suffix; every other flag value, including 0, gets the expired suffix.
            holder.nameText.setText(filters.get(position).getItemType() + "(即将到期)");
        } else {
            holder.nameText.setText(filters.get(position).getItemType() + "(已到期)");
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's adapter position at tap time, so the index reflects changes
                // made since binding; RecyclerView returns NO_POSITION (-1) for a row it cannot
                // place, such as one pending removal.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public void setFilters(List<HomeFilterBean> data) {
        // Keeps the passed reference rather than a copy, and notifyDataSetChanged rebinds every
        // visible row.
        filters = data;
        notifyDataSetChanged();
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the parent's layout params apply while the
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_filter_life_over, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        return holder;
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView nameText;
        private ImageView stateImage;

        public FilterViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_filter_life_over_layout);
            nameText = (TextView) view.findViewById(R.id.item_filter_life_over_name);
            stateImage = (ImageView) view.findViewById(R.id.item_filter_life_over_state);
        }
    }

    public interface FilterClickListener {
        void onItemClick(int position);
    }
}
