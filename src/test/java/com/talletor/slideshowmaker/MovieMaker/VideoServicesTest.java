package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;

import android.content.Intent;

import com.talletor.slideshowmaker.MovieMaker.Services.ReverseVideoSer;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoEdit;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Trim and reverse, each through its service as the app starts it, on a video whose brightness grows with time. */
@RunWith(RobolectricTestRunner.class)
public class VideoServicesTest {
    final List<Float> progress = new ArrayList<>();
    String result;

    /** A video of the seconds, with sound, whose brightness grows by level(1) a second; it becomes the app's chosen video. */
    private MyApplication chooseVideo(int seconds) throws Exception {
        MyApplication app = TestSupport.app();
        File video = new File(StoragePaths.tempDir, "input.mp4");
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
        return 12 * seconds * 255 / 219;
    }

    /** The mean brightness of the frame at the time, in 0 - 255. */
    private static double brightness(String video, double seconds) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1",
                "-s", "8x8", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] pixels = ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        double sum = 0;
        for (byte pixel : pixels) {
            sum += pixel & 0xff;
        }
        return sum / pixels.length;
    }

    private static double duration(String video) throws Exception {
        return Double.parseDouble(TestSupport.exec("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video).trim());
    }

    @Test
    public void trimWritesTheAskedPartAndReportsProgress() throws Exception {
        chooseVideo(6);
        TestSupport.run(VideoEdit.class, new Intent().putExtra("name", "clip").putExtra("start", 1000).putExtra("end", 4000));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.trimVideoDir, "clip.mp4").getPath(), result);
        assertEquals(3.0, duration(result), 0.15);
        assertEquals(level(1), brightness(result, 0), 6);
        assertTrue(progress.stream().anyMatch(percent -> percent > 0 && percent < 100));
        assertEquals(100f, progress.get(progress.size() - 1), 0);
    }

    @Test
    public void fastModeStartsWithTheLastFrame() throws Exception {
        chooseVideo(4);
        TestSupport.run(ReverseVideoSer.class, new Intent().putExtra("name", "fast").putExtra("type", "fastmode"));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.reverseVideoDir, "fast.mp4").getPath(), result);
        assertEquals(brightness(MyApplication.videoPath, 3.9), brightness(result, 0), 6);
        assertEquals(100f, progress.get(progress.size() - 1), 0);
    }

    @Test
    public void splitReverseJoinPlaysTheWholeVideoBackwards() throws Exception {
        chooseVideo(15);
        TestSupport.run(ReverseVideoSer.class, new Intent().putExtra("name", "slow").putExtra("type", "split"));
        TestSupport.waitFor(() -> result != null);
        assertEquals(new File(StoragePaths.reverseVideoDir, "slow.mp4").getPath(), result);
        assertEquals(15, duration(result), 0.5);
        for (double seconds : new double[]{0.5, 4, 7.5, 11, 14.5}) {
            assertEquals(level(15 - seconds), brightness(result, seconds), 8);
        }
        assertFalse(new File(StoragePaths.reverseVideoDir, ".VideoSplit").exists());
    }
}
