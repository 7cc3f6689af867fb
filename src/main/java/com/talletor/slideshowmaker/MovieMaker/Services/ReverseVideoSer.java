/*
 * Reverses the app's current video with ffmpeg. It first tries a single reverse pass. If that pass
 * fails, it splits the input into segments, reverses each one and joins them last segment first.
 * onHandleIntent picks the path. In the fallback, runCommand's success callback moves along the
 * stage field from splitVideo to reverseSegments, which queues one command per segment in
 * segmentCommands, and then to concatParts. Each pass starts only from the previous pass's
 * success. parseProgress turns ffmpeg's time= lines into percents, and together with completedTime
 * into an overall percent that is posted to the app's progress listener. The finished file is
 * registered in MediaStore and reported through that listener.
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

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.ProgressListener;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.comparator.NameFileComparator;

/**
 * IntentService runs onHandleIntent on a worker thread, so every listener call and toast below is
 * posted to the main looper.
 */
public class ReverseVideoSer extends IntentService {
    FFmpeg ffmpeg;
    String fastOutputPath;
    String[] fastCommand;
    String fileName;
    MyApplication app;
    /**
     * Matches ffmpeg's "time=HH:MM:SS.xx" progress token.
     */
    String timePattern;
    /**
     * Input length in seconds, the denominator of every percent that parseProgress computes.
     */
    float durationSec;
    /**
     * Sum of the percents banked from finished fallback passes: about 100 per pass, so about 300
     * after split, reverse and join.
     */
    int completedTime;
    /**
     * Current pass of the fallback chain; onHandleIntent sets it to 8 before either path starts.
     */
    int stage;
    /**
     * Percent of the command now running, added to completedTime when that command succeeds.
     */
    int currentProgress;
    /**
     * Overall percent sent to the listener, set in parseProgress.
     */
    int percent;
    /**
     * Last parsed command percent, returned for lines that carry no time token.
     */
    int lastPercent;
    /**
     * Command of the highest-numbered segment, compared by content in onSuccess to detect the end
     * of the reverse pass.
     */
    private String[] lastSegmentCommand;
    /**
     * Pending per-segment reverse commands, filled in reverseSegments and drained one per success.
     */
    private final ArrayDeque<String[]> segmentCommands = new ArrayDeque<>();
    /**
     * Output of the join pass, set in concatParts and used when registering and reporting the
     * result.
     */
    private String finalPath;

    public ReverseVideoSer() {
        this(ReverseVideoSer.class.getName());
    }

    public ReverseVideoSer(String name) {
        super(name);
        // One runner shared by the fast command and the whole fallback chain.
        this.ffmpeg = FFmpeg.getInstance(this);
        this.timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        this.lastPercent = 0;
        this.stage = 0;
        this.currentProgress = 0;
        this.percent = 0;
        this.app = MyApplication.getInstance();
    }

    /**
     * Re-encodes the input into segments of about 6 seconds each, named split_video000.mp4,
     * split_video001.mp4 and so on. Key frames are forced at every 6 s boundary so that each
     * segment starts on a key frame.
     */
    private void splitVideo(String inputPath) {
        // The folder is emptied first so segments left from an earlier run are not reversed and
        // joined with these.
        File mFolder = new File(StoragePaths.reverseVideoDir, ".VideoSplit");
        if (mFolder.exists()) {
            deleteRecursive(mFolder);
        }
        mFolder.mkdir();
        this.runCommand(new String[]{"-i", inputPath, "-c:v", "libx264", "-crf", "22", "-map", "0", "-segment_time", "6", "-g", "9", "-sc_threshold", "0", "-force_key_frames", "expr:gte(t,n_forced*6)", "-f", "segment", new File(mFolder, "split_video" + "%03d" + ".mp4").getAbsolutePath()});
    }

    /**
     * Starts one ffmpeg command with a handler whose onSuccess advances the fallback chain.
     * onFailure is empty, so a failed command ends the chain and no completion is reported. If the
     * runner is busy, the exception is swallowed and the command does not run.
     */
    private void runCommand(final String[] command) {
        try {
            this.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    // Banks this command's percent so the next pass's overall percent starts after
                    // it. Example: the split finished at 100, so completedTime is 100, and a
                    // reverse percent of 20 gives (100 + 20) / 3 = 40.
                    ReverseVideoSer.this.completedTime += ReverseVideoSer.this.currentProgress;
                    ReverseVideoSer.this.currentProgress = 0;
                    // stages: 8 = splitting, 9 = reversing parts, 10 = joining parts, 11 = done
                    if (stage == 8) {
                        stage = 9;
                        reverseSegments();
                        return;
                    }
                    // The runner takes one command at a time, so each part is reversed after the one
                    // before it.
                    if (stage == 9 && !segmentCommands.isEmpty()) {
                        runCommand(segmentCommands.poll());
                        return;
                    }
                    // Reached in stage 9 once the queue is empty; only the last segment's command
                    // matches, so the join starts right after it.
                    if (Arrays.equals(command, lastSegmentCommand)) {
                        stage = 10;
                        concatParts();
                        return;
                    }
                    // The join has finished: the temporary segment folders are removed, the output
                    // is registered in MediaStore, and then the listener is told on the main
                    // thread.
                    if (stage == 10) {
                        File mFolder = new File(StoragePaths.reverseVideoDir, ".VideoPartsReverse");
                        File sFolder = new File(StoragePaths.reverseVideoDir, ".VideoSplit");
                        if (sFolder.exists()) {
                            deleteRecursive(sFolder);
                        }
                        if (mFolder.exists()) {
                            deleteRecursive(mFolder);
                        }
                        // Set before posting so the stage check inside the runnable passes.
                        stage=11;
                        try {
                            File fileTemp = new File(finalPath);
                            // Size is read from the file on disk, while the duration stored is the
                            // input's, taken from MyApplication.
                            long size = fileTemp.length();
                            String  mInputName = getResources().getText(R.string.artist_name).toString();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, finalPath);
                            values.put(MediaStore.Video.Media.SIZE, size);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.ARTIST, mInputName);
                            values.put(MediaStore.Video.Media.DURATION, (long) MyApplication.getVideoDuration());
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            // Any failure while building or inserting these values is ignored, and
                            // the listener is still notified.
                            getContentResolver().insert(uri, values);
                        } catch (Exception e) {
                        }
                        // Listener calls and the Toast run on the main thread. With no listener
                        // registered nothing is reported, and the media scan broadcast is not sent
                        // either.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener progressListener = app.progressListener;
                                if (progressListener != null && stage == 11) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(finalPath))));
                                    progressListener.onProgress(100.f);
                                    Toast.makeText(ReverseVideoSer.this.app.getApplicationContext(), "save at " + ReverseVideoSer.this.finalPath, Toast.LENGTH_SHORT).show();
                                    progressListener.onComplete(ReverseVideoSer.this.finalPath);
                                }

                            }
                        });
                    }
                }

                @Override
                public void onProgress(String message) {
                    // Each branch stores the command's percent and posts the overall percent. The
                    // runnable reads the percent field when it runs, so it may show a later value
                    // than this line produced.
                    if (stage == 8) {
                        int progress = parseProgress(message);
                        currentProgress = progress;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener currentListener = app.progressListener;
                                if (currentListener != null) {
                                    currentListener.onProgress(percent);
                                }
                            }
                        });
                    } else if (stage == 9) {
                        currentProgress = parseProgress(message);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener currentListener = app.progressListener;
                                if (currentListener != null) {
                                    currentListener.onProgress(percent);
                                }
                            }
                        });
                    } else if (stage == 10) {
                        currentProgress = parseProgress(message);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener currentListener = app.progressListener;
                                if (currentListener != null) {
                                    currentListener.onProgress(percent);
                                }
                            }
                        });
                    } else {
                        currentProgress = parseProgress(message);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener currentListener = app.progressListener;
                                if (currentListener != null) {
                                    currentListener.onProgress(percent);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest in place; a plain file is simply deleted.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursive(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Turns an ffmpeg log line into the running command's percent of durationSec; lines without
     * "time=" return lastPercent unchanged.
     */
    private int parseProgress(String progressLine) {
        Matcher durationMatcher = Pattern.compile(this.timePattern).matcher(progressLine);
        if (TextUtils.isEmpty(progressLine) || !progressLine.contains("time=")) {
            return this.lastPercent;
        }
        int percent = 0;
        // If a line holds several time tokens, the last one wins. Example: with durationSec 180,
        // "time=00:01:30.50" gives 90.5 * 100 / 180 = 50.27, truncated to 50.
        while (durationMatcher.find()) {
            String progressDuration = durationMatcher.group();
            // This keeps "HH:MM:SS.xx". Example: "00:01:30.50"
            // gives 0*3600 + 1*60 + 30.5 = 90.5 s.
            String[] parsed = progressDuration.substring(progressDuration.lastIndexOf('=') + 1).split(":");
            float progressSec = Float.valueOf(parsed[0]).floatValue() * 3600.f;
            float progressSec2 = progressSec + Float.valueOf(parsed[1]).floatValue() * 60.f;
            float progressSec3 = progressSec2 + Float.valueOf(parsed[2]).floatValue();
            percent = (int) ((100.f * progressSec3) / this.durationSec);
        }
        this.lastPercent = percent;
        // overall progress spread over the three passes (split, reverse, join)
        this.percent = (this.completedTime + percent) / 3;
        // the command's own percent, which runCommand banks when the command ends
        return percent;
    }

    /**
     * Builds one command per segment, reversing video with the reverse filter and audio with
     * areverse. It queues them all and starts the first; onSuccess runs the rest in order.
     */
    private void reverseSegments() {
        File[] files = new File(StoragePaths.reverseVideoDir, ".VideoSplit").listFiles();
        // Name order puts the three-digit segment numbers in time order, which keeps index i
        // matched to segment i.
        Arrays.sort(files, NameFileComparator.NAME_COMPARATOR);
        File mFolder = new File(StoragePaths.reverseVideoDir, ".VideoPartsReverse");
        // Emptied so that only this run's reversed parts are joined.
        if (mFolder.exists()) {
            deleteRecursive(mFolder);
        }
        mFolder.mkdir();
        for (int i = 0; i < files.length; i++) {
            // Output index i, padded like the segment numbers, is the reversed segment i.
            File outputFile = new File(mFolder, "reverse_video" + String.format("%03d", i) + ".mp4");
            String[] cmd = {"-i", files[i].getAbsolutePath(), "-vf", "reverse", "-af", "areverse", outputFile.getAbsolutePath()};
            if (i == files.length - 1) {
                this.lastSegmentCommand = cmd;
            }
            segmentCommands.add(cmd);
        }
        // The first command leaves the queue here; the others leave it in onSuccess.
        runCommand(segmentCommands.poll());
    }

    /**
     * Joins the reversed parts with ffmpeg's concat filter, taking one video and one audio stream
     * per input. The output goes to a free file name under reverseVideoDir, and this runs as the
     * final pass.
     */
    private void concatParts() {
        String[] split;
        File mFolder = new File(StoragePaths.reverseVideoDir, ".VideoPartsReverse");
        File[] listFile = mFolder.listFiles();
        // Sorting is skipped for zero or one file. The reversed last segment comes first, so the
        // joined video plays the whole input backwards.
        if (!(listFile == null || listFile.length <= 1)) {
            Arrays.sort(listFile, NameFileComparator.NAME_REVERSE);
        }
        StringBuilder inputFiles = new StringBuilder();
        StringBuilder filterData = new StringBuilder();
        // The comma ends the option so it becomes its own argument once the string is split.
        filterData.append("-filter_complex,");
        for (int lp = 0; lp < listFile.length; lp++) {
            inputFiles.append("-i," + listFile[lp].getAbsolutePath() + ",");
            // For two files this builds "[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v] [a]".
            filterData.append("[").append(lp).append(":v] [").append(lp).append(":a] ");
        }
        String settings = filterData.append("concat=n=").append(listFile.length).append(":v=1:a=1 [v] [a]").toString();
        String outputFile;
        // Splitting on commas turns "-i,path,-i,path," into separate arguments, and Java's split
        // drops the trailing empty string. The filter text holds no comma, so attrs is just
        // "-filter_complex" followed by the filter.
        split = inputFiles.toString().split(",");
        String[] attrs = settings.split(",");
        String outputName = this.fileName;
        File mediaFile = new File(StoragePaths.reverseVideoDir, outputName + ".mp4");
        // pick the first free file name: name.mp4, name1.mp4, name2.mp4, ...
        int n = 0;
        while (mediaFile.exists()) {
            n += 1;
            mediaFile = new File(StoragePaths.reverseVideoDir, outputName + n + ".mp4");
        }
        outputFile = mediaFile.getAbsolutePath();
        // Kept for the stage 10 handler, which registers and reports this path.
        finalPath = outputFile;
        String[] commandPart2 = new String[]{"-map", "[v]", "-map", "[a]", outputFile};
        // Final order is the inputs, then the filter, then -map [v] -map [a] and the output. With
        // two parts that is -i p0 -i p1 -filter_complex <filter> -map [v] -map [a] out.mp4, 11
        // items.
        String[] FINAL_SETTINGS = new String[((split.length + attrs.length) + commandPart2.length)];
        System.arraycopy(split, 0, FINAL_SETTINGS, 0, split.length);
        System.arraycopy(attrs, 0, FINAL_SETTINGS, split.length, attrs.length);
        System.arraycopy(commandPart2, 0, FINAL_SETTINGS, split.length + attrs.length, commandPart2.length);
        runCommand(FINAL_SETTINGS);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The "name" extra is the output base name without extension; the "type" extra chooses the
        // path.
        this.fileName = intent.getStringExtra("name");
        // Stage 8 is set for both paths, so a fast-mode fallback through splitVideo enters the
        // chain at the split stage.
        this.stage = 8;
        this.completedTime = 0;
        new File(StoragePaths.textFileDir, "video.txt").delete();
        // Milliseconds to seconds.
        this.durationSec = MyApplication.getVideoDuration() / 1000;
        if (intent.getStringExtra("type").equals("fastmode")) {
            String inputPath = MyApplication.getVideoPath();
            String outputFile = this.fileName;
            outputFile = new File(StoragePaths.reverseVideoDir, outputFile + ".mp4").getAbsolutePath();
            this.fastOutputPath = outputFile;
            // Single-pass command: it reverses the video stream and applies no audio filter.
            this.fastCommand = new String[]{"-i", inputPath, "-vf", "reverse", outputFile};
            // An earlier video under this name stays: ffmpeg does not overwrite it, and the fallback
            // picks a free name.
            final boolean outputExisted = new File(outputFile).exists();
            try {
                // This handler is separate from runCommand's, so its success reports directly and
                // never touches the stage chain.
                this.ffmpeg.execute(this.fastCommand, new FFmpegExecuteResponseHandler() {
                    public void onSuccess() {
                        try {
                            File fileTemp = new File(ReverseVideoSer.this.fastOutputPath);
                            long size = fileTemp.length();
                            String mInputName = ReverseVideoSer.this.getResources().getText(R.string.artist_name).toString();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, ReverseVideoSer.this.fastOutputPath);
                            values.put(MediaStore.Video.Media.SIZE, size);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.ARTIST, mInputName);
                            values.put(MediaStore.Video.Media.DURATION, (long) MyApplication.getVideoDuration());
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            ReverseVideoSer.this.getContentResolver().insert(uri, values);
                        } catch (Exception e) {
                        }
                        try {
                            ReverseVideoSer.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ReverseVideoSer.this.fastOutputPath))));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener progressListener = ReverseVideoSer.this.app.progressListener;
                                if (progressListener != null) {
                                    progressListener.onProgress(100.f);
                                    Toast.makeText(ReverseVideoSer.this.app.getApplicationContext(), "save at " + ReverseVideoSer.this.fastOutputPath, Toast.LENGTH_SHORT).show();
                                    progressListener.onComplete(ReverseVideoSer.this.fastOutputPath);
                                }
                            }
                        });
                    }

                    public void onProgress(String message) {
                        final String str = message;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ProgressListener progressListener = ReverseVideoSer.this.app.progressListener;
                                if (progressListener == null) {
                                    return;
                                }
                                // The fast command is the only pass, so its own percent is
                                // passed on.
                                progressListener.onProgress(ReverseVideoSer.this.parseProgress(str));
                            }
                        });
                    }

                    // fast mode failed: fall back to split, reverse and join
                    public void onFailure() {
                        // Removes a partial output left by the failed pass, but only when the file
                        // was not there before this run.
                        if (!outputExisted && new File(ReverseVideoSer.this.fastOutputPath).exists()) {
                            new File(ReverseVideoSer.this.fastOutputPath).delete();
                        }
                        // Starts the fallback from the runner's callback. stage is still 8, so
                        // runCommand's onSuccess continues into reverseSegments.
                        ReverseVideoSer.this.splitVideo(MyApplication.getVideoPath());
                    }

                    public void onStart() {
                    }

                    public void onFinish() {
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException ex) {
                // If the runner is busy, the fast command is not started and nothing else runs.
                ex.printStackTrace();
            }
        } else {
            splitVideo(MyApplication.getVideoPath());
        }
    }
}
