// Stand-in for libffmpeg's "command already running" exception under its shrunk name: the runner throws it
// when asked to start a command while another one runs.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
}
