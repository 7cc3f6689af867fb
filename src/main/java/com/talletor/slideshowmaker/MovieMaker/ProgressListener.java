package com.talletor.slideshowmaker.MovieMaker;

/**
 * Told of a running job's progress in percent, and of the path of the file it made.
 */
public interface ProgressListener {
    void onProgress(float percent);

    void onComplete(String path);
}
