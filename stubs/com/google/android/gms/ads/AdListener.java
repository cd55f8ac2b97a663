// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no callback ever fires.
package com.google.android.gms.ads;

public abstract class AdListener {

    // The ad was closed.
    public void c() {
    }

    public void onAdLoaded() {
    }
}
