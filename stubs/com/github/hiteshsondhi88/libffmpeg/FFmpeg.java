// Stand-in for the libffmpeg runner: runs Debian's ffmpeg with the given arguments, one
// command at a time, off the caller's thread, and tells the handler what happens.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg {
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    /** The runner; the context is not touched. */
    public static FFmpeg getInstance(Context context) {
        return new FFmpeg();
    }

    /** Starts ffmpeg with the arguments (the program name is not in them); refuses while a command runs. */
    public void execute(String[] arguments, FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (!RUNNING.compareAndSet(false, true)) {
            throw new FFmpegCommandAlreadyRunningException();
        }
        Thread thread = new Thread(() -> run(arguments, handler), "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(String[] arguments, FFmpegExecuteResponseHandler handler) {
        handler.onStart();
        String[] command = new String[arguments.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        int exitCode = -1;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // no input: ffmpeg's question whether to overwrite a file is answered with no
            process.getOutputStream().close();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = output.readLine(); line != null; line = output.readLine()) {
                handler.onProgress(line);
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        RUNNING.set(false);
        if (exitCode == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }
}
