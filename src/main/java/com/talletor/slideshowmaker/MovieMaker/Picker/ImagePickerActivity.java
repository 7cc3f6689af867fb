/*
 * Lists the image files in the public pictures folder, chosen by extension and sorted, as a
 * three-column grid. Taps toggle a photo in the picked list, which the shared ThumbnailAdapter
 * also reads to draw borders. Done needs at least one pick, then either returns the picks as the
 * activity result or copies their strings into MyApplication.selectedImages and opens
 * PhotoSelection.
 */
package com.talletor.slideshowmaker.MovieMaker.Picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.PhotoSelection;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: a grid of the pictures in the device's pictures folder. A tap picks or unpicks one; Done
 * hands the picks on in the order they were picked, to the preview that opened this screen ("from" =
 * "preview") as "image_uris", or else to PhotoSelection through MyApplication.selectedImages.
 */
public class ImagePickerActivity extends Activity {
    /**
     * The picks in tap order; the adapter holds this same list, so a change shows once
     * notifyDataSetChanged is called.
     */
    final ArrayList<Uri> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The pattern must match the whole lower-cased name, so "a.JPG" passes while "a.jpg.txt"
        // does not.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)"));
        final List<Uri> pictures = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be listed, which leaves the
        // grid empty.
        if (files != null) {
            // Files sort by their path, so the grid is in name order within the folder.
            Arrays.sort(files);
            for (File file : files) {
                pictures.add(Uri.fromFile(file));
            }
        }
        ((TextView) findViewById(R.id.message)).setText(pictures.isEmpty() ? "No pictures in " + folder : "Tap the photos for the video");
        final GridView grid = (GridView) findViewById(R.id.grid);
        grid.setNumColumns(3);
        grid.setAdapter(new ThumbnailAdapter(this, pictures, this.picked));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns false when the photo was not picked, so a tap unpicks a picked
                // photo and otherwise appends it at the end of the picks.
                if (!picked.remove(pictures.get(position))) {
                    picked.add(pictures.get(position));
                }
                ((ThumbnailAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    void confirm() {
        if (this.picked.isEmpty()) {
            Toast.makeText(this, "Pick at least one photo", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("preview".equals(getIntent().getStringExtra("from"))) {
            // Uri is Parcelable, so the picks travel in the result intent in their tap order.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", this.picked));
            finish();
            return;
        }
        // Cleared first so a second Done replaces, rather than extends, the earlier selection.
        MyApplication.selectedImages.clear();
        for (Uri uri : this.picked) {
            MyApplication.addSelectedImage(uri.toString());
        }
        // This screen is not finished, so it stays under PhotoSelection.
        startActivity(new Intent(this, PhotoSelection.class));
    }

    /**
     * Thumbnails of photo files; those in the picked list get a coloured border.
     */
    public static class ThumbnailAdapter extends ArrayAdapter<Uri> {
        private final List<Uri> picked;

        public ThumbnailAdapter(Context context, List<Uri> photos, List<Uri> picked) {
            super(context, 0, photos);
            this.picked = picked;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled view when the grid offers one, which is why every property, the
            // border included, is set again below.
            ImageView thumbnail = view != null ? (ImageView) view : new ImageView(getContext());
            thumbnail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setPadding(10, 10, 10, 10);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, a sixteenth of the pixels, e.g. 4000x3000 becomes
            // 1000x750.
            options.inSampleSize = 4;
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
            thumbnail.setBackgroundColor(this.picked.contains(getItem(position)) ? getContext().getColor(R.color.sub_color) : Color.TRANSPARENT);
            return thumbnail;
        }
    }
}
