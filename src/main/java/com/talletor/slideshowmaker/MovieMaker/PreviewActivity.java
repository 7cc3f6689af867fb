/*
 * Plays a preview of a slideshow from the frames in MyApplication.videoImages and lets the user
 * change timing, music, frame, theme, filter, stickers and text before saving. A PlaybackTicker
 * posted on the main-thread handler calls advanceFrame. Each call shows the next ready frame,
 * moves the seekbar (30 steps per image) and the time labels, and starts the looping music once
 * the loader is gone. The chosen filter travels through static fields that both the preview and
 * the export read. Saving snapshots the sticker layer, ExportImagesTask writes the final frames
 * into MyApplication.finalImages, and then CreateVideoService and ProgressActivity take over.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.e_2;
import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.CreateVideoService;
import com.talletor.slideshowmaker.MovieMaker.Services.ImageCreatorService;
import com.talletor.slideshowmaker.MovieMaker.View.PreviewImageView;
import com.talletor.slideshowmaker.MovieMaker.View.ScaleCardLayout;
import com.talletor.slideshowmaker.MovieMaker.adapter.FrameAdapter;
import com.talletor.slideshowmaker.MovieMaker.adapter.ThemeAdapter;
import com.talletor.slideshowmaker.MovieMaker.dialog.StickerDialog;
import com.talletor.slideshowmaker.MovieMaker.eclass.InterstitialAd;
import com.talletor.slideshowmaker.MovieMaker.listener.StickerAddListener;
import com.talletor.slideshowmaker.MovieMaker.model.MusicTrack;
import com.talletor.slideshowmaker.MovieMaker.sticker.StickerView;
import com.talletor.slideshowmaker.MovieMaker.utils.StoragePaths;
import com.talletor.slideshowmaker.MovieMaker.util.DirectoryCleaner;
import com.talletor.slideshowmaker.moviemnpphototovideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerAddListener {
    /**
     * Set by ColorAdapter when a filter thumbnail is tapped. While true, advanceFrame filters each
     * preview frame and ExportImagesTask filters each exported frame with filterType. Being
     * static, the choice outlives this activity instance.
     */
    public static Boolean gpuFilterEnabled = Boolean.valueOf(false);
    /**
     * Filter applied while gpuFilterEnabled is true. It is an entry of
     * FilterFactory.FilterType.values(), picked by thumbnail position.
     */
    public static FilterFactory.FilterType filterType;
    /**
     * Filtered thumbnails built by FilterPreviewTask, one per FilterType in values() order, so
     * position i in ColorAdapter stands for FilterType.values()[i].
     */
    public static ArrayList<Bitmap> previewBitmaps;
    /**
     * Names of the filter types, filled alongside previewBitmaps at the same indices.
     */
    public static ArrayList<String> filterNames;

    /**
     * Replaced by a fresh empty list in every onCreate.
     */
    public static ArrayList<Object> cachedObjects;

    Button saveButton;
    Button cancelButton;
    EditText fileNameInput;
    Dialog saveDialog;
    /**
     * Playback position in seekbar steps, 30 per image. After a modulo, advanceFrame also uses it
     * as the index into MyApplication.videoImages.
     */
    public int currentFrame;
    ScaleCardLayout scaleCard;
    File videoFile;
    RecyclerView colorList;
    ProgressDialog progressDialog;
    public e_2 sdk;
    Dialog textDialog;
    Typeface typeface;
    TextView textPreview;
    int selectedFontPosition;
    EditText textInput;
    RelativeLayout stickerContainer;
    StickerDialog stickerDialog;
    /**
     * Size of every exported frame, taken in ExportImagesTask.onPreExecute from the first prepared
     * frame.
     */
    int frameWidth;
    int frameHeight;
    Dialog songPickerDialog;
    ImageView onlineSongButton;
    ImageView offlineSongButton;
    private ArrayList<String> imagePaths;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private FrameAdapter frameAdapter;
    private ImageView playPauseButton;
    private LinearLayout editLayout;
    private MediaPlayer mediaPlayer;
    private RecyclerView durationList;
    private RecyclerView frameList;
    private RecyclerView themeList;
    private SeekBar seekBar;
    private Toolbar toolbar;
    private TextView endTimeText;
    private TextView currentTimeText;
    private ThemeAdapter themeAdapter;
    public MyApplication app;
    public View loaderView;
    public int index;
    RelativeLayout rootLayout;
    LayoutInflater inflater;
    public PreviewImageView frameView;
    public ImageView previewImageView;
    /**
     * URIs returned by the image picker under request code 13.
     */
    public ArrayList<Uri> pickedUris;
    /**
     * Seconds per image offered by DurationAdapter, from 1.0 to 4.0 in steps of 0.5.
     */
    private Float[] durations = {Float.valueOf(1.0f), Float.valueOf(1.5f), Float.valueOf(2.0f), Float.valueOf(2.5f), Float.valueOf(3.0f), Float.valueOf(3.5f), Float.valueOf(4.0f)};
    /**
     * Created on the main thread, so the ticker and every callback posted to it run there.
     */
    public Handler handler = new Handler();
    /**
     * True while the user drags the seekbar. During that time advanceFrame leaves the progress
     * alone, and onProgressChanged clamps and seeks instead.
     */
    boolean isTracking = false;
    /**
     * Seconds each image lasts. onCreate overwrites this default with MyApplication.frameDuration,
     * and the value scales both the tick delay and the time labels.
     */
    float frameDuration = 2.0f;
    /**
     * The single ticker. resume and run repost this same instance, so removeCallbacks on it stops
     * playback.
     */
    public PlaybackTicker playbackTicker = new PlaybackTicker();
    /**
     * One sample label per bundled font. FontAdapter takes its row count from this array, so its
     * length of 20 is the number of selectable fonts.
     */
    private String[] fontSamples = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
    /**
     * Font number from 1 to 20, one more than its grid position; it picks fonts/fontN in the text
     * dialog.
     */
    int selectedFont = 1;
    /**
     * Colour for new text stickers, changed by the colour picker and kept between text dialogs.
     */
    int textColor = Color.WHITE;

    /**
     * Vertical list of the durations. Tapping a row makes that value the image duration for this
     * preview and for the app, then redraws all rows so only the matching checkbox stays checked.
     */
    final class DurationAdapter extends RecyclerView.Adapter {
        private DurationAdapter() {
        }

        /**
         * Constructor used by onCreate; it only delegates to the private one.
         */
        DurationAdapter(byte b) {
            this();
        }

        @Override
        public final int getItemCount() {
            return PreviewActivity.this.durations.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            return new DurationViewHolder(PreviewActivity.this.inflater.inflate(R.layout.duration_list_item, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DurationViewHolder holder = (DurationViewHolder) viewHolder;
            // Captured by the click listener, so each row keeps its own duration value.
            final float duration = PreviewActivity.this.durations[position];
            // Formats one decimal place, so 2.5 becomes "2.5 Second".
            holder.durationLabel.setText(String.format("%.1f Second", Float.valueOf(duration)));
            // Exact float comparison matches when frameDuration holds one of these array values,
            // as it does after any row tap, for example 1.5f == 1.5f.
            boolean checked = duration == PreviewActivity.this.frameDuration;
            holder.checkBox.setChecked(checked);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PreviewActivity.this.frameDuration = duration;
                    // Also stored on the app, so the next onCreate of this activity starts with
                    // it. The tick delay picks up the new value on the next repost, because resume
                    // and run read frameDuration each time.
                    MyApplication.getInstance().frameDuration = duration;
                    // Rebinds every row; refreshing only the tapped row would leave the previously
                    // checked row checked.
                    DurationAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Holds the checkbox, label and clickable row of one duration item.
         */
        public final class DurationViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView checkedText;
            CheckBox checkBox;
            TextView durationLabel;
            LinearLayout container;

            public DurationViewHolder(View view) {
                super(view);
                this.checkBox = (CheckBox) view.findViewById(R.id.checktextview);
                this.durationLabel = (TextView) view.findViewById(me.zhanghai.android.materialprogressbar.R.id.text);
                this.container = (LinearLayout) view.findViewById(R.id.layout);
            }
        }
    }

    /**
     * Renders the final frames on a background thread. onPreExecute stops playback, empties the
     * image folder and reads the frame size. doInBackground lists or writes the frames, and
     * onPostExecute hands over to CreateVideoService. The overlay is the sticker snapshot taken
     * when Save was pressed.
     */
    final class ExportImagesTask extends AsyncTask {
        /**
         * Snapshot of the sticker container, stretched over each exported frame.
         */
        Bitmap overlay;

        public ExportImagesTask(Bitmap overlay) {
            this.overlay = overlay;
        }

        /**
         * Fills MyApplication.finalImages. Without a filter or stickers it reuses the prepared
         * paths. Otherwise it re-decodes each prepared frame, filters it if a filter is chosen,
         * draws the sticker overlay on top and writes the result as a JPEG in
         * StoragePaths.imageDir.
         */
        private Void exportImages() {
            // Without a filter or stickers the prepared frames can be used as they are
            if (!PreviewActivity.gpuFilterEnabled.booleanValue() && PreviewActivity.this.stickerContainer.getChildCount() <= 0) {
                // finalImages was emptied in onPreExecute, so it ends up holding exactly the
                // prepared paths, in their order.
                MyApplication.finalImages.addAll(MyApplication.videoImages);
                return null;
            }
            // An exception anywhere in the loop ends it. Frames already written stay listed, and
            // onPostExecute still starts the video service.
            try {
                for (int i = 0; i < MyApplication.videoImages.size(); i++) {
                    Bitmap background = Bitmap.createBitmap(PreviewActivity.this.frameWidth, PreviewActivity.this.frameHeight, Bitmap.Config.ARGB_8888);
                    new Canvas(background).drawColor(Color.parseColor("#282727"));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size, without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(MyApplication.videoImages.get(i), options);
                    // The sample size is the larger of the two ceiling ratios. For a 2160x3840
                    // image and a 1080x1920 frame both ratios are 2, so the image decodes at half
                    // size. An image no larger than the frame keeps sample size 1 and is decoded
                    // whole.
                    int heightRatio = (int) Math.ceil((float) options.outHeight / PreviewActivity.this.frameHeight);
                    int widthRatio = (int) Math.ceil((float) options.outWidth / PreviewActivity.this.frameWidth);
                    if (heightRatio > 1 || widthRatio > 1) {
                        if (heightRatio > widthRatio) {
                            options.inSampleSize = heightRatio;
                        } else {
                            options.inSampleSize = widthRatio;
                        }
                    }
                    options.inJustDecodeBounds = false;
                    // The second pass decodes the pixels at the chosen sample size; drawBitmap
                    // below scales the result to the exact frame size.
                    Bitmap frame = BitmapFactory.decodeFile(MyApplication.videoImages.get(i), options);
                    if (PreviewActivity.gpuFilterEnabled.booleanValue()) {
                        // A new GPUImage is built per frame with the filter chosen in
                        // ColorAdapter, and the filtered copy replaces the decoded bitmap.
                        GPUImage gpuImage = new GPUImage(PreviewActivity.this);
                        gpuImage.setFilter(FilterFactory.createFilter(PreviewActivity.this, PreviewActivity.filterType));
                        gpuImage.setImage(frame);
                        frame = gpuImage.getBitmapWithFilterApplied();
                    }
                    Bitmap output = Bitmap.createBitmap(PreviewActivity.this.frameWidth, PreviewActivity.this.frameHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    // The frame is drawn first and the overlay second, both stretched to the full
                    // frame rect. Stickers therefore sit over the picture where they were on
                    // screen, scaled by the ratio of frame size to container size.
                    canvas.drawBitmap(frame, null, new Rect(0, 0, PreviewActivity.this.frameWidth, PreviewActivity.this.frameHeight), null);
                    canvas.drawBitmap(this.overlay, null, new Rect(0, 0, PreviewActivity.this.frameWidth, PreviewActivity.this.frameHeight), null);
                    try {
                        // Names follow the loop index with at least two digits, such as img00.jpg,
                        // img07.jpg or img123.jpg, so file i matches videoImages entry i.
                        File file = new File(StoragePaths.imageDir, String.format("img%02d.jpg", Integer.valueOf(i)));
                        // The path is listed before the write, so finalImages keeps one entry per
                        // frame in loop order.
                        MyApplication.finalImages.add(file.getAbsolutePath());
                        OutputStream outputStream = new FileOutputStream(file);
                        // JPEG at quality 100.
                        output.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        new StringBuilder("File not found: ").append(e.getMessage());
                    } catch (IOException e2) {
                        new StringBuilder("Error accessing file: ").append(e2.getMessage());
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return exportImages();
        }

        /**
         * Runs on the main thread after the loop ends. It stops the ticker so no tick touches the
         * views of the finishing activity, closes both dialogs and hands over.
         */
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            PreviewActivity.this.progressDialog.dismiss();
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.playbackTicker);
            Intent intent = new Intent(PreviewActivity.this, CreateVideoService.class);
            PreviewActivity.this.saveDialog.dismiss();
            // The typed file name goes to CreateVideoService under the key "name".
            intent.putExtra("name", PreviewActivity.this.fileNameInput.getText().toString());
            PreviewActivity.this.startService(intent);
            // ProgressActivity learns which service to follow from the "service" extra. CLEAR_TOP
            // closes the activities above an existing copy of it in the task instead of stacking a
            // new one.
            Intent intent2 = new Intent(PreviewActivity.this.app, ProgressActivity.class);
            intent2.putExtra("service", "CreateVideoService.class");
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PreviewActivity.this.startActivity(intent2);
            // The preview closes once the handover has started.
            PreviewActivity.this.finish();
        }

        /**
         * Order matters here: reset pauses the ticker and rewinds before the image folder is wiped
         * and frames are written.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            PreviewActivity.this.showProgress();
            PreviewActivity.this.playbackTicker.reset();
            // Cleans the previous export folder through DirectoryCleaner and recreates it, so
            // files from an earlier run do not mix with this one.
            new DirectoryCleaner(StoragePaths.imageDir).delete();
            StoragePaths.imageDir.mkdir();
            // A new list, so paths from an earlier export are dropped.
            MyApplication.finalImages = new ArrayList<>();
            // Decodes the whole first frame just for its size. The save handler has already
            // refused an empty videoImages, so index 0 exists.
            Bitmap firstFrame = BitmapFactory.decodeFile(MyApplication.videoImages.get(0));
            PreviewActivity.this.frameHeight = firstFrame.getHeight();
            PreviewActivity.this.frameWidth = firstFrame.getWidth();
        }
    }

    /**
     * Builds one filtered thumbnail of the bundled preview drawable per filter type off the main
     * thread, then shows them in colorList.
     */
    public final class FilterPreviewTask extends AsyncTask {
        /**
         * The order of values() sets the list positions, which ColorAdapter maps back to filter
         * types. The preview drawable is decoded again for each filter.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            for (FilterFactory.FilterType type : FilterFactory.FilterType.values()) {
                GPUImage gpuImage = new GPUImage(PreviewActivity.this);
                gpuImage.setImage(BitmapFactory.decodeResource(PreviewActivity.this.getResources(), R.drawable.preview));
                gpuImage.setFilter(FilterFactory.createFilter(PreviewActivity.this, type));
                PreviewActivity.previewBitmaps.add(gpuImage.getBitmapWithFilterApplied());
                PreviewActivity.filterNames.add(String.valueOf(type));
            }
            return null;
        }

        /**
         * The adapter reads the static lists at bind time, so it is set only after doInBackground
         * has filled them.
         */
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            PreviewActivity.this.colorList.setVisibility(View.VISIBLE);
            PreviewActivity.this.colorList.setAdapter(new ColorAdapter(PreviewActivity.this));
            PreviewActivity.this.progressDialog.dismiss();
            // nextInt(4) returns 0 to 3, so the ad shows for three of the four outcomes.
            if (new Random().nextInt(4) != 0) {
                InterstitialAd.show(PreviewActivity.this);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            PreviewActivity.this.showProgress();
            // Fresh lists on each run, so reopening the filter strip does not append duplicate
            // thumbnails.
            PreviewActivity.previewBitmaps = new ArrayList<>();
            PreviewActivity.filterNames = new ArrayList<>();
        }
    }

    /**
     * Grid adapter for the text dialog. Each cell shows the sample text in its own bundled font.
     */
    private final class FontAdapter extends ArrayAdapter<String> {
        public FontAdapter(Context context) {
            super(context, R.layout.custom_spinner, PreviewActivity.this.fontSamples);
        }

        /**
         * Shared by getView and getDropDownView, and reuses a recycled cell when one is passed in.
         * Position i shows fonts/font(i+1): position 0 uses font1.ttf and position 19 uses
         * font20.ttf. As a side effect it also overwrites the activity's typeface field.
         */
        private View getFontView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = PreviewActivity.this.getLayoutInflater().inflate(R.layout.custom_spinner, viewGroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.gridbutton);
            textView.setText(PreviewActivity.this.fontSamples[i]);
            textView.setTextSize(14.0f);
            if (i == 0) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font1.ttf");
                textView.setTypeface(typeface);
            } else if (i == 1) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font2.ttf");
                textView.setTypeface(typeface);
            } else if (i == 2) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font3.ttf");
                textView.setTypeface(typeface);
            } else if (i == 3) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font4.ttf");
                textView.setTypeface(typeface);
            } else if (i == 4) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font5.ttf");
                textView.setTypeface(typeface);
            } else if (i == 5) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font6.ttf");
                textView.setTypeface(typeface);
            } else if (i == 6) {
                // This asset name ends in upper-case .TTF; asset paths must match file names
                // exactly.
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font7.TTF");
                textView.setTypeface(typeface);
            } else if (i == 7) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font8.ttf");
                textView.setTypeface(typeface);
            } else if (i == 8) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font9.ttf");
                textView.setTypeface(typeface);
            } else if (i == 9) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font10.ttf");
                textView.setTypeface(typeface);
            } else if (i == 10) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font11.ttf");
                textView.setTypeface(typeface);
            } else if (i == 11) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font12.ttf");
                textView.setTypeface(typeface);
            } else if (i == 12) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font13.ttf");
                textView.setTypeface(typeface);
            } else if (i == 13) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font14.ttf");
                textView.setTypeface(typeface);
            } else if (i == 14) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font15.ttf");
                textView.setTypeface(typeface);
            } else if (i == 15) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font16.ttf");
                textView.setTypeface(typeface);
            } else if (i == 16) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font17.ttf");
                textView.setTypeface(typeface);
            } else if (i == 17) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font18.ttf");
                textView.setTypeface(typeface);
            } else if (i == 18) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font19.ttf");
                textView.setTypeface(typeface);
            } else if (i == 19) {
                typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font20.ttf");
                textView.setTypeface(typeface);
            }
            return view;
        }

        @Override
        public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
            return getFontView(i, view, viewGroup);
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            return getFontView(i, view, viewGroup);
        }
    }

    /**
     * Resources.getColor without a theme is the call available before API 23. From API 23 on,
     * Context.getColor resolves the colour against the context's theme.
     */
    public static final int resolveColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT < 23) {
            return context.getResources().getColor(colorId);
        }
        return context.getColor(colorId);
    }

    /**
     * Builds a player for app.selectedMusic but does not start it. advanceFrame or
     * PlaybackTicker.resume starts it later.
     */
    private void loadMusic() {
        MusicTrack musicTrack = this.app.selectedMusic;
        if (musicTrack != null) {
            // The player loops, so a song shorter than the slideshow repeats. If no track is
            // selected, the current player is left as it is; else it is released.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            // MediaPlayer.create prepares the player synchronously from the track path, parsed as
            // a Uri.
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(musicTrack.path));
            this.mediaPlayer.setLooping(true);
        }
    }

    /**
     * Used by the ticker's pause and by onStop. It pauses only a player that is playing, so a
     * stopped or unstarted one is left as it is.
     */
    private void pauseMusic() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * One playback step, run from the ticker and from seekbar drags, both on the main thread. At
     * the end of the bar it rewinds and pauses through reset instead of looping. Otherwise it
     * advances only while the seekbar position is below the number of prepared frames, so playback
     * waits for missing frames and each tick checks again. Any exception is swallowed, and run
     * still reposts.
     */
    private synchronized void advanceFrame() {
        try {
            // Example: with 5 images the max is 120. Once currentFrame reaches 120, the next tick
            // rewinds to 0, and reset sets paused, so run stops reposting until Play is pressed.
            if (this.currentFrame >= this.seekBar.getMax()) {
                this.currentFrame = 0;
                this.playbackTicker.reset();
            } else {
                // Reaching any step past the first shows that frames are flowing. The loader is
                // hidden and the music starts, unless no player exists or it is already playing.
                if (this.currentFrame > 0 && this.loaderView.getVisibility() == View.VISIBLE) {
                    this.loaderView.setVisibility(View.GONE);
                    if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                // The secondary progress marks how many frames exist and is shown as the buffered
                // part of the bar.
                this.seekBar.setSecondaryProgress(MyApplication.videoImages.size());
                // With no prepared frames the secondary progress is 0, so this test is false and
                // the modulo below never divides by zero.
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    // Keeps the index inside the prepared list when it has fewer entries than the
                    // seekbar range.
                    this.currentFrame %= MyApplication.videoImages.size();
                    // On the main thread runOnUiThread runs this at once, so the frame shown is
                    // the one at currentFrame before the increment below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // With a filter, each tick builds a GPUImage and filters the decoded
                            // frame before showing it; without one, the decoded file is shown
                            // directly.
                            if (PreviewActivity.gpuFilterEnabled.booleanValue()) {
                                GPUImage gpuImage = new GPUImage(PreviewActivity.this);
                                gpuImage.setFilter(FilterFactory.createFilter(PreviewActivity.this, PreviewActivity.filterType));
                                gpuImage.setImage(BitmapFactory.decodeFile(MyApplication.videoImages.get(PreviewActivity.this.currentFrame)));
                                PreviewActivity.this.previewImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                                return;
                            }
                            PreviewActivity.this.previewImageView.setImageBitmap(BitmapFactory.decodeFile(MyApplication.videoImages.get(PreviewActivity.this.currentFrame)));
                        }
                    });
                    this.currentFrame++;
                    // While the user drags, the seekbar already holds the dragged position, so it
                    // is not overwritten.
                    if (!this.isTracking) {
                        this.seekBar.setProgress(this.currentFrame);
                    }
                    // 30 seekbar steps make up one image of frameDuration seconds
                    int minutes = (int) (((((float) this.currentFrame) / 30.0f) * this.frameDuration) / 60.0f);
                    int seconds = (int) (((((float) this.currentFrame) / 30.0f) * this.frameDuration) % 60.0f);
                    this.currentTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}));
                    // The length counts one image fewer than the total, matching the seekbar max.
                    // For example, 5 images at 2.0 s give 8 s, shown as 00:08.
                    int totalSeconds = (int) (((float) (this.imagePaths.size() - 1)) * this.frameDuration);
                    this.endTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)}));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStickerSelected(StickerView stickerView) {
        this.stickerContainer.addView(stickerView);
        this.stickerDialog.mDialog.dismiss();
    }

    /**
     * Each call makes a new dialog and keeps only the latest one in progressDialog, which the
     * tasks dismiss when they finish.
     */
    public final void showProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please Wait ...");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    /**
     * Sets up the music, then starts playback. With customMusic set, the song is read from
     * audioDir/temp.mp3 and loaded at once on the main thread. Otherwise a worker thread copies
     * the bundled raw song to that file, probes it and stores it on the app. It then posts
     * loadMusic and resume to the main thread. That post also runs when copying failed, so
     * playback starts with whatever track the app holds.
     */
    public final void prepareAudio() {
        if (this.app.customMusic) {
            File file = new File(StoragePaths.audioDir, "temp.mp3");
            MusicTrack musicTrack = new MusicTrack();
            musicTrack.path = file.getAbsolutePath();
            this.app.setMusic(musicTrack);
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    PreviewActivity.this.loadMusic();
                    // resume(true) starts the music only when the loader is hidden. While the
                    // loader shows, advanceFrame starts the music once a step past the first is
                    // reached.
                    PreviewActivity.this.playbackTicker.resume(true);
                }
            });
            return;
        }
        new Thread() {
            @Override
            public final void run() {
                try {
                    File file = new File(StoragePaths.audioDir, "temp.mp3");
                    // Any earlier temp.mp3 is removed and the folder is created before copying.
                    file.delete();
                    StoragePaths.audioDir.mkdirs();
                    // Copy the bundled default song so it can be played from a file path
                    InputStream input = PreviewActivity.this.getResources().openRawResource(R.raw.mysound);
                    FileOutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Copies in 1 KB chunks until read reports no more bytes.
                        int read = input.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    output.close();
                    // This separate player is prepared only to learn the song length; playback
                    // uses the player built later by loadMusic.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(file.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    final MusicTrack musicTrack = new MusicTrack();
                    musicTrack.path = file.getAbsolutePath();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public final void onPrepared(MediaPlayer preparedPlayer) {
                            // When the prepared callback fires, it records the length in
                            // milliseconds on the track and frees the probe player.
                            musicTrack.duration = preparedPlayer.getDuration();
                            preparedPlayer.release();
                        }
                    });
                    player.prepare();
                    musicTrack.name = "temp";
                    // Stores the track, so loadMusic, posted next, builds the playback player from
                    // it.
                    PreviewActivity.this.app.setMusic(musicTrack);
                } catch (Exception e) {
                }
                PreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        PreviewActivity.this.loadMusic();
                        PreviewActivity.this.playbackTicker.resume(true);
                    }
                });
            }
        }.start();
    }

    /**
     * Handles the image picker (request 13) and the song screens (request 101). Every result, OK
     * or not, first clears edit mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.app.isEditMode = false;
        if (resultCode == RESULT_OK) {
            boolean musicSelected = true;
            switch (requestCode) {
                case 13:
                    // The picked URIs replace the whole selection. This preview closes and the
                    // photo selection screen restarts from the new images.
                    this.pickedUris = intent.getParcelableArrayListExtra("image_uris");
                    MyApplication.selectedImages.clear();
                    for (int i = 0; i < this.pickedUris.size(); i++) {
                        MyApplication.addSelectedImage(this.pickedUris.get(i).toString());
                    }
                    finish();
                    startActivity(new Intent(this, PhotoSelection.class));
                    return;
                case 101:
                    if (resultCode != RESULT_OK) {
                        musicSelected = false;
                    }
                    // Marks the song as user-chosen, so a later prepareAudio loads temp.mp3
                    // without copying the bundled song over it.
                    this.app.customMusic = musicSelected;
                    // Rewinds and rebuilds the player from app.selectedMusic. The music starts
                    // with the next resume or through advanceFrame.
                    this.currentFrame = 0;
                    loadMusic();
                    return;
                default:
                    return;
            }
        } else if (resultCode == RESULT_CANCELED && OnlineSongActivity.songSource.equals("offline")) {
            // Cancelling a song screen while the source flag is "offline" clears the flag and
            // reopens the song editor under request 101.
            OnlineSongActivity.songSource = "";
            startActivityForResult(new Intent(this, SongEditActivity.class), 101);
        }
    }

    /**
     * Back unwinds one layer at a time: first an open bottom sheet, then a hidden edit bar, then
     * the filter strip. Only after those does it ask before leaving.
     */
    @Override
    public void onBackPressed() {
        if (this.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (this.editLayout.getVisibility() != View.VISIBLE) {
            this.editLayout.setVisibility(View.VISIBLE);
            this.app.isEditMode = false;
        } else if (this.colorList.getVisibility() == View.VISIBLE) {
            // When frames are no longer being created, Back just swaps the filter strip for the
            // frame strip.
            if (!MyApplication.isCreatingImages()) {
                this.colorList.setVisibility(View.GONE);
                this.frameList.setVisibility(View.VISIBLE);
                return;
            }
            // Leaving while frames are still being made needs confirmation.
            new AlertDialog.Builder(this).a().setMessage("Are you sure ? \nYour video is not prepared yet!").setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Confirming clears the prepared frames, raises the stop flag and cancels
                    // notification 1001, then leaves through the normal Back handling.
                    MyApplication.videoImages.clear();
                    MyApplication.stopRequested = true;
                    ((NotificationManager) PreviewActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                    PreviewActivity.super.onBackPressed();
                }
            }).setNegativeButton("Stay here", null).create().show();
        } else {
            // Same confirmation as above, shown here whether or not creation has finished.
            new AlertDialog.Builder(this).a().setMessage("Are you sure ? \nYour video is not prepared yet!").setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    MyApplication.videoImages.clear();
                    MyApplication.stopRequested = true;
                    ((NotificationManager) PreviewActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                    PreviewActivity.super.onBackPressed();
                }
            }).setNegativeButton("Stay here", null).create().show();
        }
    }

    /**
     * Dispatches clicks from the toolbar buttons, the preview card and the sticker layer; ids
     * without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlayPause:
                // Toggles playback: a paused ticker resumes with music, and a running one pauses.
                if (this.playbackTicker.paused) {
                    this.playbackTicker.resume(true);
                    return;
                }
                this.playbackTicker.pause();
                return;
            case R.id.scaleCard:
            case R.id.ibAddMusic:
                // Once the loader is hidden, advanceFrame no longer starts the music by itself,
                // and the music then starts through resume(true). The song picker toggles open or
                // closed.
                this.loaderView.setVisibility(View.GONE);
                if (this.songPickerDialog.isShowing()) {
                    this.songPickerDialog.dismiss();
                    return;
                }
                this.songPickerDialog.show();
                return;
            case R.id.ibAddDuration:
                // nextInt(2) is 0 for half of the outcomes, so an ad shows on about half the taps.
                if (new Random().nextInt(2) == 0) {
                    InterstitialAd.show(this);
                }
                // The expanded sheet is hidden again by resume and by Back.
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibAddImages:
                // Playback pauses first so no tick runs while the picker is open. The result
                // arrives under request 13.
                this.playbackTicker.pause();
                Intent intent = new Intent(this, ImagePickerActivity.class);
                intent.putExtra("from", "preview");
                startActivityForResult(intent, 13);
                return;
            case R.id.ibAddSticker:
                this.frameList.setVisibility(View.GONE);
                this.themeList.setVisibility(View.GONE);
                // Thumbnails are rebuilt only when the strip was hidden, so repeated taps do not
                // start another FilterPreviewTask.
                if (this.colorList.getVisibility() == View.GONE) {
                    this.colorList.setVisibility(View.VISIBLE);
                    new FilterPreviewTask().execute(new Void[0]);
                }
                return;
            case R.id.ibSticker:
                this.stickerDialog = new StickerDialog();
                DialogFragment fragment = this.stickerDialog;
                // Style and theme are set on the fragment fields directly before it is added. The
                // dialog reports back through onStickerSelected.
                fragment.mStyle = DialogFragment.STYLE_NORMAL;
                if (fragment.mStyle == DialogFragment.STYLE_NO_FRAME || fragment.mStyle == DialogFragment.STYLE_NO_INPUT) {
                    fragment.mTheme = android.R.style.Theme_Panel;
                }
                fragment.mTheme = R.style.CustomDialog;
                // Adding the fragment with a tag through a transaction shows it as a dialog.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(this.stickerDialog, "fragment_dialog");
                transaction.commit();
                return;
            case R.id.ibStickerText:
                // Each opening starts from font 1 with a fresh dialog and a newly inflated
                // textPreview, so several text stickers can exist at once.
                this.selectedFont = 1;
                this.textDialog = null;
                this.textDialog = new Dialog(this);
                this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.textDialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_dialog, null));
                this.textDialog.getWindow().setGravity(Gravity.TOP);
                this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.textDialog.setCancelable(true);
                this.textInput = (EditText) this.textDialog.findViewById(R.id.text_enter);
                this.textPreview = (TextView) this.textDialog.findViewById(R.id.preview);
                if (this.selectedFont == 1) {
                    this.typeface = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    this.textPreview.setTypeface(this.typeface);
                }
                // Every edit copies the text into the preview and reapplies the current font and
                // colour, so the preview matches the current choices.
                this.textInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public final void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        PreviewActivity.this.textPreview.setText("");
                        PreviewActivity.this.textPreview.setText(PreviewActivity.this.textInput.getText().toString());
                        // selectedFont N loads fonts/fontN, so 7 loads fonts/font7.TTF. A value
                        // outside 1 to 20 leaves the typeface unchanged.
                        if (PreviewActivity.this.selectedFont == 1) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font1.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 2) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font2.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 3) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font3.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 4) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font4.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 5) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font5.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 6) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font6.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 7) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font7.TTF");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 8) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font8.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 9) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font9.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 10) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font10.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 11) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font11.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 12) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font12.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 13) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font13.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 14) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font14.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 15) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font15.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 16) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font16.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 17) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font17.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 18) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font18.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 19) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font19.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        } else if (PreviewActivity.this.selectedFont == 20) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font20.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                        }
                        PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                    }
                });
                ((ImageButton) this.textDialog.findViewById(R.id.colorPickerForText)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The picker opens on the current colour, and a choice updates both the
                        // field and the preview at once.
                        new ColorPickerDialog(PreviewActivity.this, PreviewActivity.this.textColor, new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public final void onColorSelected(int color) {
                                PreviewActivity.this.textColor = color;
                                PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                                PreviewActivity.this.textPreview.invalidate();
                            }
                        }).show();
                    }
                });
                final GridView fontGrid = (GridView) this.textDialog.findViewById(R.id.gridView);
                fontGrid.setAdapter(new FontAdapter(this));
                fontGrid.setSelected(true);
                fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        // getChildAt counts only visible cells, so the old position is made
                        // relative to the first visible one: position 12 with 8 as first visible
                        // is child 4. A cell scrolled out of view returns null and keeps whatever
                        // colour it had.
                        View previous = fontGrid.getChildAt(PreviewActivity.this.selectedFontPosition - fontGrid.getFirstVisiblePosition());
                        if (previous != null) {
                            previous.setBackgroundColor(PreviewActivity.resolveColor(PreviewActivity.this.getApplicationContext(), R.color.main_color));
                        }
                        // The tapped cell gets the highlight colour, and its position becomes the
                        // one to clear on the next tap.
                        view.setBackgroundColor(PreviewActivity.resolveColor(PreviewActivity.this.getApplicationContext(), R.color.sub_color));
                        PreviewActivity.this.selectedFontPosition = i;
                        // Grid position i maps to font number i + 1, so position 0 is font1 with
                        // selectedFont 1.
                        if (i == 0) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font1.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 1;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 1) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font2.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 2;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 2) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font3.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 3;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 3) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font4.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 4;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 4) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font5.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 5;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 5) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font6.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 6;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 6) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font7.TTF");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 7;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 7) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font8.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 8;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 8) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font9.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 9;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 9) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font10.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 10;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 10) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font11.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 11;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 11) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font12.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 12;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 12) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font13.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 13;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 13) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font14.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 14;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 14) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font15.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 15;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 15) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font16.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 16;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 16) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font17.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 17;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 17) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font18.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 18;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 18) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font19.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 19;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else if (i == 19) {
                            PreviewActivity.this.typeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), "fonts/font20.ttf");
                            PreviewActivity.this.textPreview.setTypeface(PreviewActivity.this.typeface);
                            PreviewActivity.this.selectedFont = 20;
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        } else {
                            // Positions past 19 only reapply the colour.
                            PreviewActivity.this.textPreview.setTextColor(PreviewActivity.this.textColor);
                            PreviewActivity.this.textPreview.invalidate();
                        }
                    }
                });
                ((ImageButton) this.textDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Empty text is refused with a toast, and the dialog stays open.
                        if (PreviewActivity.this.textInput.getText().toString().equals("")) {
                            Toast.makeText(PreviewActivity.this, "Please Enter the text.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // New text starts in the middle of the video.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // The preview view moves from the dialog onto the video
                        ((ViewGroup) PreviewActivity.this.textPreview.getParent()).removeView(PreviewActivity.this.textPreview);
                        PreviewActivity.this.textPreview.setLayoutParams(layoutParams);
                        // The sticker layer now holds the view, so the text appears in the export
                        // snapshot.
                        PreviewActivity.this.stickerContainer.addView(PreviewActivity.this.textPreview);
                        PreviewActivity.this.textDialog.dismiss();
                    }
                });
                this.textDialog.show();
                return;
            case R.id.ibframes:
                // Frames, themes and the filter strip share one spot; showing one of them hides
                // the other two.
                this.frameList.setVisibility(View.VISIBLE);
                this.colorList.setVisibility(View.GONE);
                this.themeList.setVisibility(View.GONE);
                return;
            case R.id.ibthemes:
                this.themeList.setVisibility(View.VISIBLE);
                this.colorList.setVisibility(View.GONE);
                this.frameList.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the preview screen. The frame service starts first, after the stop flag is cleared.
     * Then the views, lists, bottom sheet, song picker and music are wired. prepareAudio near the
     * end starts playback once the music is ready.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        this.app = MyApplication.getInstance();
        MyApplication.stopRequested = false;
        // ImageCreatorService receives the app's selected theme under "selected_theme".
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme());
        startService(intent);
        super.onCreate(bundle);
        setContentView(R.layout.activity_priew_photo);
        this.rootLayout = new RelativeLayout(this);
        cachedObjects = new ArrayList<>();
        // The screen stays on during preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.app = MyApplication.getInstance();
        this.saveDialog = new Dialog(this);
        this.saveDialog.setContentView(R.layout.savevideo);
        this.saveDialog.setCancelable(false);
        this.fileNameInput = (EditText) this.saveDialog.findViewById(R.id.savefile);
        this.saveButton = (Button) this.saveDialog.findViewById(R.id.save);
        this.cancelButton = (Button) this.saveDialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PreviewActivity.this.saveDialog.dismiss();
            }
        });
        this.loaderView = findViewById(R.id.flLoader);
        this.colorList = (RecyclerView) findViewById(R.id.colors);
        // Orientation 0 makes the filter strip scroll horizontally.
        this.colorList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.previewImageView = (ImageView) findViewById(R.id.previewImageView1);
        this.stickerContainer = (RelativeLayout) findViewById(R.id.video_clicker);
        this.frameView = (PreviewImageView) findViewById(R.id.ivFrame);
        this.seekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.currentTimeText = (TextView) findViewById(R.id.tvTime);
        this.editLayout = (LinearLayout) findViewById(R.id.llEdit);
        this.playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        this.playPauseButton.setOnClickListener(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.durationList = (RecyclerView) findViewById(R.id.rvDuration);
        this.frameList = (RecyclerView) findViewById(R.id.rvFrame1);
        setSupportActionBar(this.toolbar);
        getDelegate().getSupportActionBar();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().a();
        this.toolbar.findViewById(R.id.toolbar_title);
        getDelegate().getSupportActionBar().b();
        this.scaleCard = (ScaleCardLayout) findViewById(R.id.scaleCard);
        this.scaleCard.setOnClickListener(this);
        // This listener removes itself on the first layout pass and does nothing else.
        this.scaleCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                PreviewActivity.this.scaleCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.frameDuration = this.app.frameDuration;
        this.inflater = LayoutInflater.from(this);
        this.app = MyApplication.getInstance();
        // The seekbar range comes from the selected images, not from the prepared frames.
        this.imagePaths = MyApplication.selectedImages;
        // Each image transition gets 30 steps, so 5 images give a max of 120 and a single image
        // gives 0.
        this.seekBar.setMax((this.imagePaths.size() - 1) * 30);
        this.bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Dragging the sheet snaps it back to expanded, so only code can close it. Once the sheet
        // is hidden, the edit bar returns and edit mode ends.
        this.bottomSheetBehavior.callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View view, float slideOffset) {
            }

            @Override
            public final void onStateChanged(View view, int state) {
                switch (state) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        if (PreviewActivity.this.bottomSheetBehavior.state == BottomSheetBehavior.STATE_DRAGGING) {
                            PreviewActivity.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            return;
                        }
                        return;
                    case BottomSheetBehavior.STATE_SETTLING:
                        return;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        return;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        return;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (PreviewActivity.this.bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                            PreviewActivity.this.editLayout.setVisibility(View.VISIBLE);
                            PreviewActivity.this.app.isEditMode = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // A single row with orientation 0, so frames and themes scroll horizontally.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, 0, false);
        this.frameAdapter = new FrameAdapter(this);
        this.frameList.setLayoutManager(gridLayoutManager);
        this.frameList.setItemAnimator(new DefaultItemAnimator());
        this.frameList.setAdapter(this.frameAdapter);
        this.durationList.setHasFixedSize(true);
        this.durationList.setLayoutManager(new LinearLayoutManager(this));
        this.durationList.setAdapter(new DurationAdapter((byte) 0));
        this.themeList = (RecyclerView) findViewById(R.id.rv_themes);
        this.themeAdapter = new ThemeAdapter(this);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 1, 0, false);
        this.themeList.setLayoutManager(gridLayoutManager2);
        this.themeList.setItemAnimator(new DefaultItemAnimator());
        this.themeList.setAdapter(this.themeAdapter);
        // Starts the music setup; playback begins when it posts resume.
        prepareAudio();
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ibAddSticker).setOnClickListener(this);
        findViewById(R.id.ibthemes).setOnClickListener(this);
        findViewById(R.id.ibSticker).setOnClickListener(this);
        findViewById(R.id.ibframes).setOnClickListener(this);
        findViewById(R.id.ibStickerText).setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        // The sheet starts hidden, and in this class only ibAddDuration expands it.
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.songPickerDialog = new Dialog(this);
        this.songPickerDialog.setContentView(R.layout.song_picker_dialog);
        // The song picker fills the screen width, wraps its content height and sits at the bottom.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.songPickerDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        this.songPickerDialog.getWindow().setAttributes(layoutParams);
        this.offlineSongButton = (ImageView) this.songPickerDialog.findViewById(R.id.img_offline);
        this.offlineSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PreviewActivity.this.songPickerDialog.dismiss();
                // Offline songs come from SongEditActivity under request 101.
                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, SongEditActivity.class), 101);
            }
        });
        this.onlineSongButton = (ImageView) this.songPickerDialog.findViewById(R.id.img_online);
        this.onlineSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PreviewActivity.this.songPickerDialog.dismiss();
                // Online songs need an active, connected network; otherwise a toast shows and
                // nothing opens.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) PreviewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    Toast.makeText(PreviewActivity.this, PreviewActivity.this.getResources().getString(R.string.internetnotavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, OnlineSongActivity.class), 101);
            }
        });
        // nextInt(2) == 1 shows an interstitial on about half of the launches.
        if (new Random().nextInt(2) == 1) {
            InterstitialAd.show(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menu_done) {
            // The save listener is set each time Done is chosen and replaces the previous one.
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Saving needs a file name and at least one prepared frame. If either is
                    // missing, a toast shows and the dialog stays open.
                    if (PreviewActivity.this.fileNameInput.getText().toString().equals("")) {
                        Toast.makeText(PreviewActivity.this, "Please Enter the text.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (MyApplication.videoImages.isEmpty()) {
                        Toast.makeText(PreviewActivity.this, "Your video is not prepared yet!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Snapshot of the sticker layer, drawn over every exported frame
                    Bitmap overlay = Bitmap.createBitmap(PreviewActivity.this.stickerContainer.getWidth(), PreviewActivity.this.stickerContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    // Drawing the container renders every sticker and text view at its on-screen
                    // place. The container needs a non-zero size, because createBitmap rejects a
                    // zero width or height.
                    PreviewActivity.this.stickerContainer.draw(new Canvas(overlay));
                    new ExportImagesTask(overlay).execute(new Void[0]);
                }
            });
            this.saveDialog.show();
        }
        // Returns the superclass result for every item, handled ones included.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Every progress change sets currentFrame. Only during a user drag does it clamp the bar to
     * the prepared frames, show the frame through advanceFrame and seek the music.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.currentFrame = progress;
        if (this.isTracking) {
            // For example, dragging to 90 when only 60 frames are ready puts the bar back at 60.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            advanceFrame();
            if (this.mediaPlayer != null) {
                try {
                    // The music position in ms is steps / 30 * frameDuration * 1000, wrapped by
                    // the song length. Step 60 at 2.0 s is 4000 ms, which in a 3000 ms song
                    // becomes 1000 ms. The calculation uses currentFrame as advanceFrame left it.
                    this.mediaPlayer.seekTo(((int) (((((float) this.currentFrame) / 30.0f) * this.frameDuration) * 1000.0f)) % this.mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * showOnResume works as a one-shot flag: it is cleared before the ad shows, so each request
     * gives one ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (InterstitialAd.showOnResume == 1) {
            InterstitialAd.showOnResume = 0;
            InterstitialAd.show(this);
        }
    }

    /**
     * Removes the pending tick so the ticker stops reposting, and releases the player so its
     * resources are freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacks(this.playbackTicker);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Marks the start of a drag; from here advanceFrame stops writing the seekbar progress.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.isTracking = true;
    }

    /**
     * Only the music pauses here; the ticker keeps running until it is paused or the activity is
     * destroyed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseMusic();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isTracking = false;
    }

    /**
     * Drives playback by reposting itself on the main handler. Its only state is paused. pause,
     * resume and reset change that state and also update the play button, the music and the
     * panels.
     */
    public final class PlaybackTicker implements Runnable {
        boolean paused = false;

        PlaybackTicker() {
        }

        /**
         * Sets paused so the next run does not repost, pauses the music and fades in the play icon
         * over 500 ms. A tick that is already queued still runs once.
         */
        public final void pause() {
            if (!this.paused) {
                this.paused = true;
            }
            PreviewActivity.this.pauseMusic();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            PreviewActivity.this.playPauseButton.setImageResource(R.drawable.play_small);
            PreviewActivity.this.playPauseButton.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    PreviewActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * The music restarts only when startMusic is true and a player exists that is not already
         * playing. Every call replaces any pending tick with one new tick.
         */
        public final void resume(Boolean startMusic) {
            if (this.paused) {
                this.paused = false;
            }
            if (startMusic.booleanValue()) {
                if (!(PreviewActivity.this.loaderView.getVisibility() == View.VISIBLE || PreviewActivity.this.mediaPlayer == null || PreviewActivity.this.mediaPlayer.isPlaying())) {
                    PreviewActivity.this.mediaPlayer.start();
                }
            }
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.playbackTicker);
            // The delay is frameDuration * 50 ms per seekbar step, so 2.0 s gives 100 ms and 1.5 s
            // gives 75 ms.
            PreviewActivity.this.handler.postDelayed(PreviewActivity.this.playbackTicker, (long) Math.round(PreviewActivity.this.frameDuration * 50.0f));
            // The button fades out over 500 ms and stays faded, with the pause icon set.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            PreviewActivity.this.playPauseButton.setImageResource(R.drawable.pause_small);
            // Resuming also closes editing: the edit bar returns and an open bottom sheet is
            // hidden.
            if (PreviewActivity.this.editLayout.getVisibility() != View.VISIBLE) {
                PreviewActivity.this.editLayout.setVisibility(View.VISIBLE);
                PreviewActivity.this.app.isEditMode = false;
            }
            if (PreviewActivity.this.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                PreviewActivity.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        /**
         * Stops playback and returns to the start. It pauses, rewinds to step 0, stops the player
         * and rebuilds it through loadMusic, which needs app.selectedMusic. Setting progress to 0
         * fires onProgressChanged, which only copies 0 into currentFrame while no drag is active.
         */
        public final void reset() {
            pause();
            PreviewActivity.this.currentFrame = 0;
            if (PreviewActivity.this.mediaPlayer != null) {
                PreviewActivity.this.mediaPlayer.stop();
            }
            PreviewActivity.this.loadMusic();
            PreviewActivity.this.seekBar.setProgress(PreviewActivity.this.currentFrame);
        }

        /**
         * One tick: advance, then queue the next tick unless paused. When advanceFrame reaches the
         * end it calls reset, which sets paused and ends the chain.
         */
        @Override
        public final void run() {
            PreviewActivity.this.advanceFrame();
            if (!this.paused) {
                PreviewActivity.this.handler.postDelayed(this, (long) Math.round(PreviewActivity.this.frameDuration * 50.0f));
            }
        }
    }

    public final class SdkInitThread extends Thread {
        @Override
        public final void run() {
            e_2.a(PreviewActivity.this).b();
        }
    }

    /**
     * Horizontal filter strip with one thumbnail per entry in previewBitmaps; a tap selects that
     * filter for the preview and the export.
     */
    public final class ColorAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater layoutInflater;
        PreviewActivity activity;

        public ColorAdapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.activity = new PreviewActivity();
        }

        /**
         * Reads the static list at call time, so FilterPreviewTask must have filled it first.
         */
        @Override
        public final int getItemCount() {
            return PreviewActivity.previewBitmaps.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            return new ColorViewHolder(this.layoutInflater.inflate(R.layout.itemcolor, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) viewHolder;
            // Non-recyclable holders keep each GPUImageView bound to its own thumbnail.
            colorViewHolder.setIsRecyclable(false);
            // The plain preview is set first and then replaced at once by the filtered thumbnail
            // at this position.
            colorViewHolder.thumbnail.setImage(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview));
            colorViewHolder.thumbnail.setImage(PreviewActivity.previewBitmaps.get(position));
            colorViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position indexes values() directly, matching FilterPreviewTask's order.
                    // The new filter takes effect on the next tick and in the export, because both
                    // read these statics each time.
                    PreviewActivity.filterType = FilterFactory.FilterType.values()[position];
                    PreviewActivity.gpuFilterEnabled = Boolean.valueOf(true);
                }
            });
        }

        final class ColorViewHolder extends RecyclerView.ViewHolder {
            GPUImageView thumbnail;

            public ColorViewHolder(View view) {
                super(view);
                this.thumbnail = (GPUImageView) view.findViewById(R.id.ivThumb1);
            }
        }
    }
}
