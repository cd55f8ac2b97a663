package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.os.Bundle;
import android.support.v7.app.e;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.EqualizerFragment;

/**
 * Hosts EqualizerFragment in R.id.eqContainer, so the layout activity_equilizer has to provide
 * that container.
 */
public class SongEquilizerActivity extends e {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);
        addEqualizerFragment();
    }

    private void addEqualizerFragment() {
        EqualizerFragment equalizerFragment = new EqualizerFragment();
        f().a().a(R.id.eqContainer, equalizerFragment).c();
    }

}
