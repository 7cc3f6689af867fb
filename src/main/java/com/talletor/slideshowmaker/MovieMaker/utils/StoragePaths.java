package com.talletor.slideshowmaker.MovieMaker.utils;

import android.content.Context;
import android.os.Environment;

import com.talletor.slideshowmaker.MovieMaker.util.DirectoryCleaner;

import java.io.File;

/**
 * The app's folders under the device's external storage.
 */
public final class StoragePaths {
    public static File imageDir;
    public static File audioDir;
    public static File reverseVideoDir;
    public static File textFileDir;
    public static File trimVideoDir;
    public static File videoDir;
    /** The preview's frames. */
    public static File tempDir;

    private StoragePaths() {
    }

    /** Places the folders on the current external storage and makes those that are missing. */
    public static void makeFolders() {
        File root = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
        imageDir = new File(root, "images");
        audioDir = new File(root, "audio");
        reverseVideoDir = new File(root, "reverse");
        textFileDir = new File(root, "text");
        trimVideoDir = new File(root, "trim");
        videoDir = new File(root, "videos");
        tempDir = new File(root, "temp");
        for (File folder : new File[]{imageDir, audioDir, reverseVideoDir, textFileDir, trimVideoDir, videoDir, tempDir}) {
            folder.mkdirs();
        }
    }

    /** The ffmpeg program: the one on the PATH, as the libffmpeg runner uses. */
    public static String getFfmpegPath(Context context) {
        return "ffmpeg";
    }

    /** Removes the temp folder and what it holds. */
    public static void cleanUp() {
        new DirectoryCleaner(tempDir).delete();
    }
}
