// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner view (empty offline), built on the Context last given to the SDK. It reports only load
 * outcomes; it earns nothing, so the revenue listener is kept but never called.
 */
public class MaxAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    /**
     * The configuration is ignored here; unlike the real SDK, it sets neither the size nor the
     * adaptive type.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(sdkContext());
        this.ad = new MaxAd(adUnitId);
    }

    private static Context sdkContext() {
        Context context = AppLovinSdk.getLastContext();
        if (context == null) {
            throw new IllegalStateException("MaxAdView needs a Context given to the AppLovin SDK first");
        }
        return context;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Posts onAdLoaded when the unit id is non-empty, else onAdLoadFailed; nothing after destroy. */
    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            String adUnitId = ad.getAdUnitId();
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "The ad unit id is empty"));
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }

    /** Stops every further event, including loads already posted. */
    public void destroy() {
        destroyed = true;
    }
}
