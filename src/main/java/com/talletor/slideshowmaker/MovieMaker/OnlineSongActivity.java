/*
 * Fetches a plain-text list of song names, one per line, from the address in the song_server
 * string on a background thread, then shows them in the grid on the main thread. Tapping a name
 * downloads that song into SongEditActivity.songFile() on another thread, from the same address
 * with the encoded name appended. SongEditActivity.useSong then makes it the video's song and
 * finishes with RESULT_OK. Any network or file error replaces the message line instead.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Lists the songs that the song server (the song_server setting) offers; the one tapped is downloaded and
 * becomes the video's song. "Offline songs" sets songSource to "offline" and returns RESULT_CANCELED, so the
 * preview opens the offline songs instead.
 */
public class OnlineSongActivity extends Activity {
    /**
     * Static so the caller can still read it after this screen has finished; only the offline
     * button sets it here.
     */
    public static String songSource = "";
    TextView message;
    GridView list;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        this.message = (TextView) findViewById(R.id.message);
        this.message.setText("Loading the songs ...");
        this.list = (GridView) findViewById(R.id.grid);
        Button offline = (Button) findViewById(R.id.done);
        offline.setText("Offline songs");
        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songSource = "offline";
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Read on the main thread before the worker starts, since the worker uses the same address
        // for the list and for every download.
        final String server = getString(R.string.song_server);
        new Thread() {
            @Override
            public void run() {
                try {
                    final List<String> names = IOUtils.readLines(new URL(server).openStream(), StandardCharsets.UTF_8);
                    // Views may only be changed on the main thread, so the fetched names are
                    // handed back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSongs(server, names);
                        }
                    });
                } catch (IOException e) {
                    showError(e);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread; each tap starts its own download thread, so a second tap before the
     * first ends starts another copy into the same file.
     */
    void showSongs(final String server, final List<String> names) {
        this.message.setText(names.isEmpty() ? "The server has no songs" : "Tap a song for the video");
        this.list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                message.setText("Downloading " + names.get(position) + " ...");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String name = names.get(position);
                            // URLEncoder turns a space into "+", which is replaced with "%20" for
                            // the URL path, so "My Song.mp3" is fetched as the server address
                            // followed by "My%20Song.mp3".
                            FileUtils.copyURLToFile(new URL(server + URLEncoder.encode(name, "UTF-8").replace("+", "%20")), SongEditActivity.songFile());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SongEditActivity.useSong(OnlineSongActivity.this, name);
                                }
                            });
                        } catch (IOException e) {
                            showError(e);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Called from worker threads, so the message is posted to the main thread.
     */
    void showError(final IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText("The song server cannot be reached: " + e);
            }
        });
    }
}
