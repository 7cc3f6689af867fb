// Stand-in for libffmpeg's response handler with empty bodies.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {
    public void onSuccess() {
    }

    public void onProgress(String line) {
    }

    public void onFailure() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
