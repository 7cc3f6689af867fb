/*
 * Turns a filter type into a 4x5 colour matrix and hands the matrix's 20 floats to a new
 * GPUImageFilter.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.content.Context;
import android.graphics.ColorMatrix;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The colour filters offered for the video.
 */
public class FilterFactory {
    public enum FilterType {
        GRAYSCALE, SEPIA, INVERT, WARM
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAYSCALE:
                matrix.setSaturation(0);
                break;
            case SEPIA:
                matrix.setSaturation(0);
                // After the grey step this adds 40 to red and 20 to green and takes 20 from blue,
                // so a mid grey of 128 becomes 168, 148, 108.
                matrix.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0}));
                break;
            case INVERT:
                // Each colour channel becomes 255 minus itself, e.g. 200 turns into 55, while
                // alpha is kept as it is.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case WARM:
                matrix.setScale(1.2f, 1.0f, 0.8f, 1.0f);
                break;
        }
        return new GPUImageFilter(matrix.getArray());
    }
}
