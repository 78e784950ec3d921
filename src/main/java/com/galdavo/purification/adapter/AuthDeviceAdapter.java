/*
 * Shows one row per string in the given list inside a RecyclerView, inflating item_auth for each
 * holder and filling every row the same way. The list is read only for its size: each bound row
 * gets the same image, the texts "111" and "222", and the dash-circle selection drawable. Taps on
 * a row's layout are passed to the listener set through setListener as that row's position.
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

import java.util.List;

public class AuthDeviceAdapter extends RecyclerView.Adapter<AuthDeviceAdapter.AuthViewHolder> {
    /**
     * Only its size is used; bindItem never reads the strings themselves.
     */
    private List<String> items;
    private Context context;
    private AuthItemClickListener listener;
    /**
     * Created once from the constructor's context and reused by every inflateViewHolder call.
     */
    private LayoutInflater inflater;

    public AuthDeviceAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AuthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AuthViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The click listener captures the position given at bind time, so a tap reports the index the
     * row had when it was last bound.
     */
    public void bindItem(AuthViewHolder holder, final int position) {
        holder.image.setImageResource(R.mipmap.icon_device_auth_selected);
        holder.nameText.setText("111");
        holder.typeText.setText("222");
        holder.selectImage.setImageResource(R.drawable.widget_dash_circle);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives taps.
                listener.onItemClick(position);
            }
        });
    }

    public void setListener(AuthItemClickListener listener) {
        this.listener = listener;
    }

    public AuthViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params to the row
        // while leaving the attach step to the RecyclerView.
        View view = inflater.inflate(R.layout.item_auth, parent, false);
        AuthViewHolder holder = new AuthViewHolder(view);
        return holder;
    }

    static class AuthViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView nameText;
        ImageView image;
        TextView typeText;
        ImageView selectImage;

        public AuthViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.auth_device_name);
            typeText = (TextView) itemView.findViewById(R.id.auth_device_type);
            image = (ImageView) itemView.findViewById(R.id.auth_device_image);
            selectImage = (ImageView) itemView.findViewById(R.id.auth_device_select);
            layout = (LinearLayout) itemView.findViewById(R.id.auth_device_layout);
        }
    }

    public interface AuthItemClickListener {
        void onItemClick(int position);
    }
}
