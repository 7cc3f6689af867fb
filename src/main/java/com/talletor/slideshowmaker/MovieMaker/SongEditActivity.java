/*
 * Lists every file in the public music folder by name, sorted by path. Tapping one copies it over
 * SongEditActivity.songFile(), and useSong makes a MusicTrack for that copy the app's music, then
 * ends with RESULT_OK. OnlineSongActivity calls the same two static methods after its download.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletor.slideshowmaker.MovieMaker.model.MusicTrack;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the songs in the device's music folder; the one tapped becomes the video's song.
 */
public class SongEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Files of any type are listed; a null from listFiles, for a missing or unreadable folder,
        // becomes an empty array.
        File[] files = folder.listFiles(File::isFile);
        final File[] songs = files != null ? files : new File[0];
        Arrays.sort(songs);
        String[] names = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            names[i] = songs[i].getName();
        }
        ((TextView) findViewById(R.id.message)).setText(songs.length == 0 ? "No songs in " + folder : "Tap a song for the video");
        // The done button is hidden because a tap both picks the song and finishes.
        findViewById(R.id.done).setVisibility(View.GONE);
        GridView list = (GridView) findViewById(R.id.grid);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The copy overwrites any earlier chosen song; if it fails, the message is
                    // shown and the screen stays open.
                    FileUtils.copyFile(songs[position], songFile());
                    useSong(SongEditActivity.this, songs[position].getName());
                } catch (IOException e) {
                    Toast.makeText(SongEditActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Where the chosen song is kept: temp.mp3 in the audio folder, as the preview expects it. */
    static File songFile() {
        return new File(StoragePaths.audioDir, "temp.mp3");
    }

    /** Makes the song in songFile() the video's song and returns RESULT_OK. */
    static void useSong(Activity activity, String name) {
        MusicTrack track = new MusicTrack();
        // The track's path is always the copy, while its name is the source's file name.
        track.path = songFile().getAbsolutePath();
        track.name = name;
        MyApplication.getInstance().setMusic(track);
        // setResult comes before finish so that the caller receives RESULT_OK.
        activity.setResult(RESULT_OK);
        activity.finish();
    }
}
