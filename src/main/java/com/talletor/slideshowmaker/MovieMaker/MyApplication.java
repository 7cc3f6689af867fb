package com.talletor.slideshowmaker.MovieMaker;

import android.app.Application;

import com.talletor.slideshowmaker.MovieMaker.model.MusicTrack;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared state: the selected photos, the frames made from them, the chosen music, theme and
 * duration, the video that the trim and reverse services work on, and the listener of the running job.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /** The selected photos, as Uri strings, in their order. */
    public static ArrayList<String> selectedImages = new ArrayList<>();
    /** Paths of the preview's frames; ImageCreatorService adds each one as it is written. */
    public static final List<String> videoImages = new CopyOnWriteArrayList<>();
    /** Paths of the frames of the video to save, in their order. */
    public static ArrayList<String> finalImages = new ArrayList<>();
    public static volatile boolean stopRequested;
    private static volatile boolean creatingImages;
    /** The video that VideoEdit and ReverseVideoSer work on, set by their caller; its length in ms. */
    public static String videoPath;
    public static int videoDuration;
    /** Seconds per photo. */
    public float frameDuration = 2.0f;
    public boolean isEditMode;
    public boolean customMusic;
    public MusicTrack selectedMusic;
    public ProgressListener progressListener;
    private String selectedTheme = "Fade";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StoragePaths.makeFolders();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void addSelectedImage(String uri) {
        selectedImages.add(uri);
    }

    /** True while ImageCreatorService makes the preview's frames. */
    public static boolean isCreatingImages() {
        return creatingImages;
    }

    public static void setCreatingImages(boolean creating) {
        creatingImages = creating;
    }

    public static String getVideoPath() {
        return videoPath;
    }

    public static int getVideoDuration() {
        return videoDuration;
    }

    public String getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        selectedTheme = theme;
    }

    public void setMusic(MusicTrack music) {
        selectedMusic = music;
    }
}
