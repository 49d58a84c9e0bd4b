// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/** What rewarded and interstitial ads share: load by unit id, ready until shown once. */
abstract class FullscreenAd {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final MaxAd ad;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.ad = new MaxAd(adUnitId);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Posts onAdLoaded (the ad becomes ready) when the unit id is non-empty, else onAdLoadFailed. */
    public void loadAd() {
        mainHandler.post(() -> {
            String adUnitId = ad.getAdUnitId();
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1, "The ad unit id is empty"));
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * When ready, posts in order: onAdDisplayed, the revenue listener, the reward (rewarded only)
     * and onAdHidden; the ad is no longer ready. Otherwise posts onAdDisplayFailed.
     */
    public void showAd(Activity activity) {
        if (!ready) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(-2, "The ad is not ready"));
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
        mainHandler.post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        mainHandler.post(this::reward);
        // All events are posted at once; a real ad fires onAdHidden only when the user closes it.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    /** Runs between the revenue and hidden events of a show; rewarded ads report the reward. */
    void reward() {
    }
}
