/*
 * Lets a finger drag the sticker by adding the change in raw screen position since the last touch
 * event to its translation.
 */
package com.talletor.slideshowmaker.MovieMaker.sticker;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker over the video, which a finger drags to another place.
 */
public class StickerView extends ImageView {
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(getTranslationX() + event.getRawX() - this.lastX);
            setTranslationY(getTranslationY() + event.getRawY() - this.lastY);
        }
        // Stored on every event, ACTION_DOWN included, so the first move measures from where the
        // finger came down.
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        // Returning true claims the gesture, so its later move events keep arriving here.
        return true;
    }
}
