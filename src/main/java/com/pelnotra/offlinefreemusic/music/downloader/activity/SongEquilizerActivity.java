/*
 * Hosts an EqualizerFragment: onCreate sets the layout and adds the fragment into its eqContainer
 * view.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.EqualizerFragment;

public class SongEquilizerActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);
        addEqualizerFragment();
    }

    /**
     * commit is asynchronous, so the fragment attaches after onCreate has returned.
     */
    private void addEqualizerFragment() {
        EqualizerFragment equalizerFragment = new EqualizerFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.eqContainer, equalizerFragment).commit();
    }

}
