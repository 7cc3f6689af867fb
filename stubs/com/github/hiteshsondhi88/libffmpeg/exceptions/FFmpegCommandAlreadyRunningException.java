// Stand-in for libffmpeg's "command already running" exception: the runner throws it when asked to start a
// command while another one runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
