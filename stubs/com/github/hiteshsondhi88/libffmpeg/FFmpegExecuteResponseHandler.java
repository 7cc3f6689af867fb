// Stand-in for libffmpeg's response handler.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    /** ffmpeg exited with 0. */
    void onSuccess();

    /** A line that ffmpeg wrote. */
    void onProgress(String line);

    /** ffmpeg failed. */
    void onFailure();

    void onStart();

    /** ffmpeg finished, after onSuccess() or onFailure(). */
    void onFinish();
}
