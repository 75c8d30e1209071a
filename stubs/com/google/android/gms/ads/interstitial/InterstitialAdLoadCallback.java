// Stand-in for Google Mobile Ads' load callback (no ad service here).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    /**
     * Takes an int where the real callback takes a LoadAdError.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
