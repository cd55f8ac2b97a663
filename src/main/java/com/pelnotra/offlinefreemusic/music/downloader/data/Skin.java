package com.pelnotra.offlinefreemusic.music.downloader.data;

/**
 * One background choice of the skin list; backgroundResource is a drawable resource id.
 */
public class Skin {
    private String name;
    private int backgroundResource;
    private boolean selected;

    public Skin(String name, int backgroundResource, boolean selected) {
        this.name = name;
        this.backgroundResource = backgroundResource;
        this.selected = selected;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }
}
