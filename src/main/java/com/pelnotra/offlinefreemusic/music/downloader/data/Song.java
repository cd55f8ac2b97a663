/*
 * Holds metadata for one audio track. The id, file path and date added are set in the constructor,
 * and the other fields through setters. Text fields default to "", while year, disc number and
 * duration start at -1 until set. Serializable, so a Song can be written with Java serialization.
 */
package com.pelnotra.offlinefreemusic.music.downloader.data;

import java.io.Serializable;

public class Song implements Serializable {

    private long id;
    private long dateAdded;
    private String dataPath;

    private String album = "";
    private String artist = "";
    private String genre = "";
    private int year = -1;
    private String title = "";
    /**
     * Defaults to 0, unlike year and disc number, which start at -1.
     */
    private int trackNumber;
    private int discNumber = -1;
    private long durationMs = -1;

    public Song(long id, String path, long dateAdded){
        this.id = id;
        dataPath = path;
        this.dateAdded = dateAdded;
    }

    public long getId(){
        return id;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDurationMs(long durationMs) { this.durationMs = durationMs; }

    public void setAlbum(String album) { this.album = album; }

    public String getDataPath() {
        return dataPath;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDiscNumber(int discNumber) {
        this.discNumber = discNumber;
    }

    public void setGenre(String genre) {this.genre = genre;}

    public int getTrackNumber(){
        return trackNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() { return genre; }

    public String getTitle() { return title; }

    public long getDurationMs() { return durationMs; }

    /**
     * Integer division truncates: 125999 ms gives 125 s. The unset value -1 gives 0, since Java
     * division truncates toward zero.
     */
    public long getDurationSeconds() { return getDurationMs()/1000; }

    /**
     * Gives whole minutes in total, not the minutes part of a clock display: 125 s gives 2.
     */
    public long getDurationMinutes() {
        return getDurationSeconds()/60;
    }



}
