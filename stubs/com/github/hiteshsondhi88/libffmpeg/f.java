// Stand-in for libffmpeg's response handler under its shrunk name.
package com.github.hiteshsondhi88.libffmpeg;

public interface f {
    /** ffmpeg exited with 0. */
    void a();

    /** A line that ffmpeg wrote. */
    void a(String line);

    /** ffmpeg failed. */
    void b();

    /** ffmpeg starts. */
    void c();

    /** ffmpeg finished, after a() or b(). */
    void d();
}
