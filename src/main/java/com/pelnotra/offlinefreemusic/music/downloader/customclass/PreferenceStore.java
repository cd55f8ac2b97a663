/*
 * Reads strings and booleans from the app's default shared preferences. Until init binds the store
 * to a Context, every read returns the caller's default.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private SharedPreferences prefs = null;

    public String getString(String key, String defaultValue){
        // Before init, reads return defaultValue instead of failing.
        if(prefs == null)return defaultValue;
        return prefs.getString(key, defaultValue);
    }

    public void init(Context appContext){
       // Calling init again rebinds the store to the default preferences of the new context.
       prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        if(prefs == null)return defaultValue;
        return prefs.getBoolean(key, defaultValue);
    }
}
