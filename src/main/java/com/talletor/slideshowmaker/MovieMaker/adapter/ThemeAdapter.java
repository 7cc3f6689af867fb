/*
 * Shows the themes as RecyclerView rows, each with a picture and its name, and makes a tapped row
 * the selected theme. Binding reads the selected theme from activity.app to tint the matching row.
 * A tap stores the theme there, asks ImageCreatorService to remake the frames, resets
 * activity.playbackTicker and rebinds every row so the tint moves.
 */
package com.talletor.slideshowmaker.MovieMaker.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.PreviewActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.ImageCreatorService;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

/**
 * The themes, each a transition between photos that ImageCreatorService draws. Choosing one makes the
 * preview's frames again in that theme, from the first frame on.
 */
public class ThemeAdapter extends RecyclerView.Adapter {
    /**
     * Parallel to PICTURES: entry i of each array belongs to row i. getItemCount counts only
     * THEMES, so both arrays must keep the same length and order.
     */
    private static final String[] THEMES = {"Fade", "Slide", "Zoom"};
    private static final int[] PICTURES = {R.drawable.theme_fade, R.drawable.theme_slide, R.drawable.theme_zoom};
    private final PreviewActivity activity;

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return THEMES.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(this.activity.getLayoutInflater().inflate(R.layout.art_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String theme = THEMES[position];
        ((ImageView) holder.itemView.findViewById(R.id.art)).setImageResource(PICTURES[position]);
        ((TextView) holder.itemView.findViewById(R.id.label)).setText(theme);
        // Set on every bind because rows are recycled; without the transparent branch, a reused
        // row would keep an old tint.
        holder.itemView.setBackgroundColor(theme.equals(this.activity.app.getSelectedTheme()) ? this.activity.getColor(R.color.sub_color) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the rebind below, so the tapped row is the one that gets tinted.
                activity.app.setSelectedTheme(theme);
                activity.startService(new Intent(activity, ImageCreatorService.class).putExtra("selected_theme", theme));
                activity.playbackTicker.reset();
                notifyDataSetChanged();
            }
        });
    }
}
