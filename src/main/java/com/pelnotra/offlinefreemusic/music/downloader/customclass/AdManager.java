/*
 * Lazily creates one shared AdManager that holds a single interstitial ad. loadInterstitial builds
 * a new ad for the given context, requests it, and sets a listener whose c callback requests
 * another ad. getInterstitialAd returns null until loadInterstitial has run.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelnotra.offlinefreemusic.music.downloader.R;

public class AdManager {

    private static AdManager instance;
    public InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }


    /**
     * Each call replaces the previously held ad object with a new one.
     */
    public void loadInterstitial(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.google_intersial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void c() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
    }


    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }


}
