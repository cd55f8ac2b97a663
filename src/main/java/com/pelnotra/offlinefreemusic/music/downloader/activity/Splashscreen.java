/*
 * Gets storage, audio and settings permissions, scans the device's songs in the background, stores
 * them in shared preferences and then opens HomeActivity. onCreate starts loading the shared
 * interstitial, then either requests permissions or starts the scan at once. A grant reaches the
 * same scan through onRequestPermissionsResult. SongScanTask saves the list as JSON under
 * sSongsItem and a reordered copy under sRecentlyAddedSongList. HomeActivity opens two seconds
 * after the task ends, whether the scan worked or not.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Splashscreen extends AppCompatActivity {
    private Context context = Splashscreen.this;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private PlaylistHelper songLoader;
    /**
     * All six are requested together under request code 0, but only the first decides the outcome
     * in onRequestPermissionsResult.
     */
    private String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.CHANGE_CONFIGURATION", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WRITE_SETTINGS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Loads the interstitial held by AdManager, which ThemeListActivity shows later if it is
        // ready.
        AdManager.getInstance().loadInterstitial(this);
        songLoader = new PlaylistHelper();
        if (!AppUtils.hasPermissions(context, permissions)) {
            android.support.v4.app.ActivityCompat.requestPermissions(Splashscreen.this, permissions, 0);
        } else {
            startScan(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Results come in request order, so grantResults[0] is READ_EXTERNAL_STORAGE, and
                // the other five do not change the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A default skin is saved only on this path, and only if none exists yet. It
                    // is a drawable id as text, which SongDetailActivity parses back to an int.
                    if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG") == null) {
                        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                        SharedPrefUtils.putString("sSkinChooseBG", String.valueOf(R.drawable.iv_1_bg));
                    }

                    startScan(false);
                } else {
                    // A refusal asks again for as long as any permission is missing, so the app
                    // does not get past the splash screen without them. Once the user has chosen
                    // not to be asked again, a request would be refused at once, over and over, so
                    // none is made.
                    if (!AppUtils.hasPermissions(context, this.permissions)
                            && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Splashscreen.this, this.permissions[0])) {
                        android.support.v4.app.ActivityCompat.requestPermissions(Splashscreen.this, this.permissions, 0);
                    }
                }
                break;
        }
    }

    class SongScanTask extends AsyncTask<String, Integer, String> {
        public SongScanTask() {

        }

        @Override
        protected String doInBackground(String... params) {
            return scanSongs(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onScanFinished(result);
        }

        protected String scanSongs(String[] params) {
            try {
                ArrayList<Song> scannedSongList = songLoader.loadSongList(Splashscreen.this, "external");
                SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                SharedPrefUtils.putString("sSongsItem", new Gson().toJson(scannedSongList));
                // sortSongsNewestFirst sorts the list in place, so sSongsItem must be serialized
                // first to keep the scan order.
                SharedPrefUtils.putString("sRecentlyAddedSongList", new Gson().toJson(sortSongsNewestFirst(scannedSongList)));

                return "Finished scanning songs..!";
            } catch (Exception e) {
                e.printStackTrace();
                return "Error while scanning songs..!";
            }
        }

        protected void onScanFinished(String result) {
            super.onPostExecute(result);
            openHomeAfterDelay();
        }
    }

    /**
     * forceRescan skips the isScanning check. Every call here passes false, so a scan already
     * running is not started again.
     */
    void startScan(boolean forceRescan) {
        if (forceRescan || (!songLoader.isScanning())) {
            new SongScanTask().execute();
        }
    }

    /**
     * Sorts by ascending track number, then reverses, giving descending order; the given list is
     * changed and returned. For example 3, 1, 2 becomes 1, 2, 3 and then 3, 2, 1.
     */
    public static ArrayList<Song> sortSongsNewestFirst(ArrayList<Song> songs) {
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song s1, Song s2) {
                return s1.getTrackNumber() - s2.getTrackNumber();
            }
        });
        Collections.reverse(songs);
        return songs;
    }

    private void openHomeAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish removes the splash, so Back from HomeActivity does not return here.
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }
        }, 2000);
    }
}
