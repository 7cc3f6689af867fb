/*
 * Static helpers for a java.lang.Process: whether it has ended, and ending it. isFinished needs a
 * non-null process.
 */
package com.talletor.slideshowmaker.MovieMaker.utils;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static boolean isFinished(Process process) {
        return !process.isAlive();
    }

    /** Ends the process; null is allowed. */
    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
