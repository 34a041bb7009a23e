package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads interstitial (play-services-ads is not served here, and no ad server can be
 * reached): it shows no ad, it only counts how many times one was shown.
 */
public class InterstitialAd {
    private int shown;

    /**
     * Only counts; the library's show displays the ad.
     */
    public void show() {
        shown++;
    }

    public int getShownCount() {
        return shown;
    }
}
