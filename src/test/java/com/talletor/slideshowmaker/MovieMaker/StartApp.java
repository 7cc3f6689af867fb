package com.talletor.slideshowmaker.MovieMaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here: the pictures of the folder given as -Dpictures go into
 * the device's pictures folder, the launcher screen opens, and a PNG of it is written to -Dscreenshot
 * (target/launcher.png by default). Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() throws Exception {
        FileUtils.copyDirectory(new File(System.getProperty("pictures")), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        ImagePickerActivity launcher = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "target/launcher.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen written to " + png);
    }
}
