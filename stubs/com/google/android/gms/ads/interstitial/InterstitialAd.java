// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** A full-screen ad that can be shown once. */
public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    /** Posts onAdLoaded when the unit id is non-empty, else onAdFailedToLoad with ERROR_CODE_INVALID_REQUEST. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, InterstitialAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /** Posts, in order: showed, paid (0 micros USD), dismissed. */
    public void show(Activity activity) {
        showWith(() -> { });
    }
}
