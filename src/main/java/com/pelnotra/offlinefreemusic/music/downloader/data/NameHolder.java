/*
 * Wraps one name string, set in the constructor and read back through getName.
 */
package com.pelnotra.offlinefreemusic.music.downloader.data;

public class NameHolder {
    String name;
    public NameHolder (String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }
}
