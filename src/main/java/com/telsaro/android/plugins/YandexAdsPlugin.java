/*
 * Exposes a rewarded-ad flow to page JavaScript. init stores the unit id and initializes the ads
 * SDK on the main thread, cache builds a fresh RewardedAd and starts loading it, and show displays
 * it only once loaded. SDK callbacks go through one shared listener that posts calls on
 * telsaro.rewardedAdsManager.plugin, so the page learns of load, failure, opening, closing and
 * reward asynchronously. The unit id and current ad are shared fields, so init must run before
 * cache, and a load must finish before show has any effect. onDestroy releases the current ad.
 */
package com.telsaro.android.plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Yandex rewarded ad to the page's JavaScript; every SDK event worth reporting becomes
 * a call on telsaro.rewardedAdsManager.plugin, always tagged "rewarded".
 */
public class YandexAdsPlugin extends AndroidWebViewPlugin {
    private static final String TAG = YandexAdsPlugin.class.getSimpleName();
    private static final String REWARDED = "rewarded";

    private RewardedAd rewardedAd = null;
    private String adUnitId = "";

    /**
     * One listener instance serves every ad that cache creates; it only forwards events to
     * JavaScript and never changes rewardedAd itself.
     */
    private RewardedAdEventListener rewardedAdEventListener = new RewardedAdEventListener() {

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded");
            postJavascript("telsaro.rewardedAdsManager.plugin.onAdLoaded('"+REWARDED+"')");
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            String errorDescription = adRequestError.getCode() + " - " + adRequestError.getDescription();
            Log.d(TAG, errorDescription);

            // The error text is passed through encode before it is spliced into the quoted
            // argument; for example, code 2 with "only rewarded video available" gives the raw
            // text "2 - only rewarded video available".
            postJavascript("telsaro.rewardedAdsManager.plugin.onAdFailedToLoad('"+REWARDED+"', '"+encode(errorDescription)+"')");
        }

        @Override
        public void onRewarded(Reward reward) {
            Log.d(TAG, "Rewarded onRewarded - " + reward.getAmount() + " " + reward.getType());

            // The reward amount and type are only logged; the page receives onReward with no
            // arguments.
            postJavascript("telsaro.rewardedAdsManager.plugin.onReward()");
        }

        @Override
        public void onAdDismissed() {
            Log.d(TAG, "The ad was dismissed.");
            postJavascript("telsaro.rewardedAdsManager.plugin.onAdClosed('"+REWARDED+"')");
        }

        @Override
        public void onAdShown() {
            Log.d(TAG, "The ad was shown.");
            postJavascript("telsaro.rewardedAdsManager.plugin.onAdOpened('"+REWARDED+"')");
        }

        // Impression, click and application-switch events are only logged, and the page is not
        // notified of them.
        @Override
        public void onImpression(ImpressionData impressionData) {
            String data = (impressionData == null ? "" : impressionData.getRawData());
            Log.d(TAG, "The ad impression was tracked. " + data);
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "The ad was clicked.");
        }

        @Override
        public void onReturnedToApplication() {
            Log.d(TAG, "The ad was clicked.");
        }

        @Override
        public void onLeftApplication() {
            Log.d(TAG, "The ad left application after click.");
        }
    };

    public YandexAdsPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * Called from JavaScript on a WebView binder thread, not the UI thread. The rewarded unit id
     * comes under "rewarded"; the call is answered once the SDK is initialized.
     */
    public void init(JsCallContext context, JSONObject options) throws JSONException {
        // getString throws JSONException when "rewarded" is absent, so in that case no id is
        // stored and the SDK is not initialized.
        String adUnitId = options.getString("rewarded");
        Log.d(TAG, "init " + adUnitId);
        // The id is stored before initialization finishes, so a cache call that arrives early
        // already uses it.
        this.adUnitId = adUnitId;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener captures context, so the JS callback for this call fires only after
                // initialization completes, right after onInit is posted.
                MobileAds.initialize(activity, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        Log.d(TAG, "SDK initialized");
                        postJavascript("telsaro.rewardedAdsManager.plugin.onInit()");
                        callJSCallback(context);
                    }
                });
            }
        });
    }

    /**
     * Both cache entry points route into cache, and the interstitial variant always ends in a
     * reported load failure.
     */
    public void cacheRewarded(JsCallContext context) {
        cache(REWARDED);
    }

    public void cacheInterstitial(JsCallContext context) {
        cache("interstitial");
    }

    @JavascriptInterface
    public void cache(String name) {
        Log.d(TAG, "cache " + name);

        // Any name other than "rewarded" is reported through the listener as a failed load with
        // code 2, synchronously on the calling thread, without touching the SDK.
        if (!REWARDED.equals(name)) {
            rewardedAdEventListener.onAdFailedToLoad(new AdRequestError(2, "only rewarded video available"));
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final AdRequest adRequest = new AdRequest.Builder().build();
                // Each cache call replaces rewardedAd with a new instance, and the previous
                // instance is not destroyed here.
                rewardedAd = new RewardedAd(activity);
                rewardedAd.setAdUnitId(adUnitId);
                rewardedAd.setRewardedAdEventListener(rewardedAdEventListener);
                rewardedAd.loadAd(adRequest);
            }
        });
    }

    public void show(JsCallContext context, JSONObject params) throws JSONException {
        String name = params.getString("name");
        Log.d(TAG, "show " + name);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // All three conditions must hold: an ad object exists, the name is "rewarded", and
                // loading has finished. Otherwise the request is only logged and JavaScript gets
                // no event.
                if (rewardedAd != null && REWARDED.equals(name) && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else {
                    Log.d(TAG, "failed to show " + name);
                }
            }
        });
    }

    /**
     * The null check makes a second call harmless, because the first call already cleared the
     * field.
     */
    public void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }
}
