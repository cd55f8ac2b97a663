// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only named as the
// network that request extras are meant for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
