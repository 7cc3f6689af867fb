/*
 * Holds one folder and deletes it, with its contents, through ReverseVideoSer.deleteRecursive,
 * returning that call's boolean.
 */
package com.talletor.slideshowmaker.MovieMaker.util;

import com.talletor.slideshowmaker.MovieMaker.Services.ReverseVideoSer;

import java.io.File;

/**
 * Deletes a folder with everything in it.
 */
public class DirectoryCleaner {
    private final File directory;

    public DirectoryCleaner(File directory) {
        this.directory = directory;
    }

    public boolean delete() {
        return ReverseVideoSer.deleteRecursive(directory);
    }
}
