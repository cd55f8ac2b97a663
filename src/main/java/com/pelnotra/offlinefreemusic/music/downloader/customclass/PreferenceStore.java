package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    /**
     * Stays null until init, so every getter returns its default before then.
     */
    private SharedPreferences prefs = null;

    public String getString(String key, String dafaultVal){
        if(prefs == null)return dafaultVal;
        return prefs.getString(key, dafaultVal);
    }

    /**
     * Reads the app's default shared preferences file.
     */
    public void init(Context appContext){
       prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key, boolean value){
        if(prefs == null)return value;
        return prefs.getBoolean(key, value);
    }
}
