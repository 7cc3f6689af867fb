/*
 * Robolectric tests of the preview's overlay tools. The sticker dialog adds a draggable
 * StickerView to the video_clicker layer. The text dialog builds a TextView whose text, font and
 * colour follow the user's choices, and OK centres it on that layer. openTextDialog opens the text
 * dialog and idles the main looper so the dialog exists before a test looks it up. Empty text is
 * refused with a toast while the dialog stays open.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.sticker.StickerView;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stickers and text over the video, through the preview's buttons. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    @Test
    public void stickerGoesOverTheVideoAndCanBeDragged() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.findViewById(R.id.ibSticker).performClick();
        // DialogFragment.show commits a fragment transaction that runs later on the main looper,
        // so the looper is idled before getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog stickers = ShadowDialog.getLatestDialog();
        assertTrue(stickers.isShowing());
        // The content frame's only child is the GridLayout built by StickerDialog; child 2 is the
        // third sticker.
        ViewGroup grid = (ViewGroup) ((ViewGroup) stickers.findViewById(android.R.id.content)).getChildAt(0);
        grid.getChildAt(2).performClick();
        RelativeLayout layer = preview.findViewById(R.id.video_clicker);
        // The new sticker is expected as the layer's topmost (last) child.
        View sticker = layer.getChildAt(layer.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        assertFalse(stickers.isShowing());

        long now = SystemClock.uptimeMillis();
        // The events carry no offset, so raw and local coordinates agree. ACTION_DOWN at (10, 10)
        // stores the start; ACTION_MOVE to (60, 40) adds 50 and 30 to the translation.
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        assertEquals(50, sticker.getTranslationX(), 0);
        assertEquals(30, sticker.getTranslationY(), 0);
    }

    @Test
    public void textInTheChosenFontAndColourGoesInTheMiddle() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        Dialog dialog = openTextDialog(preview);
        TextView text = dialog.findViewById(R.id.preview);
        ((EditText) dialog.findViewById(R.id.text_enter)).setText("Hello");
        // The dialog's preview follows the typed text as it changes.
        assertEquals("Hello", text.getText().toString());
        GridView fonts = dialog.findViewById(R.id.gridView);
        assertEquals(20, fonts.getAdapter().getCount());
        // Position 6 gives selectedFont 7, so selectedFont counts from one.
        fonts.performItemClick(fonts.getChildAt(6), 6, 6);
        assertEquals(7, preview.selectedFont);

        dialog.findViewById(R.id.colorPickerForText).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(Color.RED, text.getCurrentTextColor());

        dialog.findViewById(R.id.ok).performClick();
        RelativeLayout layer = preview.findViewById(R.id.video_clicker);
        assertSame(layer, text.getParent());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(fontScale = 2f)
    public void onlyTheChosenFontIsMarkedWhenTheGridScrolls() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        GridView fonts = openTextDialog(preview).findViewById(R.id.gridView);
        fonts.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        int first = fonts.getFirstVisiblePosition();
        // A first visible position above zero proves the grid really scrolled.
        assertTrue(first > 0);
        // Picks the first visible font and then the last one, so only the last should stay marked.
        // The first row shown goes back to main_color even though its view may be recycled, and
        // position 19 gives selectedFont 20.
        fonts.performItemClick(fonts.getChildAt(0), first, first);
        View last = fonts.getChildAt(fonts.getChildCount() - 1);
        fonts.performItemClick(last, 19, 19);
        assertEquals(20, preview.selectedFont);
        assertEquals(preview.getColor(R.color.sub_color), ((ColorDrawable) last.getBackground()).getColor());
        assertEquals(preview.getColor(R.color.main_color), ((ColorDrawable) fonts.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        RelativeLayout layer = preview.findViewById(R.id.video_clicker);
        // The child count is taken before the dialog opens, so a refused OK must leave it
        // unchanged.
        int before = layer.getChildCount();
        Dialog dialog = openTextDialog(preview);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Please Enter the text.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, layer.getChildCount());
        assertTrue(dialog.isShowing());
    }

    private static Dialog openTextDialog(PreviewActivity preview) {
        preview.findViewById(R.id.ibStickerText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
