/*
 * Robolectric tests of PreviewActivity and ImageCreatorService. They cover frames made for each
 * pair of plain-colour photos, playback with the default song timed by the main looper's clock,
 * and the theme, duration, frame and filter choices. They also cover stopping frame making and the
 * dialog shown on back. Time passes only through idleFor on the main looper, so every progress
 * check depends on those simulated seconds.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Services.ImageCreatorService;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Test
    public void playsTheFramesWithTheDefaultSong() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN));
        // Two simulated seconds of the four-second show; 60 frames playing over four seconds puts
        // progress past 10 by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SeekBar seekBar = preview.findViewById(R.id.sbPlayTime);
        assertEquals(60, seekBar.getMax());
        // A secondary progress of 60 means all frames are already made.
        assertEquals(60, seekBar.getSecondaryProgress());
        assertTrue(seekBar.getProgress() > 10);
        assertEquals(View.GONE, preview.findViewById(R.id.flLoader).getVisibility());
        assertEquals("00:04", ((TextView) preview.findViewById(R.id.tvEndTime)).getText().toString());
        MediaPlayer player = TestSupport.field(preview, "mediaPlayer");
        assertTrue(player.isPlaying());
        preview.findViewById(R.id.ivPlayPause).performClick();
        int paused = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While paused, the bar is expected to move just one more step in a whole second.
        assertEquals(paused + 1, seekBar.getProgress());
        assertFalse(player.isPlaying());
        preview.findViewById(R.id.ivPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Playing again, one second moves the bar by more than five steps.
        assertTrue(seekBar.getProgress() > paused + 5);
        assertTrue(player.isPlaying());
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.previewImageView1)).getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        // Six more seconds is well past the end. The bar returns to 0, the old player reaches END,
        // and a different player takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, seekBar.getProgress());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotSame(player, TestSupport.field(preview, "mediaPlayer"));
    }

    @Test
    public void makesThirtyFramesAPairInOrderInTheChosenTheme() throws Exception {
        MyApplication app = TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN));
        // Three photos give two pairs of 30 frames each, 60 in all; frame 59 shows the names are
        // zero-padded and counted from 0.
        assertEquals(60, MyApplication.videoImages.size());
        assertTrue(MyApplication.videoImages.get(59).endsWith("frame00059.jpg"));
        // With Fade, frame 0 is the first photo and frame 30 the second. Frame 15 halfway between
        // mixes red and blue into about rgb(128, 0, 128).
        assertColor(Color.RED, 0, 240, 240);
        assertColor(Color.BLUE, 30, 240, 240);
        assertColor(Color.rgb(128, 0, 128), 15, 100, 240);

        preview.findViewById(R.id.ibthemes).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rv_themes).getVisibility());
        TestSupport.item(preview.findViewById(R.id.rv_themes), 1).performClick();
        assertEquals("Slide", app.getSelectedTheme());
        assertEquals("Slide", TestSupport.runStarted(ImageCreatorService.class).getStringExtra("selected_theme"));
        assertEquals(60, MyApplication.videoImages.size());
        // With Slide, the middle frame still shows the first photo at x 100 and the second photo
        // at x 380.
        assertColor(Color.RED, 15, 100, 240);
        assertColor(Color.BLUE, 15, 380, 240);
    }

    @Test
    public void stopsMakingFramesWhenAskedTo() throws Exception {
        TestSupport.app();
        MyApplication.selectedImages.addAll(TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN, Color.WHITE));
        // Started directly with four photos: three pairs, so a full run would make 90 frames.
        Robolectric.buildService(ImageCreatorService.class, new Intent().putExtra("selected_theme", "Fade")).create().startCommand(0, 1);
        TestSupport.waitFor(() -> MyApplication.videoImages.size() > 0);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1001));
        MyApplication.stopRequested = true;
        TestSupport.waitFor(() -> !MyApplication.isCreatingImages());
        // Stopping after the first frame leaves fewer than 90, and the progress notification 1001
        // is removed when work ends.
        assertTrue(MyApplication.videoImages.size() < 90);
        assertNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void durationListChangesTheSpeed() throws Exception {
        MyApplication app = TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.findViewById(R.id.ibAddDuration).performClick();
        View durations = preview.findViewById(R.id.rvDuration);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bottom_sheet).getVisibility());
        // The third duration is checked before any choice is made.
        assertTrue(((CheckBox) TestSupport.item(durations, 2).findViewById(R.id.checktextview)).isChecked());
        TestSupport.item(durations, 0).performClick();
        assertEquals(1.0f, app.frameDuration, 0);
        assertTrue(((CheckBox) TestSupport.item(durations, 0).findViewById(R.id.checktextview)).isChecked());
        // Single choice: checking item 0 unchecks item 2.
        assertFalse(((CheckBox) TestSupport.item(durations, 2).findViewById(R.id.checktextview)).isChecked());
        assertEquals("1.0 Second", ((TextView) TestSupport.item(durations, 0).findViewById(R.id.text)).getText().toString());
        // Back first closes the bottom sheet rather than leaving the preview.
        preview.onBackPressed();
        assertEquals(View.GONE, preview.findViewById(R.id.bottom_sheet).getVisibility());
    }

    @Test
    public void frameAndFilterShowOnThePreview() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.findViewById(R.id.ibframes).performClick();
        TestSupport.item(preview.findViewById(R.id.rvFrame1), 1).performClick();
        assertNotNull(((ImageView) preview.findViewById(R.id.ivFrame)).getDrawable());

        preview.findViewById(R.id.ibAddSticker).performClick();
        // The filter previews are made in the background, one per FilterType, so the test waits
        // for the list to fill.
        TestSupport.waitFor(() -> ((ViewGroup) preview.findViewById(R.id.colors)).getChildCount() > 0);
        assertEquals(FilterFactory.FilterType.values().length, PreviewActivity.previewBitmaps.size());
        View grayscale = TestSupport.item(preview.findViewById(R.id.colors), 0);
        grayscale.performClick();
        assertEquals(FilterFactory.FilterType.GRAYSCALE, PreviewActivity.filterType);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.previewImageView1)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(240, 240);
        // Grayscale makes the channels of a red or blue pixel nearly equal; a tolerance of 2
        // allows for rounding and JPEG loss.
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);
    }

    @Test
    public void backAsksBeforeItLeavesAndStopsTheFrames() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(preview.isFinishing());
        // Confirming leave is expected to raise the stop flag and empty videoImages.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.stopRequested);
        assertTrue(MyApplication.videoImages.isEmpty());
    }

    /** The pixel at x, y of the preview's frame at the index has the colour, give or take JPEG's loss. */
    private static void assertColor(int expected, int index, int x, int y) {
        // Each check decodes the frame file anew, so it tests what is on disk.
        TestSupport.assertColor(expected, BitmapFactory.decodeFile(MyApplication.videoImages.get(index)).getPixel(x, y));
    }
}
