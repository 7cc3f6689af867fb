/*
 * Cuts a clip from the app's current video by running the ffmpeg binary as a child process and
 * following its progress on the process's error stream. onHandleIntent logs the source path to
 * reversevideo.txt and builds the command from the "start" and "end" extras, given in
 * milliseconds. It then blocks while reading the process output, and parseProgress turns each
 * time= line into a percent of the clip length, posted to the app's progress listener on the main
 * thread. Afterwards the output is registered in MediaStore, a media scan is requested, and the
 * listener receives 100 percent and the output path.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.ProgressListener;
import com.talletor.slideshowmaker.MovieMaker.utils.ProcessUtils;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoEdit extends IntentService {
    String[] ffmpegCommand;
    String fileName;
    MyApplication app;
    String timePattern;
    /**
     * Static, so the log file chosen in onHandleIntent can be reached through the class.
     */
    public static File reverseLogFile;
    /**
     * Clip length in whole seconds, the denominator of every percent.
     */
    private float durationSec;
    int lastPercent;

    public VideoEdit() {
        this(VideoEdit.class.getName());
    }

    public VideoEdit(String name) {
        super(name);
        this.app = MyApplication.getInstance();
        this.timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        this.lastPercent = 0;
    }

    /**
     * Posts the unrounded percent as a float for every time token and returns the truncated one.
     * Example: durationSec 10 and "time=00:00:04.50" post 45.0 and return 45. Lines without
     * "time=" return lastPercent and post nothing.
     */
    private int parseProgress(String progressLine) {
        Matcher durationMatcher = Pattern.compile(this.timePattern).matcher(progressLine);
        if (TextUtils.isEmpty(progressLine) || !progressLine.contains("time=")) {
            return this.lastPercent;
        }
        int percent = 0;
        while (durationMatcher.find()) {
            String progressDuration = durationMatcher.group();
            String[] parsed = progressDuration.substring(progressDuration.lastIndexOf('=') + 1).split(":");
            float progressSec = Float.valueOf(parsed[0]).floatValue() * 3600.f;
            float progressSec2 = progressSec + Float.valueOf(parsed[1]).floatValue() * 60.f;
            float progressSec3 = progressSec2 + Float.valueOf(parsed[2]).floatValue();
            int percent2 = (int) ((100.f * progressSec3) / this.durationSec);
            double percent3 = (((double) progressSec3) * 100.0d) / ((double) this.durationSec);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressListener progressListener = VideoEdit.this.app.progressListener;
                    if (progressListener != null) {
                        progressListener.onProgress((float) percent3);
                    }
                }
            });
            percent = percent2;
        }
        this.lastPercent = percent;
        return percent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.fileName = intent.getStringExtra("name");
        String mSource = MyApplication.getVideoPath();
        if (!StoragePaths.textFileDir.exists()) {
            StoragePaths.textFileDir.mkdirs();
        }
        // The source path is appended to this log, and the file is created first if needed;
        // failures are only printed.
        reverseLogFile = new File(StoragePaths.textFileDir, "reversevideo.txt");
        if (!reverseLogFile.exists()) {
            try {
                reverseLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter myOutWriter = new BufferedWriter(new FileWriter(reverseLogFile, true));
            myOutWriter.append(mSource);
            myOutWriter.newLine();
            myOutWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Progress and the registered duration are of the clip, which is end - start long.
        this.durationSec = (intent.getIntExtra("end", 1) - intent.getIntExtra("start", 1)) / 1000;
        mSource = MyApplication.getVideoPath();
        // Output goes to trimVideoDir under the "name" extra; -y lets ffmpeg overwrite an existing
        // file of that name.
        mSource = new File(StoragePaths.trimVideoDir, this.fileName + ".mp4").getAbsolutePath();
        String[] strArr = new String[19];
        // The binary path comes first because Runtime.exec runs the array as program plus
        // arguments; -ss placed before -i seeks the input to the start second.
        strArr[0] = StoragePaths.getFfmpegPath(this);
        strArr[1] = "-ss";
        strArr[2] = String.valueOf(intent.getIntExtra("start", 1) / 1000);
        strArr[3] = "-y";
        strArr[4] = "-i";
        strArr[5] = MyApplication.getVideoPath();
        strArr[6] = "-t";
        strArr[7] = String.valueOf((intent.getIntExtra("end", 1) - intent.getIntExtra("start", 1)) / 1000);
        strArr[8] = "-vcodec";
        strArr[9] = "mpeg4";
        strArr[10] = "-b:v";
        strArr[11] = "2097152";
        strArr[12] = "-b:a";
        strArr[13] = "48000";
        strArr[14] = "-ac";
        strArr[15] = "2";
        strArr[16] = "-ar";
        strArr[17] = "22050";
        strArr[18] = mSource;
        this.ffmpegCommand = strArr;
        Process proc = null;
        try {
            // ffmpeg writes progress to stderr, which is read line by line until ProcessUtils
            // reports the process finished; lines still buffered after that are not parsed.
            proc = Runtime.getRuntime().exec(strArr);
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            while (!ProcessUtils.isFinished(proc)) {
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        parseProgress(line);
                    }
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (IOException e5) {
            e5.printStackTrace();
        } finally {
            // Destroyed in finally so the process is released even if starting or reading fails.
            ProcessUtils.destroy(proc);
        }
        try {
            File fileTemp = new File(mSource);
            long size = fileTemp.length();
            final String mInputName = getResources().getText(R.string.artist_name).toString();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, mSource);
            values.put(MediaStore.Video.Media.SIZE, size);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.ARTIST, mInputName);
            // The cast applies to durationSec before the multiply, so 10.0 seconds becomes 10 *
            // 1000 = 10000 ms.
            values.put(MediaStore.Video.Media.DURATION, (long) this.durationSec * 1000);
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        try {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mSource))));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        final String str = mSource;
        // Temporary files are cleared and tempDir recreated on the main thread only when a
        // listener is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ProgressListener progressListener = VideoEdit.this.app.progressListener;
                if (progressListener != null) {
                    StoragePaths.cleanUp();
                    StoragePaths.tempDir.delete();
                    if (!StoragePaths.tempDir.exists()) {
                        StoragePaths.tempDir.mkdirs();
                    }
                    progressListener.onProgress(100.f);
                    Toast.makeText( VideoEdit.this.app.getApplicationContext(), "save at "+str, Toast.LENGTH_SHORT).show();
                    progressListener.onComplete(str);
                }
            }
        });
        // tempDir is also deleted and recreated here on the worker thread whatever the listener;
        // File.delete removes a directory only when it is empty.
        stopSelf();
        StoragePaths.tempDir.delete();
        if (!StoragePaths.tempDir.exists()) {
            StoragePaths.tempDir.mkdirs();
        }
    }
}
