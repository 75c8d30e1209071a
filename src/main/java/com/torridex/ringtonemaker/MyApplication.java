package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

/**
 * The application: holds the full-page ad between its request and its showing.
 */
public class MyApplication extends Application {

	private static MyApplication sInstance;

	private InterstitialAd mPageAd = null;

	private boolean mIsPageAdLoading = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until Application.onCreate has run.
		sInstance = this;
	}

	public static MyApplication getInstance() {
		return sInstance;
	}

	/**
	 * Loads a page ad unless one is loaded or loading already.
	 */
	public void requestAdmobPageAd() {
		// At most one request at a time, and none while an ad waits to be shown.
		if (mPageAd != null || mIsPageAdLoading) {
			return;
		}
		mIsPageAdLoading = true;
		InterstitialAd.load(this, CommonDefine.AD_ID_ADMOB_PAGE, new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						mIsPageAdLoading = false;
						mPageAd = ad;
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Clearing the flag lets the next call ask again.
						mIsPageAdLoading = false;
						mPageAd = null;
					}
				});
	}

	/**
	 * Shows the loaded page ad once, then asks for the next one.
	 */
	public void showPageAd(Activity activity) {
		if (mPageAd != null) {
			mPageAd.show(activity);
			// An interstitial is shown only once, so it is dropped right after show.
			mPageAd = null;
		}
		// Asks for the next ad even when none was ready to show.
		requestAdmobPageAd();
	}
}
