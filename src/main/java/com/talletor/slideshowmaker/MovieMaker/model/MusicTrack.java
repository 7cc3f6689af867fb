package com.talletor.slideshowmaker.MovieMaker.model;

/**
 * A song for the slideshow: its file, its length in ms and its name.
 */
public class MusicTrack {
    public String path;
    public int duration;
    public String name;
}
