/*
 * Shows one centred text line and registers itself as the app's progress listener, so the running
 * job's reports replace that text.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the percent of the running job, then where it saved its file.
 */
public class ProgressActivity extends Activity implements ProgressListener {
    TextView status;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.status = new TextView(this);
        this.status.setGravity(Gravity.CENTER);
        this.status.setTextSize(20);
        this.status.setText("Creating the video: 0 %");
        setContentView(this.status);
        MyApplication.getInstance().progressListener = this;
    }

    @Override
    public void onProgress(float percent) {
        // The cast drops the fraction, so 99.7 shows as 99; "%%" prints a literal percent sign.
        this.status.setText(String.format("Creating the video: %d %%", (int) percent));
    }

    @Override
    public void onComplete(String path) {
        // CreateVideoService calls this right after onProgress(100), so the path replaces the 100
        // % line.
        this.status.setText("Video saved at " + path);
    }
}
