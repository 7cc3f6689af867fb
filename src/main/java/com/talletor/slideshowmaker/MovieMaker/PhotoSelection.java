/*
 * Turns the Uri strings in MyApplication.selectedImages into a three-column thumbnail grid in
 * their stored order; the button opens PreviewActivity.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the selected photos in their order and goes on to the preview.
 */
public class PhotoSelection extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        ArrayList<Uri> photos = new ArrayList<>();
        // Parsed in list order, so grid position i shows selectedImages entry i.
        for (String uri : MyApplication.selectedImages) {
            photos.add(Uri.parse(uri));
        }
        ((TextView) findViewById(R.id.message)).setText(photos.size() + " photos, in the order of the video");
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setNumColumns(3);
        // An empty picked list means no thumbnail gets the border.
        grid.setAdapter(new ImagePickerActivity.ThumbnailAdapter(this, photos, Collections.<Uri>emptyList()));
        Button next = (Button) findViewById(R.id.done);
        next.setText("Preview");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PhotoSelection.this, PreviewActivity.class));
                // Finishing keeps this screen off the back stack, so Back from the preview does
                // not return here.
                finish();
            }
        });
    }
}
