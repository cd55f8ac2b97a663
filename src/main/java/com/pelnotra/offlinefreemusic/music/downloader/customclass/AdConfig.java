/*
 * Decides whether ads may be requested, from the current network state.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdConfig {

    private Context context;

    public AdConfig(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        // Null when there is no active network, which counts as offline; the call needs the
        // network-state permission.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Ads are shown only when online, since none can load otherwise.
     */
    public boolean isAdEnabled() {
        return isOnline();
    }
}
