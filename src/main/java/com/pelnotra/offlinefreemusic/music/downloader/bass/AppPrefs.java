/*
 * Wraps two SharedPreferences stores from MyApp: the default store holds theme flags, the spinner
 * position and a position pair, and a separate equalizer store holds the switch and band levels.
 * The class is a lazily created singleton, and every write uses commit(), which blocks until the
 * value is stored.
 */
package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;

import com.pelnotra.offlinefreemusic.music.downloader.customclass.MyApp;

public class AppPrefs {

    private static AppPrefs instance = null;
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Unlike getInstance, this never creates the instance, so it returns null until getInstance
     * has run once; EqualizerManager relies on it.
     */
    public static AppPrefs peekInstance() {
        return instance;
    }

    /**
     * The same value goes under both keys, so the x and y entries always match.
     */
    public void savePosition(int position) {
        SharedPreferences.Editor editor = MyApp.getDefaultPreferences().edit();
        editor.putInt("position_x", position);
        editor.putInt("position_y", position);
        editor.commit();


    }
    /**
     * putBoolean takes a primitive, so a null argument would throw a NullPointerException when it
     * is unboxed.
     */
    public void setEqualizerSwitch(Boolean enabled) {
        SharedPreferences.Editor editor = getEqualizerPreferences().edit();
        editor.putBoolean("eqswitch", enabled); //set save value
        editor.commit();
    }

    public void saveSpinnerPosition(int position) {
        SharedPreferences.Editor editor = MyApp.getDefaultPreferences().edit();
        editor.putInt("spinner_position", position);
        editor.commit();
    }


    public SharedPreferences getPreferences() {
        return MyApp.getDefaultPreferences();
    }
    public boolean isDarkTheme(){
        return  getPreferences().getBoolean("dark_theme", false);
    }
    public boolean isBlackTheme(){
        return  getPreferences().getBoolean("black_theme", false);
    }
    /**
     * Holds the "eqswitch" and "levelN" keys, separate from getPreferences().
     */
    public SharedPreferences getEqualizerPreferences() {
        return MyApp.getEqualizerPreferences();
    }
    public boolean isEqualizerOn() {
        return getEqualizerPreferences().getBoolean("eqswitch", false);
    }
    /**
     * Returns 0 when the key is unset, so a fresh install selects the first preset.
     */
    public int getSpinnerPosition() {
        return MyApp.getDefaultPreferences().getInt("spinner_position", 0);
    }
}
