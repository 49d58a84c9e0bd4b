/*
 * Connects the AppLovin MAX SDK to the page's JavaScript for a single rewarded placement.
 * askPermission turns on the terms and privacy flow and initializes the SDK, init creates the
 * rewarded ad for a unit id and attaches both listeners, cache starts a load, and show displays
 * the ad on the main thread. SDK callbacks come back as named native events; most carry the
 * placement name, and paid revenue carries a "cost" value. rewardedAd is the shared state: only
 * init sets it, and cache and show check it and answer with failure events when it is missing or
 * not ready.
 */
package com.telsaro.android.plugins;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.BaseApplication;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinPlugin extends AndroidWebViewPlugin {

    private static final String TAG = AppLovinPlugin.class.getSimpleName();

    /**
     * The only placement name that cache and show accept, and the "name" value in every listener
     * event payload.
     */
    private static final String REWARDED = "rewarded";

    /**
     * Set only by init, which replaces any earlier instance; show reads it inside a main-thread
     * task rather than on the calling thread.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Empty until init runs; rewardedAd stays null until then, and cache before init is answered
     * with a load failure.
     */
    private String rewardedAdUnitId = "";

    public AppLovinPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * Loaded, displayed, hidden, load-failed and display-failed become events with name
     * "rewarded"; the reward is sent with no payload; clicks and video start and completion are
     * only logged.
     */
    private MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            Log.d(TAG, "onAdLoaded - " + maxAd.toString());
            onNativeEvent("AppLovinPlugin.onAdLoaded", Utils.jsonOf("name", REWARDED));
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            Log.d(TAG, "onAdDisplayed - " + maxAd.toString());
            onNativeEvent("AppLovinPlugin.onAdDisplayed", Utils.jsonOf("name", REWARDED));
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            Log.d(TAG, "onAdHidden - " + maxAd.toString());
            onNativeEvent("AppLovinPlugin.onAdHidden", Utils.jsonOf("name", REWARDED));
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Log.d(TAG, "onAdClicked - " + maxAd.toString());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            // The SDK passes the unit id instead of a MaxAd here, so the id is logged. The payload
            // matches the synthetic failure from cache, so JS cannot tell the two apart.
            Log.d(TAG, "onAdLoadFailed - " + adUnitId + " - " + maxError.toString());
            onNativeEvent("AppLovinPlugin.onAdLoadFailed", Utils.jsonOf("name", REWARDED));
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            Log.d(TAG, "onAdDisplayFailed - " + maxAd.toString() + " - " + maxError.toString());
            onNativeEvent("AppLovinPlugin.onAdDisplayFailed", Utils.jsonOf("name", REWARDED));
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            Log.d(TAG, "onUserRewarded - " + maxAd.toString() + " - " + maxReward.toString());
            onNativeEvent("AppLovinPlugin.onUserRewarded");
        }

        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            Log.d(TAG, "onRewardedVideoStarted - " + maxAd.toString());
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            Log.d(TAG, "onRewardedVideoCompleted - " + maxAd.toString());
        }
    };

    /**
     * Forwards each paid impression's revenue to JS under the key "cost".
     */
    private MaxAdRevenueListener adRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            Log.d(TAG, "onAdRevenuePaid - " + maxAd.toString());
            onNativeEvent("AppLovinPlugin.onAdRevenuePaid", Utils.jsonOf("cost", maxAd.getRevenue()));
        }
    };

    /**
     * Missing "privacy" or "terms" makes getString throw before the SDK is touched. The JS
     * callback fires only after SDK initialization completes, and carries no result.
     */
    public void askPermission(final JSONObject params, final String callbackName) throws JSONException {
        Log.d(TAG, "askPermission");

        final String privacy = params.getString("privacy");
        final String terms = params.getString("terms");

        AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings(activity);
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacy));
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(terms));
        // The SDK instance is built from these settings so that the terms and privacy flow is part
        // of its initialization.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkSettings, activity);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "askPermission - onSdkInitialized");
                callJSCallback(callbackName);
                // Runs after the JS callback, so the page is notified before the shared-data
                // update happens.
                BaseApplication.getInstance().updateAdjustThirdPartyShared();
            }
        });
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    /**
     * A missing "rewarded" key throws before any field changes. Calling init again swaps in the
     * instance for the new unit id, re-attaches both listeners, and then answers the callback with
     * no result.
     */
    public void init(final JSONObject params, final String callbackName) throws JSONException {
        rewardedAdUnitId = params.getString("rewarded");
        Log.d(TAG, "init - " + rewardedAdUnitId);

        rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId, activity);
        rewardedAd.setListener(rewardedAdListener);
        rewardedAd.setRevenueListener(adRevenueListener);

        callJSCallback(callbackName);
    }

    public void cache(final JSONObject params) throws JSONException {
        // "name" is read twice, and a missing key throws here before any event is sent.
        Log.d(TAG, "cache " + params.getString("name"));
        // Any other placement name, or a call before init, is answered with an immediate load
        // failure, so JS always gets some result for a cache request.
        if (!REWARDED.equals(params.getString("name")) || rewardedAd == null) {
            onNativeEvent("AppLovinPlugin.onAdLoadFailed", Utils.jsonOf("name", REWARDED));
            return;
        }

        // Returns at once; the outcome arrives later through onAdLoaded or onAdLoadFailed on
        // rewardedAdListener.
        rewardedAd.loadAd();
    }

    /**
     * The name is read on the calling thread, but every check runs on the main thread. isReady is
     * false until a cache call has finished loading, so show without a prior successful cache
     * fails.
     */
    public void show(final JSONObject params) throws JSONException {
        final String name = params.getString("name");
        Log.d(TAG, "show " + name);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null && REWARDED.equals(name) && rewardedAd.isReady()) {
                    rewardedAd.showAd();
                } else {
                    Log.d(TAG, "failed to show " + name);
                    // Unlike the listener's onAdDisplayFailed, this event has no "name" payload.
                    onNativeEvent("AppLovinPlugin.onAdDisplayFailed");
                }
            }
        });
    }

    /**
     * Shows the consent dialog again for a user who has already answered. The outcome is only
     * logged: a null cmpError counts as success, and JS gets no callback.
     */
    public void resetConsentFlow() {
        Log.d(TAG, "resetConsentFlow");
        AppLovinSdk.getInstance(activity).getCmpService().showCmpForExistingUser(activity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError cmpError) {
                Log.d(TAG, "resetConsentFlow - " + (cmpError == null ? "success" : cmpError.toString()));
            }
        });
    }
}
