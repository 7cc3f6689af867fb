/*
 * Runs the app's trim service (VideoEdit) and reverse service (ReverseVideoSer) on a video made by
 * this machine's ffmpeg, then checks the written files with ffmpeg and ffprobe. chooseVideo resets
 * the app, writes the input into StoragePaths.tempDir and makes it MyApplication's chosen video.
 * It also installs a listener that records every progress percent and the completed path in this
 * instance's fields. Each test starts a service with its extras and polls until result is set. It
 * then compares the output's duration and frame brightness with level(), the brightness the input
 * has at a given second.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;

import android.content.Intent;

import com.talletor.slideshowmaker.MovieMaker.Services.ReverseVideoSer;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoEdit;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Trim and reverse, each through its service as the app starts it, on a video whose brightness grows with time. */
@RunWith(RobolectricTestRunner.class)
public class VideoServicesTest {
    /**
     * Filled by the listener that chooseVideo installs; result stays null until onComplete, which
     * the tests poll for.
     */
    final List<Float> progress = new ArrayList<>();
    String result;

    /** A video of the seconds, with sound, whose brightness grows by level(1) a second; it becomes the app's chosen video. */
    private MyApplication chooseVideo(int seconds) throws Exception {
        MyApplication app = TestSupport.app();
        File video = new File(StoragePaths.tempDir, "input.mp4");
        // Makes black 64x48 frames at 10 per second whose luma is 16 plus 12 per second, with a
        // sine tone for sound, cut to the shorter stream.
        TestSupport.exec("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=black:s=64x48:r=10:d=" + seconds + ",geq=lum='16+12*T':cb=128:cr=128",
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
        MyApplication.videoPath = video.getPath();
        MyApplication.videoDuration = seconds * 1000;
        app.progressListener = new ProgressListener() {
            @Override
            public void onProgress(float percent) {
                progress.add(percent);
            }

            @Override
            public void onComplete(String path) {
                result = path;
            }
        };
        return app;
    }

    /** The brightness, in 0 - 255, of the chosen video at the time. */
    private static double level(double seconds) {
        // Luma grows by 12 a second within the video range 16-235, so it is scaled by 255/219 to
        // 0-255: level(1) = 12 * 255 / 219 ≈ 14, and level(4) ≈ 56.
        return 12 * seconds * 255 / 219;
    }

    /** The mean brightness of the frame at the time, in 0 - 255. */
    private static double brightness(String video, double seconds) throws Exception {
        // Seeks to the time, scales one frame to 8x8 gray and writes it raw to standard output, so
        // 64 bytes come back.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1",
                "-s", "8x8", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] pixels = ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        double sum = 0;
        for (byte pixel : pixels) {
            // Masks the signed byte back to 0-255.
            sum += pixel & 0xff;
        }
        return sum / pixels.length;
    }

    /** The last progress before the end is near 100, and the end is 100. */
    private void assertProgressEnds() {
        // Needs at least two reports; the one before the last may be up to 10 short of 100.
        assertEquals(100, progress.get(progress.size() - 2), 10);
        assertEquals(100f, progress.get(progress.size() - 1), 0);
    }

    private static double duration(String video) throws Exception {
        return Double.parseDouble(TestSupport.exec("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video).trim());
    }

    @Test
    public void trimWritesTheAskedPartAndReportsProgress() throws Exception {
        chooseVideo(6);
        // Start and end are in milliseconds, so the clip is the 3 seconds from 1 s, and its first
        // frame has level(1).
        TestSupport.run(VideoEdit.class, new Intent().putExtra("name", "clip").putExtra("start", 1000).putExtra("end", 4000));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.trimVideoDir, "clip.mp4").getPath(), result);
        assertEquals(3.0, duration(result), 0.15);
        assertEquals(level(1), brightness(result, 0), 6);
        assertTrue(progress.stream().anyMatch(percent -> percent > 0 && percent < 100));
        assertProgressEnds();
    }

    @Test
    public void trimGoesOnWhenItsLogCannotBeWritten() throws Exception {
        chooseVideo(3);
        StoragePaths.textFileDir = new File(StoragePaths.tempDir, "not a folder");
        // Puts a plain file where the log folder should be, so no log can be created inside it.
        assertTrue(StoragePaths.textFileDir.createNewFile());
        // started without waiting on the service's thread, so that a hang there fails the wait below
        Robolectric.buildService(VideoEdit.class, new Intent().putExtra("name", "clip").putExtra("start", 0).putExtra("end", 2000)).create().startCommand(0, 1);
        try {
            TestSupport.waitFor(() -> result != null);
        } finally {
            // a service still waiting for its log may then end
            StoragePaths.textFileDir.delete();
            StoragePaths.textFileDir.mkdirs();
            new File(StoragePaths.textFileDir, "reversevideo.txt").createNewFile();
        }
        assertEquals(2.0, duration(result), 0.15);
    }

    @Test
    public void fastModeStartsWithTheLastFrame() throws Exception {
        chooseVideo(4);
        TestSupport.run(ReverseVideoSer.class, new Intent().putExtra("name", "fast").putExtra("type", "fastmode"));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.reverseVideoDir, "fast.mp4").getPath(), result);
        // At 10 frames a second, the 4-second input's last frame is at 3.9 s, so the reversed
        // video must open with it.
        assertEquals(brightness(MyApplication.videoPath, 3.9), brightness(result, 0), 6);
        // the one pass's percent, not a third of it
        assertTrue(progress.stream().anyMatch(percent -> percent > 34 && percent < 100));
        assertProgressEnds();
    }

    @Test
    public void reversingAgainUnderTheSameNameKeepsTheEarlierVideo() throws Exception {
        chooseVideo(4);
        File earlier = new File(StoragePaths.reverseVideoDir, "fast.mp4");
        // Takes the name fast.mp4 first, so the service writes fast1.mp4, and the earlier file,
        // still the forward input, keeps its dark first frame.
        TestSupport.exec("cp", MyApplication.videoPath, earlier.getPath());
        TestSupport.run(ReverseVideoSer.class, new Intent().putExtra("name", "fast").putExtra("type", "fastmode"));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.reverseVideoDir, "fast1.mp4").getPath(), result);
        assertEquals(level(0), brightness(earlier.getPath(), 0), 6);
        assertEquals(level(4), brightness(result, 0), 8);
    }

    @Test
    public void splitReverseJoinPlaysTheWholeVideoBackwards() throws Exception {
        chooseVideo(15);
        TestSupport.run(ReverseVideoSer.class, new Intent().putExtra("name", "slow").putExtra("type", "split"));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.reverseVideoDir, "slow.mp4").getPath(), result);
        assertEquals(15, duration(result), 0.5);
        for (double seconds : new double[]{0.5, 4, 7.5, 11, 14.5}) {
            // The frame at t seconds of the reversed video matches the input at 15 - t; at 4 s
            // that is level(11) ≈ 154.
            assertEquals(level(15 - seconds), brightness(result, seconds), 8);
        }
        assertProgressEnds();
        // The folder of pieces must be gone once the result is reported.
        assertFalse(new File(StoragePaths.reverseVideoDir, ".VideoSplit").exists());
    }
}
