/*
 * Runs on the IntentService's single worker thread, one start request at a time. Each run copies
 * the selected photo list, clears the old frames, shows a low-importance notification, and for
 * each neighbouring pair of photos writes 30 JPEG frames of the theme's transition, appending each
 * path to MyApplication.videoImages. creatingImages is true while a run works, and the finally
 * block clears it and cancels the notification whether the run finished, stopped or failed.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the selected photos into the preview's frames: each photo is fitted into one square size, and each
 * pair of neighbouring photos gives 30 frames of the selected theme's transition. The frames are written to
 * the temp folder and added to MyApplication.videoImages one by one, so playback can start before the end.
 * A run ends early when stopRequested is set or a newer request has come in.
 */
public class ImageCreatorService extends IntentService {
    private static final int FRAMES_PER_PAIR = 30;
    private static final int SIZE = 480;
    /**
     * onStartCommand sets this on the main thread and the worker reads it, so volatile makes each
     * new start id visible to a run already going.
     */
    private static volatile int latestRequest;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        latestRequest = startId;
        // Stamps each intent with its own start id, so a queued run can tell whether a newer
        // request came after it.
        intent.putExtra("request", startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int request = intent.getIntExtra("request", 0);
        String theme = intent.getStringExtra("selected_theme");
        // Copied so that changes to the shared list during the run do not change this run's
        // photos.
        List<String> photos = new ArrayList<>(MyApplication.selectedImages);
        MyApplication.videoImages.clear();
        StoragePaths.cleanUp();
        StoragePaths.tempDir.mkdirs();
        NotificationManager notifications = getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("frames", "Preview frames", NotificationManager.IMPORTANCE_LOW));
        notifications.notify(1001, new Notification.Builder(this, "frames").setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Preparing the preview").build());
        MyApplication.setCreatingImages(true);
        try {
            Bitmap to = null;
            // Fewer than two photos make no frames; n photos make 30 x (n - 1) frames, e.g. 4
            // photos give 90.
            for (int i = 0; i + 1 < photos.size(); i++) {
                // The previous pair's second photo is reused as this pair's first, so each photo
                // is decoded only once.
                Bitmap from = to != null ? to : fit(photos.get(i));
                to = fit(photos.get(i + 1));
                for (int step = 0; step < FRAMES_PER_PAIR; step++) {
                    // Checked before every frame, so a stop or a newer request ends the run within
                    // one frame, and finally still runs.
                    if (MyApplication.stopRequested || request != latestRequest) {
                        return;
                    }
                    // Named by the list's size, so names count up from frame00000.jpg in the order
                    // the paths are added.
                    File file = new File(StoragePaths.tempDir, String.format(Locale.US, "frame%05d.jpg", MyApplication.videoImages.size()));
                    try (OutputStream output = new FileOutputStream(file)) {
                        transition(theme, from, to, (float) step / FRAMES_PER_PAIR).compress(Bitmap.CompressFormat.JPEG, 90, output);
                    }
                    MyApplication.videoImages.add(file.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            MyApplication.setCreatingImages(false);
            notifications.cancel(1001);
        }
    }

    /** The photo, scaled down to fit the square and centred on black. */
    private static Bitmap fit(String uri) {
        String path = Uri.parse(uri).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is how many times 480 fits into the shorter side, at least 1; e.g. a
        // 4000x3000 photo gives 3000 / 480 = 6.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        // The larger side is scaled to 480 and the other keeps the ratio, e.g. 960x720 becomes
        // 480x360, drawn from y = 60 to 420 with black above and below.
        float scale = Math.min((float) SIZE / photo.getWidth(), (float) SIZE / photo.getHeight());
        float width = photo.getWidth() * scale;
        float height = photo.getHeight() * scale;
        Bitmap fitted = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fitted);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(photo, null, new RectF((SIZE - width) / 2, (SIZE - height) / 2, (SIZE + width) / 2, (SIZE + height) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return fitted;
    }

    /** The frame at progress t (0 shows only from) of the theme's passage from one photo to the next. */
    private static Bitmap transition(String theme, Bitmap from, Bitmap to, float t) {
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        if ("Slide".equals(theme)) {
            // At t = 0.5 the old photo is drawn from x = -240 and the new one from x = 240, so the
            // new photo pushes in from the right.
            canvas.drawBitmap(from, -t * SIZE, 0, null);
            canvas.drawBitmap(to, (1 - t) * SIZE, 0, null);
        } else if ("Zoom".equals(theme)) {
            // The new photo grows from the centre: at t = 0.5 half is 120, so it fills the middle
            // 240-pixel square over the old one.
            float half = t * SIZE / 2;
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, null, new RectF(SIZE / 2f - half, SIZE / 2f - half, SIZE / 2f + half, SIZE / 2f + half), null);
        } else {
            Paint fade = new Paint();
            // Alpha is 0 at t = 0 and 247 at the last step, t = 29/30; the next pair begins with
            // this photo shown alone.
            fade.setAlpha(Math.round(255 * t));
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, 0, 0, fade);
        }
        return frame;
    }
}
