// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads;

/** Receives the show lifecycle of a full-screen ad; every method defaults to doing nothing. */
public abstract class FullScreenContentCallback {
    /**
     * The real callback also has onAdImpression and onAdClicked; this stub has neither.
     */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
