package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Sends message 121 to the handler once the banner has loaded, so the screen can show its frame.
 */
public class BannerAdListener extends AdListener {

    private Handler handler;

    public BannerAdListener(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdLoaded() {
        handler.sendEmptyMessage(121);
    }
}
