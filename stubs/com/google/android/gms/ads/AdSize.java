// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
package com.google.android.gms.ads;

public class AdSize {
    // The banner size the screens ask for.
    public static final AdSize g = new AdSize();
}
