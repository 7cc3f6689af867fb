/*
 * Shows each frame option as an image with its label, highlighting the chosen one. A tap stores
 * the position, sets that frame on the activity's frameView and rebinds every row.
 */
package com.talletor.slideshowmaker.MovieMaker.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.PreviewActivity;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

/**
 * The frames; the one chosen shows over the preview, in the sticker layer that every saved frame gets.
 */
public class FrameAdapter extends RecyclerView.Adapter {
    /**
     * NAMES and FRAMES are read at the same position and must stay the same length; the item count
     * comes from FRAMES.
     */
    private static final String[] NAMES = {"None", "Gold", "Blue", "Green"};
    private static final int[] FRAMES = {0, R.drawable.frame_gold, R.drawable.frame_blue, R.drawable.frame_green};
    private final PreviewActivity activity;
    /**
     * Starts at 0, the None entry, whose resource id is 0.
     */
    private int chosen;

    public FrameAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return FRAMES.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(this.activity.getLayoutInflater().inflate(R.layout.art_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ImageView) holder.itemView.findViewById(R.id.art)).setImageResource(FRAMES[position]);
        ((TextView) holder.itemView.findViewById(R.id.label)).setText(NAMES[position]);
        // Rows are reused, so rows that are not chosen get their background cleared explicitly.
        holder.itemView.setBackgroundColor(position == this.chosen ? this.activity.getColor(R.color.sub_color) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosen = position;
                activity.frameView.setImageResource(FRAMES[position]);
                // Rebinding all rows moves the highlight from the old choice to the new one.
                notifyDataSetChanged();
            }
        });
    }
}
