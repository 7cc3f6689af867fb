/*
 * Walks the app's picking flow under Robolectric and checks the frames it ends with. Taps in
 * ImagePickerActivity's grid fill the static MyApplication.selectedImages in tap order. Done then
 * starts PhotoSelection, whose own Done starts PreviewActivity, which starts ImageCreatorService
 * to write frame files into MyApplication.videoImages. Because that state is static, each test
 * first resets it with TestSupport.app() and writes solid-coloured photos. The first frame's
 * colour then shows which photo came first.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.ImageCreatorService;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** From the launcher's image picker through PhotoSelection to a playing preview, and adding images again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Taps the pictures at the positions in the picker, then Done. */
    private static void pick(ImagePickerActivity picker, int... positions) {
        GridView grid = picker.findViewById(R.id.grid);
        for (int position : positions) {
            // The cell view is taken from the grid's current children, and the position doubles as
            // the row id.
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        picker.findViewById(R.id.done).performClick();
    }

    /** Goes from PhotoSelection, started by the activity, on to a preview that has made its frames. */
    private static PreviewActivity throughPhotoSelection(Activity activity) {
        Intent selection = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelection.class.getName(), selection.getComponent().getClassName());
        PhotoSelection photos = Robolectric.buildActivity(PhotoSelection.class, selection).setup().get();
        // PhotoSelection must show one grid cell per selected image.
        assertEquals(MyApplication.selectedImages.size(), ((GridView) photos.findViewById(R.id.grid)).getAdapter().getCount());
        photos.findViewById(R.id.done).performClick();
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // Checks that the last started service is ImageCreatorService and runs it until its
        // threads are idle, so videoImages is filled when this returns.
        TestSupport.runStarted(ImageCreatorService.class);
        return preview;
    }

    private static int firstFrameColor() {
        // Reads one pixel of the first frame file, which the tests compare with a photo's solid
        // colour within TestSupport.assertColor's tolerance of 12 per channel.
        return BitmapFactory.decodeFile(MyApplication.videoImages.get(0)).getPixel(240, 240);
    }

    @Test
    public void launcherLeadsToAPreviewOfThePickedPhotos() throws Exception {
        TestSupport.app();
        List<String> photos = TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        pick(picker, 2, 0);
        // Tapping 2 then 0 puts the green photo before the red one, which is why the first frame
        // is expected to be green.
        assertEquals(Arrays.asList(photos.get(2), photos.get(0)), MyApplication.selectedImages);
        throughPhotoSelection(picker);
        // Two photos are expected to give 30 frames; three give 60 in the next test.
        assertEquals(30, MyApplication.videoImages.size());
        TestSupport.assertColor(Color.GREEN, firstFrameColor());
    }

    @Test
    public void addImagesReplacesThePhotosOfThePreview() throws Exception {
        TestSupport.app();
        List<String> photos = TestSupport.photos(Color.RED, Color.BLUE, Color.GREEN);
        PreviewActivity preview = TestSupport.preview(photos.subList(0, 2));
        preview.findViewById(R.id.ibAddImages).performClick();
        Intent request = shadowOf(preview).getNextStartedActivity();
        assertEquals("preview", request.getStringExtra("from"));
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        pick(picker, 1, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<Uri> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("image_uris");
        // Hands the picker's result back to the preview as the system would. The preview finishes,
        // and the new pick replaces the two photos it had rather than adding to them.
        shadowOf(preview).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(preview.isFinishing());
        assertEquals(Arrays.asList(photos.get(1), photos.get(2), photos.get(0)), MyApplication.selectedImages);
        assertEquals(3, picked.size());
        throughPhotoSelection(preview);
        assertEquals(60, MyApplication.videoImages.size());
        TestSupport.assertColor(Color.BLUE, firstFrameColor());
    }

    @Test
    public void emptyPickIsRefused() throws Exception {
        TestSupport.app();
        TestSupport.photos(Color.RED);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        // With a single photo, the second tap on it undoes the first, so Done finds nothing
        // picked.
        pick(picker, 0, 0);
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
