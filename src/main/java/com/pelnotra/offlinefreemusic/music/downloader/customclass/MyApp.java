/*
 * Application subclass that sets up process-wide state in onCreate. It starts Crashlytics, opens
 * the default, "MetaData" and "Equalizers" preference files into static fields, and sets the
 * stored AppPrefs position to 100 and the equalizer switch off on each process start. The static
 * getters return null before onCreate has run. The two send methods post local broadcasts that
 * only receivers registered with LocalBroadcastManager for those action strings receive.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.pelnotra.offlinefreemusic.music.downloader.bass.AppPrefs;

import io.fabric.sdk.android.Fabric;

public class MyApp extends Application {

    private static SharedPreferences defaultPreferences;
    private static SharedPreferences metaDataPreferences;
    private static SharedPreferences equalizerPreferences;
    private MyApp appInstance;
    private Context appContext;

    public static SharedPreferences getDefaultPreferences() {
        return defaultPreferences;
    }

    public static SharedPreferences getEqualizerPreferences() {
        return equalizerPreferences;
    }


    private void initialize() {
    }

    public void sendRecentlyAddedBroadcast() {
        // The extra is an empty string, so receivers can react only to the action.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("RECENTLY_ADDED_SONG_VALUE").putExtra("notifyRecentlyPlayedSongAdded", ""));
    }

    public void sendSearchBroadcast(String search) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("SEARCH_STRING").putExtra("searchTransferData", search));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Started before the remaining setup, so crashes later in onCreate can be reported.
        Fabric.with(this, new Crashlytics());

        this.appContext = getApplicationContext();
        appInstance = this;
        initialize();

        // AppPrefs.getInstance runs here, before the peekInstance calls below.
        AppPrefs.getInstance();
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        metaDataPreferences = appContext.getSharedPreferences("MetaData", Context.MODE_PRIVATE);
        equalizerPreferences = appContext.getSharedPreferences("Equalizers", Context.MODE_PRIVATE);

        // These calls run on every process start, setting the position to 100 and the equalizer
        // switch off.
        AppPrefs.peekInstance().savePosition(100);
        AppPrefs.peekInstance().setEqualizerSwitch(false);
    }
}
