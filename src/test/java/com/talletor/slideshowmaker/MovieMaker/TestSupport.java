package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talletor.slideshowmaker.MovieMaker.Services.ImageCreatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh app state, photos and videos to work on, and waits for the app's threads. */
final class TestSupport {
    private TestSupport() {
    }

    /** Clears the app's static state, and lets the media player play any file, as a device's does. */
    static MyApplication app() {
        MyApplication.selectedImages.clear();
        MyApplication.videoImages.clear();
        MyApplication.finalImages.clear();
        MyApplication.stopRequested = false;
        PreviewActivity.gpuFilterEnabled = false;
        OnlineSongActivity.songSource = "";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        return MyApplication.getInstance();
    }

    /** Solid-coloured 640 x 480 photos in the device's pictures folder, as Uri strings. */
    static List<String> photos(int... colors) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            File file = new File(folder, "photo" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            uris.add(android.net.Uri.fromFile(file).toString());
        }
        return uris;
    }

    /** Runs the main looper until done holds, for two minutes at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the service as the system does, and waits until its worker thread is idle. */
    static void run(Class<? extends Service> type, Intent intent) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the app started last, which must be of the type. */
    static Intent runStarted(Class<? extends Service> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        run(type, intent);
        return intent;
    }

    /** Opens the preview of the photos and lets it make its frames and load its song. */
    static PreviewActivity preview(List<String> photos) throws InterruptedException {
        MyApplication.selectedImages.addAll(photos);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        runStarted(ImageCreatorService.class);
        waitFor(() -> field(preview, "mediaPlayer") != null);
        return preview;
    }

    /** The item view at the position of a RecyclerView stand-in. */
    static View item(View recyclerView, int position) {
        ViewGroup scroller = (ViewGroup) ((RecyclerView) recyclerView).getChildAt(0);
        return ((ViewGroup) scroller.getChildAt(0)).getChildAt(position);
    }

    /** The pixel has the colour, give or take JPEG's loss. */
    static void assertColor(int expected, int pixel) {
        assertEquals(Color.red(expected), Color.red(pixel), 12);
        assertEquals(Color.green(expected), Color.green(pixel), 12);
        assertEquals(Color.blue(expected), Color.blue(pixel), 12);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a program of this machine and returns what it printed. */
    static String exec(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
