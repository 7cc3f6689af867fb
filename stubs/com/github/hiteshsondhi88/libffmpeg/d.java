// Stand-in for the libffmpeg runner under its shrunk name: runs Debian's ffmpeg with the given arguments, one
// command at a time in the order given, off the caller's thread, and tells the handler what happens.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    /** The runner; the context is not touched. */
    public static d a(Context context) {
        return new d();
    }

    /** Queues ffmpeg with the arguments (the program name is not in them). */
    public void a(String[] arguments, f handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        QUEUE.execute(() -> run(arguments, handler));
    }

    private static void run(String[] arguments, f handler) {
        handler.c();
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
                handler.a(line);
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if (exitCode == 0) {
            handler.a();
        } else {
            handler.b();
        }
        handler.d();
    }
}
