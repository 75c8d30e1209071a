// Stand-in for Google Mobile Ads' full-screen ad (no ad service here): loading never succeeds,
// and the callback is told so.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Answers before load returns; the real load answers later.
        callback.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public abstract void show(Activity activity);
}
