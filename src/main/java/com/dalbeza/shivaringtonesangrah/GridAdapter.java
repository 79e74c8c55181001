/*
 * Feeds a RecyclerView from two parallel lists, holding a title and a drawable resource id at each
 * position. onCreateViewHolder inflates grid_item and keeps its icon and title views in a
 * ViewHolder. onBindViewHolder fills those views for one position, decoding the icon and scaling
 * it through MA.scaleBitmap. Taps go to one optional listener, which can be set before or after
 * binding because each click reads the field at the moment of the tap.
 */
package com.dalbeza.shivaringtonesangrah;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * MA's tone list: one cell a tone, its icon above its title. titles and iconIds are parallel.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<String> titles;
    private final ArrayList<Integer> iconIds;
    /**
     * Null until set; while it is null, taps on cells do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public GridAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> iconIds) {
        this.context = context;
        this.titles = titles;
        this.iconIds = iconIds;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; passing parent
        // still lets grid_item's layout params be applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // The icon is fitted to its square cell.
        int size = holder.icon.getLayoutParams().height;
        // Decoded from resources again on every bind, including when a scrolled-off cell comes
        // back.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconIds.get(position));
        // The icon's layout height is used for both width and height, so grid_item must give that
        // view a fixed height; MATest checks that the bitmap's height equals it.
        holder.icon.setImageBitmap(MA.scaleBitmap(icon, size, size));
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                // The position is read when the tap happens, not when the cell was bound, so the
                // listener gets the cell's current place even if items moved since then.
                onItemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from titles only, so iconIds must hold at least as many entries or
        // iconIds.get throws while binding.
        return titles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gridIcon);
            title = itemView.findViewById(R.id.gridTitle);
        }
    }
}
