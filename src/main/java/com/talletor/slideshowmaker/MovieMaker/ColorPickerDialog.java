/*
 * Builds a dialog holding one horizontal row of colour swatches; tapping one passes its colour to
 * the listener and closes the dialog.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Offers a few colours as swatches and hands the one tapped to its listener.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * The swatches, from left to right in this order; adding a colour here offers it as one more
     * swatch.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /** The swatch of the current colour is drawn larger. */
    public ColorPickerDialog(Context context, int color, final OnColorSelectedListener listener) {
        super(context);
        setTitle("Text colour");
        LinearLayout swatches = new LinearLayout(context);
        swatches.setPadding(16, 16, 16, 16);
        for (final int swatchColor : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            // Width 0 with weight 1 gives every swatch an equal share of the row; the height is in
            // pixels, 96 for the colour passed in and 64 for the rest.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, swatchColor == color ? 96 : 64, 1);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onColorSelected(swatchColor);
                    dismiss();
                }
            });
        }
        setContentView(swatches);
    }
}
