/*
 * Robolectric tests of saving from the preview's Done menu. With a name and ready frames, the
 * preview writes 60 final frames (with the chosen border) to finalImages and starts
 * CreateVideoService with the name. It then opens ProgressActivity, which reports where the mp4
 * was saved. ffprobe then checks that the file has a four-second video stream and a four-second
 * audio stream. saveDialog types a name, presses save and returns the dialog for later checks.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Services.CreateVideoService;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Saving the video from the preview's Done menu. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private static Dialog saveDialog(PreviewActivity preview, String name) {
        shadowOf(preview).clickMenuItem(R.id.menu_done);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.savefile)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    @Test
    public void savesTheFramesWithFrameAndSongAsAnMp4() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN));
        preview.findViewById(R.id.ibframes).performClick();
        TestSupport.item(preview.findViewById(R.id.rvFrame1), 2).performClick();
        saveDialog(preview, "holiday");
        TestSupport.waitFor(preview::isFinishing);
        assertEquals(60, MyApplication.finalImages.size());
        Bitmap first = BitmapFactory.decodeFile(MyApplication.finalImages.get(0));
        TestSupport.assertColor(Color.RED, first.getPixel(240, 240));
        // At x 3, near the left edge, frame item 2's colour covers the photo, while the middle of
        // the frame stays red.
        TestSupport.assertColor(Color.rgb(0x1E, 0x88, 0xE5), first.getPixel(3, 240));

        Intent service = TestSupport.runStarted(CreateVideoService.class);
        assertEquals("holiday", service.getStringExtra("name"));
        Intent progress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The extra tells the progress screen which service to follow.
        assertEquals("CreateVideoService.class", progress.getStringExtra("service"));
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class, progress).setup().get();
        File video = new File(StoragePaths.videoDir, "holiday.mp4");
        TextView status = screen.status;
        TestSupport.waitFor(() -> status.getText().toString().startsWith("Video saved"));
        assertEquals("Video saved at " + video, status.getText().toString());
        // ffprobe prints one csv line per stream, as type followed by duration.
        String streams = TestSupport.exec("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0", video.getPath());
        assertTrue(streams, streams.contains("video,4.0"));
        // Both streams are expected to last 4.0 seconds, the length of the 60 frames.
        assertTrue(streams, streams.contains("audio,4.0"));
    }

    @Test
    public void saveIsRefusedWithoutANameOrBeforeTheFirstFrame() throws Exception {
        TestSupport.app();
        MyApplication.selectedImages.addAll(TestSupport.photos(Color.RED, Color.BLUE));
        // The activity is built directly with no wait, so no frame has been made when save is
        // pressed.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Dialog dialog = saveDialog(preview, "");
        // The empty name is refused first, before frame readiness is checked.
        assertEquals("Please Enter the text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        saveDialog(preview, "early");
        assertEquals("Your video is not prepared yet!", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the dialog open and the preview running.
        assertTrue(dialog.isShowing());
        assertFalse(preview.isFinishing());
    }
}
