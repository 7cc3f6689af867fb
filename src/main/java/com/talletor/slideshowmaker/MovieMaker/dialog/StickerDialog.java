/*
 * Builds a two-column grid in code, with one padded ImageView for each drawable in STICKERS. A tap
 * wraps that drawable in a new StickerView and hands it to the hosting activity. The activity has
 * to implement StickerAddListener, or the cast fails with ClassCastException.
 */
package com.talletor.slideshowmaker.MovieMaker.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.talletor.slideshowmaker.MovieMaker.listener.StickerAddListener;
import com.talletor.slideshowmaker.MovieMaker.sticker.StickerView;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

/**
 * A grid of stickers; the one tapped goes to the activity's StickerAddListener as a StickerView.
 */
public class StickerDialog extends DialogFragment {
    private static final int[] STICKERS = {R.drawable.sticker_circle, R.drawable.sticker_triangle, R.drawable.sticker_square, R.drawable.sticker_diamond};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(2);
        // final so that each click listener captures its own drawable id.
        for (final int sticker : STICKERS) {
            ImageView choice = new ImageView(getActivity());
            choice.setImageResource(sticker);
            choice.setPadding(24, 24, 24, 24);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh view is made on each tap, so picking the same sticker twice gives
                    // two separate stickers that move independently.
                    StickerView stickerView = new StickerView(getActivity());
                    stickerView.setImageResource(sticker);
                    ((StickerAddListener) getActivity()).onStickerSelected(stickerView);
                }
            });
            grid.addView(choice);
        }
        return grid;
    }
}
