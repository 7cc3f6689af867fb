/*
 * Callback through which the host activity receives each sticker picked in StickerDialog.
 */
package com.talletor.slideshowmaker.MovieMaker.listener;

import com.talletor.slideshowmaker.MovieMaker.sticker.StickerView;

public interface StickerAddListener {
    void onStickerSelected(StickerView stickerView);
}
