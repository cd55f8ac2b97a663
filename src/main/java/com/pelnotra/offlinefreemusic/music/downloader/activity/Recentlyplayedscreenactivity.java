/*
 * Reuses RecentSongListActivity's screen with another title and the stored played list turned
 * newest first. A local broadcast with action "RECENTLY_ADDED_SONG_VALUE" reloads it while the
 * screen exists.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The recently played songs, through RecentSongListActivity's screen. The list is shown again
 * each time MusicPlayActivity starts a song.
 */
public class Recentlyplayedscreenactivity extends RecentSongListActivity
{
    private BroadcastReceiver recentlyPlayedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // LocalBroadcastManager delivers on the main thread, so the views can be updated here.
            loadSongs();
        }
    };

    @Override
    protected String getScreenTitle()
    {
        return "Recently Played";
    }

    @Override
    protected ArrayList<Song> readSongs()
    {
        // MusicPlayActivity adds each song at the end; shown newest first
        ArrayList<Song> songs = readSongList("sRecentlyPlayedSongList");
        // Reverses the fresh list that readSongList built, leaving the stored JSON as it was:
        // stored A, B, C show as C, B, A.
        Collections.reverse(songs);
        return songs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sent by MyApp.sendRecentlyAddedBroadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(recentlyPlayedReceiver, new IntentFilter("RECENTLY_ADDED_SONG_VALUE"));
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before teardown, so a late broadcast can't reload a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recentlyPlayedReceiver);
        super.onDestroy();
    }
}
