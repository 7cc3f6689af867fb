/*
 * Writes an ffmpeg concat list of MyApplication.finalImages into video.txt, each file followed by
 * its duration, then runs ffmpeg to join those frames with the selected song, looped and cut to
 * the frames' total length, into name.mp4 in the video folder. ffmpeg's progress lines become a
 * percent capped at 99. On success the file is registered with the media store and 100 with the
 * path is reported. Every report is posted to the main thread and goes to whatever progress
 * listener the app holds at that moment.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.ProgressListener;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes name.mp4 in the videos folder from MyApplication.finalImages in their order, each frame shown for
 * frameDuration / 30 seconds, with the selected song looped and cut to the video's length. The frames go to
 * ffmpeg as a list in video.txt; progress, then 100 and the path, go to the app's progress listener.
 */
public class CreateVideoService extends IntentService {
    /**
     * Matches ffmpeg's time=HH:MM:SS.ss field, e.g. time=00:01:02.50 gives 62.5 seconds.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d\\.\\d+)");
    MyApplication app;

    public CreateVideoService() {
        super("CreateVideoService");
        this.app = MyApplication.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With the default frameDuration of 2 s, each frame lasts 2 / 30 = 0.0667 s, so 90 frames
        // make a 6 s video.
        final float frameSeconds = this.app.frameDuration / 30;
        final float videoSeconds = MyApplication.finalImages.size() * frameSeconds;
        File list = new File(StoragePaths.textFileDir, "video.txt");
        // A write failure ends the job before ffmpeg runs, with no report to the listener.
        try (PrintWriter writer = new PrintWriter(list)) {
            for (String image : MyApplication.finalImages) {
                writer.println("file '" + image + "'");
                writer.println(String.format(Locale.US, "duration %.5f", frameSeconds));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final String output = new File(StoragePaths.videoDir, intent.getStringExtra("name") + ".mp4").getAbsolutePath();
        // -stream_loop -1 repeats the song without end and -t cuts the output at videoSeconds; the
        // rate 30000 / (frameDuration x 1000), i.e. 30000/2000 = 15 fps for 2 s, matches one frame
        // per frameSeconds.
        String[] command = {"-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-stream_loop", "-1",
                "-i", this.app.selectedMusic.path, "-map", "0:v", "-map", "1:a", "-t", String.format(Locale.US, "%.3f", videoSeconds),
                "-r", "30000/" + Math.round(this.app.frameDuration * 1000), "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", output};
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String line) {
                    Matcher time = TIME.matcher(line);
                    if (time.find()) {
                        float seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Float.parseFloat(time.group(3));
                        // E.g. 3 s into a 6 s video gives 50; the cap keeps 100 for onSuccess.
                        report(Math.min(100 * seconds / videoSeconds, 99), null);
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, output);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(output))));
                    } catch (Exception e) {
                        // Android 10 on refuses the file path; the scan broadcast registers it
                    }
                    report(100, output);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /** Tells the listener, on the main thread, the percent and, once done, the path. */
    private void report(final float percent, final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when each post runs, so a listener set after the job started still gets the
                // later reports.
                ProgressListener listener = CreateVideoService.this.app.progressListener;
                if (listener != null) {
                    listener.onProgress(percent);
                    if (path != null) {
                        listener.onComplete(path);
                    }
                }
            }
        });
    }
}
