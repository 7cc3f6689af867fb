/*
 * Robolectric tests that go from the preview's add-music dialog to a song list, pick a song, and
 * hand the picker's result back to the preview by hand with receiveResult. Songs are real
 * two-second sine tones made by running ffmpeg through TestSupport.exec, so that program must be
 * on the PATH. The online test serves a temporary folder through SongServer on port 8089 and stops
 * it in finally. assertLoaded is the shared final check for both successful picks.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import songserver.SongServer;

/** The song picker of the preview: offline songs, online songs from the song server, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Each caller passes its own pitch (660, 330, 880), which gives files with different bytes, so
     * a wrong pick fails the content comparison in assertLoaded.
     */
    private static File song(File folder, String name, int hertz) throws Exception {
        // ffmpeg writes into this folder, so it has to exist first.
        folder.mkdirs();
        File song = new File(folder, name);
        // The lavfi sine source makes the tone without any input file; -y overwrites a file left
        // from an earlier run, and -v error limits output to errors.
        TestSupport.exec("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=" + hertz + ":d=2", song.getPath());
        return song;
    }

    /** Hands the picker's result to the preview and checks that its player now plays the song. */
    private static void assertLoaded(PreviewActivity preview, Intent request, Activity songs, File expected) throws Exception {
        assertTrue(songs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // The result carries null data, so the preview has to load the song without reading it
        // from the intent.
        shadowOf(preview).receiveResult(request, Activity.RESULT_OK, null);
        File temp = new File(StoragePaths.audioDir, "temp.mp3");
        assertTrue(MyApplication.getInstance().customMusic);
        // The preview is expected to have placed a byte-for-byte copy of the picked song at
        // audioDir/temp.mp3.
        assertTrue(FileUtils.contentEquals(expected, temp));
        MediaPlayer player = TestSupport.field(preview, "mediaPlayer");
        // The expected source is built from the same path in the shadow's DataSource form, so that
        // the two compare equal.
        assertEquals(DataSource.toDataSource(preview, Uri.parse(temp.getPath())), shadowOf(player).getDataSource());
    }

    @Test
    public void offlineSongFromTheMusicFolder() throws Exception {
        TestSupport.app();
        File song = song(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tune.mp3", 660);
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.findViewById(R.id.ibAddMusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_offline).performClick();
        Intent request = shadowOf(preview).getNextStartedActivity();
        assertEquals(SongEditActivity.class.getName(), request.getComponent().getClassName());
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, request).setup().get();
        GridView list = songs.findViewById(R.id.grid);
        // The folder holds one song, so position 0 is the tune made above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertLoaded(preview, request, songs, song);
    }

    @Test
    public void onlineSongFromTheSongServer() throws Exception {
        TestSupport.app();
        File served = java.nio.file.Files.createTempDirectory("songs").toFile();
        // Two songs, so the list has to show both; position 1 is expected to be "b song.mp3", the
        // 880 Hz file that assertLoaded compares.
        song(served, "a song.mp3", 330);
        File song = song(served, "b song.mp3", 880);
        HttpServer server = SongServer.start(served, 8089);
        try {
            PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
            preview.findViewById(R.id.ibAddMusic).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.img_online).performClick();
            Intent request = shadowOf(preview).getNextStartedActivity();
            assertEquals(OnlineSongActivity.class.getName(), request.getComponent().getClassName());
            OnlineSongActivity songs = Robolectric.buildActivity(OnlineSongActivity.class, request).setup().get();
            GridView list = songs.findViewById(R.id.grid);
            // The list fills in the background from the server, so the test waits for both rows
            // before clicking.
            TestSupport.waitFor(() -> list.getChildCount() == 2);
            list.performItemClick(list.getChildAt(1), 1, 1);
            // The picker finishes only after the song has arrived, hence the wait before the
            // shared checks.
            TestSupport.waitFor(songs::isFinishing);
            assertLoaded(preview, request, songs, song);
        } finally {
            // stop(0) frees the port at once for a later run.
            server.stop(0);
        }
    }

    @Test
    public void onlineSongsLeadBackToOfflineSongs() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        preview.findViewById(R.id.ibAddMusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_online).performClick();
        Intent request = shadowOf(preview).getNextStartedActivity();
        OnlineSongActivity songs = Robolectric.buildActivity(OnlineSongActivity.class, request).setup().get();
        // Done without a pick cancels the online list.
        songs.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(songs).getResultCode());
        shadowOf(preview).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled online pick is expected to make the preview open the offline list for a
        // result, and to clear the static songSource.
        Intent next = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(SongEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", OnlineSongActivity.songSource);
    }

    @Test
    public void noNetworkOpensNoOnlineSongs() throws Exception {
        TestSupport.app();
        PreviewActivity preview = TestSupport.preview(TestSupport.photos(Color.RED, Color.BLUE));
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preview.findViewById(R.id.ibAddMusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_online).performClick();
        assertEquals(preview.getString(R.string.internetnotavailable), ShadowToast.getTextOfLatestToast());
        // The online list must not open at all; only the toast appears.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
