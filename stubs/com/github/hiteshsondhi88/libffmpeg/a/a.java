// Stand-in for libffmpeg's "command already running" exception under its shrunk name; the stand-in runner
// queues commands and never throws it.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
}
