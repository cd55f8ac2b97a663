/*
 * A named playlist with an id and an ordered list of song ids, holding each song id at most once.
 */
package com.pelnotra.offlinefreemusic.music.downloader.data;

import java.util.ArrayList;

public class Playlist {

    private long id;
    private String name;

    private ArrayList<Long> songIds = new ArrayList<>();

    public Playlist(long id, String name){
        this.id = id;
        this.name = name;
    }

    public long getId(){
        return id;
    }

    public void addSongId(long id){
        // A repeated id is ignored; the check scans the whole list on each add.
        if(!songIds.contains(id)){
            songIds.add(id);
        }
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public ArrayList<Long> getSongIds(){
        // Returns a fresh copy, so changing the result never alters this playlist's own ids.
        ArrayList<Long> clone = new ArrayList<>();
        for(Long id : songIds){
            clone.add(id);
        }
        return clone;
    }

}
