/*
 * Connects a JavaScript page in a WebView to the AppLovin MAX SDK. `askPermission` sets up the
 * terms and privacy flow and initializes the SDK. `init` creates the rewarded and interstitial ad
 * objects, and the cache, show and banner methods load and present ads. Results go back to
 * JavaScript mostly as `onNativeEvent` events named "AppLovinPlugin.*" with a "name" field.
 * Per-format loading flags and one shared `isAdRunning` flag are set on the JS-call path and
 * cleared in the SDK listener callbacks. Ad objects are created and driven inside
 * `runOnMainThread` blocks. The banner is laid over the content root, and the first child's bottom
 * padding is recomputed so content ends above it.
 */
package com.telsaro.plugins;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.telsaro.AppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinPlugin extends AndroidWebViewPlugin {

    private static final String TAG = "AppLovinPlugin";

    /**
     * Passed as the SDK key when `askPermission` builds the initialization configuration.
     */
    private static final String SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";

    /**
     * These three names serve as the "name" value of every event sent to JavaScript and as the
     * keys `show` matches against, so banner events reach JavaScript as "sticky".
     */
    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED = "rewarded";
    private static final String BANNER = "sticky";

    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView bannerAd;

    /**
     * Each flag is set before the main-thread load is posted. It is cleared only by the listener's
     * load result or by the null-object branch, so until the SDK reports back, further cache calls
     * get onAdAlreadyLoading.
     */
    private Boolean isRewardedAdLoading = false;
    private Boolean isInterstitialAdLoading = false;
    /**
     * Shared by rewarded and interstitial ads, so at most one full-screen show is in flight.
     * Listener onAdHidden or onAdDisplayFailed clears it, as does a show that could not start.
     */
    private Boolean isAdRunning = false;
    private Boolean isBannerLoaded = false;

    private String bannerAdUnitId = "";

    public AppLovinPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);

        // Whenever the activity reports a new display frame, the padding is recomputed so the page
        // content keeps ending at the banner's top edge.
        activity.addDisplayFrameListener((rect) -> {
            Log.d(TAG, "onDisplayFrameUpdate - " + rect);
            updateBannerPadding();
        });

        // Computed once here from the adaptive banner height in dp, converted to pixels. It is
        // used both for the banner's layout height and for the padding calculation, and nothing
        // else in this class reassigns it.
        bannerHeight = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
    }

    public void askPermission(JsCallContext ctx, JSONObject json) throws JSONException {
        Log.d(TAG, "askPermission");
        // `getString` throws `JSONException` when "privacy" or "terms" is missing, so the call
        // fails before any SDK setting is changed.
        String privacyPolicyUrl = json.getString("privacy");
        String termsOfServiceUrl = json.getString("terms");

        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);

        AppLovinSdkSettings sdkSettings = sdk.getSettings();
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyPolicyUrl));
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(termsOfServiceUrl));

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(SDK_KEY, activity)
                .setMediationProvider("max")
                .build();

        // The JS callback is not answered when this method returns but only once the SDK reports
        // initialization complete. After that the activity is told to re-evaluate consent.
        runOnMainThread(() -> {
            sdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    Log.d(TAG, "askPermission - onSdkInitialized");
                    callJSCallback(ctx);
                    ((AppActivity)activity).onConsentUpdate();
                }
            });
        });
    }

    /**
     * Opens the SDK's debugger screen; the JS callback is never answered.
     */
    public void showMediationDebugger(JsCallContext ctx) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.showMediationDebugger();
    }

    /**
     * "rewarded" is required and throws if missing, while "interstitial" and "banner" fall back to
     * an empty string. Both full-screen ad objects are created on the main thread; a cache or show
     * that runs before them reports onAdLoadFailed or onAdDisplayFailed.
     */
    public void init(JsCallContext ctx, JSONObject jsonData) throws JSONException {
        String rewardedId = jsonData.getString("rewarded");
        String interstitialId = jsonData.optString("interstitial");
        bannerAdUnitId = jsonData.optString("banner");

        // An empty "interstitial" id still creates a `MaxInterstitialAd`; only the later load or
        // show outcome reveals the problem.
        runOnMainThread(() -> {
            Log.d(TAG, "init rewarded - " + rewardedId);
            rewardedAd = MaxRewardedAd.getInstance(rewardedId);
            rewardedAd.setListener(rewardedAdListener);
            rewardedAd.setRevenueListener((ad) -> {
                onAdRevenuePaid(REWARDED, ad);
            });

            Log.d(TAG, "init interstitial - " + interstitialId);
            interstitialAd = new MaxInterstitialAd(interstitialId);
            interstitialAd.setListener(interstitialAdListener);
            interstitialAd.setRevenueListener((ad) -> {
                onAdRevenuePaid(INTERSTITIAL, ad);
            });

            // Answered only after both ad objects and their listeners exist, so JavaScript can
            // cache safely once this callback arrives.
            callJSCallback(ctx);
        });
    }

    /**
     * The JS callback is never answered here. The outcome arrives as an onAdLoaded or
     * onAdLoadFailed event named "rewarded", or as onAdAlreadyLoading when a load is still
     * pending.
     */
    public void cacheRewarded(JsCallContext ctx) throws JSONException {
        Log.d(TAG, "cacheRewarded ");
        if (isRewardedAdLoading) {
            onAdAlreadyLoading(REWARDED);
            return;
        }

        isRewardedAdLoading = true;

        runOnMainThread(() -> {
            // Covers a cache issued before `init` has run. The flag is reset so a later call can
            // retry.
            if (rewardedAd == null) {
                isRewardedAdLoading = false;
                onAdLoadFailed(REWARDED);
                return;
            }
            rewardedAd.loadAd();
        });
    }

    /**
     * Same flow as `cacheRewarded`, using the interstitial flag and object and reporting under the
     * name "interstitial".
     */
    public void cacheInterstitial(JsCallContext ctx) throws JSONException {
        Log.d(TAG, "cacheInterstitial ");
        if (isInterstitialAdLoading) {
            onAdAlreadyLoading(INTERSTITIAL);
            return;
        }

        isInterstitialAdLoading = true;

        runOnMainThread(() -> {
            if (interstitialAd == null) {
                isInterstitialAdLoading = false;
                onAdLoadFailed(INTERSTITIAL);
                return;
            }
            interstitialAd.loadAd();
        });
    }

    /**
     * Only "rewarded" and "interstitial" can succeed. For example, {"name":"sticky"}, an unknown
     * name or an ad not yet loaded goes to the else branch and produces onAdDisplayFailed with
     * that name.
     */
    public void show(JsCallContext ctx, JSONObject jsonData) throws JSONException {
        String adName = jsonData.getString("name");

        Log.d(TAG, "show " + adName);

        if (isAdRunning) {
            onAdAlreadyRunning(adName);
            return;
        }

        // Set before posting, so a second show that arrives before the first runnable executes is
        // refused with onAdAlreadyRunning.
        isAdRunning = true;

        runOnMainThread(() -> {
            if (rewardedAd != null && REWARDED.equals(adName) && rewardedAd.isReady()) {
                rewardedAd.showAd(activity);
            } else if (interstitialAd != null && INTERSTITIAL.equals(adName) && interstitialAd.isReady()) {
                interstitialAd.showAd(activity);
            } else {
                Log.d(TAG, "failed to show " + adName);

                isAdRunning = false;
                onAdDisplayFailed(adName);
            }
        });
    }

    /**
     * Creates the banner view and starts loading it. The view is attached only later, when the
     * banner listener's onAdLoaded calls the private `showBanner`. An existing banner, or an empty
     * unit id from `init` lacking "banner" or from a call before `init`, yields onAdLoadFailed
     * "sticky".
     */
    public void showBanner(JsCallContext ctx) {
        if (bannerAd != null) {
            onAdLoadFailed(BANNER);
            return;
        }

        if (TextUtils.isEmpty(bannerAdUnitId)) {
            Log.d(TAG, "empty banner id");
            onAdLoadFailed(BANNER);
            return;
        }

        runOnMainThread(() -> {
            // A second call posted before the first created the banner is refused here.
            if (bannerAd != null) {
                onAdLoadFailed(BANNER);
                return;
            }
            MaxAdViewConfiguration adViewConfig = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build();
            bannerAd = new MaxAdView(bannerAdUnitId, adViewConfig);
            bannerAd.setListener(bannerAdListener);
            bannerAd.setRevenueListener((ad) -> {
                onAdRevenuePaid(BANNER, ad);
            });

            // Full width and `bannerHeight` pixels tall, pinned to the bottom of the content
            // `FrameLayout`.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM);
            bannerAd.setLayoutParams(params);
            bannerAd.setBackgroundColor(Color.WHITE);

            isBannerLoaded = false;

            bannerAd.loadAd();
        });
    }

    /**
     * The JS callback is answered right after the removal is posted, so it can arrive before the
     * banner has actually been removed.
     */
    public void hideBanner(JsCallContext ctx) {
        hideBanner();
        callJSCallback(ctx);
    }

    /**
     * Attaches the banner to the content root only when it has no parent yet, so repeated
     * onAdLoaded callbacks do not add it twice. Padding is refreshed on every call.
     */
    private void showBanner() {
        runOnMainThread(() -> {
            if (bannerAd == null) {
                return;
            }

            if (bannerAd.getParent() == null) {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(bannerAd);
            }

            updateBannerPadding();
        });
    }

    /**
     * Detaches, destroys and nulls the banner, so the next public `showBanner` builds a fresh
     * view. Padding is recomputed after nulling, which resets it to 0.
     */
    private void hideBanner() {
        runOnMainThread(() -> {
            if (bannerAd != null) {
                if (bannerAd.getParent() != null) {
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    rootView.removeView(bannerAd);
                }

                bannerAd.destroy();
                bannerAd = null;

                updateBannerPadding();

                isBannerLoaded = false;
            }
        });
    }

    private int bannerHeight;

    /**
     * Assumes the content root's first child is a `ViewGroup`. Example: root height 2000 and
     * `bannerHeight` 150 give `bannerTop` 1850. A layout 2000 tall gets padding 150, while one
     * 1800 tall gives -50, clamped to 0.
     */
    private void updateBannerPadding() {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) rootView.getChildAt(0);

        int paddingBottom = 0;

        if (bannerAd != null && bannerAd.getParent() != null) {
            final int bannerTop = rootView.getHeight() - bannerHeight;
            final int layoutBottom = layout.getHeight();

            paddingBottom = Math.max(layoutBottom - bannerTop, 0);

            Log.d(TAG, "updateBannerPadding bannerTop - " + bannerTop + ", layoutBottom - " + layoutBottom);
        }

        layout.setPadding(0, 0, 0, paddingBottom);

        Log.d(TAG, "updateBannerPadding setPadding bottom - " + paddingBottom);
    }

    /**
     * Releases only the banner; the rewarded and interstitial objects are left as they are.
     */
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Shows the consent dialog again for an existing user. The outcome is only logged and the JS
     * callback is never answered.
     */
    public void resetConsentFlow(JsCallContext ctx) {
        Log.d(TAG, "resetConsentFlow");

        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        AppLovinCmpService cmpService = sdk.getCmpService();
        cmpService.showCmpForExistingUser(activity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError error) {
                String err = "";
                if (error == null) {
                    err = "success";
                } else {
                    err = error.toString();
                }
                Log.d(TAG, "resetConsentFlow - " + err);
            }
        });
    }

    // Callbacks
    private void onAdAlreadyRunning(String adName) {
        // Each helper below forwards one outcome to JavaScript as an "AppLovinPlugin.<event>"
        // native event whose JSON carries at least the ad name.
        onNativeEvent("AppLovinPlugin.onAdAlreadyRunning", Utils.jsonOf("name", adName));
    }

    private void onAdAlreadyLoading(String adName) {
        onNativeEvent("AppLovinPlugin.onAdAlreadyLoading", Utils.jsonOf("name", adName));
    }

    private void onAdDisplayFailed(String adName) {
        onNativeEvent("AppLovinPlugin.onAdDisplayFailed", Utils.jsonOf("name", adName));
    }

    private void onAdLoaded(String eventName) {
        onNativeEvent("AppLovinPlugin.onAdLoaded", Utils.jsonOf("name", eventName));
    }

    private void onAdLoadFailed(String eventName) {
        onNativeEvent("AppLovinPlugin.onAdLoadFailed", Utils.jsonOf("name", eventName));
    }

    /**
     * Each field goes through `Objects.toString` with "null", so a null from the SDK is sent as
     * the text "null" and every key is always present as a string.
     */
    private void onAdDisplayed(String name, MaxAd ad) {
        Log.d(TAG, "onAdDisplayed - " + ad.toString());

        onNativeEvent("AppLovinPlugin.onAdDisplayed", Utils.jsonOf("name", name,
                "adUnitId", Objects.toString(ad.getAdUnitId(), "null"),
                "networkName", Objects.toString(ad.getNetworkName(), "null"),
                "placement", Objects.toString(ad.getPlacement(), "null"),
                "creativeId", Objects.toString(ad.getCreativeId(), "null"),
                "dspName", Objects.toString(ad.getDspName(), "null")));
    }

    private void onAdHidden(String eventName) {
        onNativeEvent("AppLovinPlugin.onAdHidden", Utils.jsonOf("name", eventName));
    }

    private void onUserRewarded() {
        onNativeEvent("AppLovinPlugin.onUserRewarded", Utils.jsonOf("name", REWARDED));
    }

    /**
     * Same fields as onAdDisplayed plus "cost" from `getRevenue()`. Rewarded, interstitial and
     * banner all route their revenue callbacks here, each with its own name.
     */
    private void onAdRevenuePaid(String eventName, MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid - " + eventName + " - " + ad.toString());
        onNativeEvent("AppLovinPlugin.onAdRevenuePaid", Utils.jsonOf("name", eventName,
                "cost", ad.getRevenue(),
                "adUnitId", Objects.toString(ad.getAdUnitId(), "null"),
                "networkName", Objects.toString(ad.getNetworkName(), "null"),
                "placement", Objects.toString(ad.getPlacement(), "null"),
                "creativeId", Objects.toString(ad.getCreativeId(), "null"),
                "dspName", Objects.toString(ad.getDspName(), "null")));
    }

    // Rewarded Ads
    private final MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.d(TAG, "onAdLoaded - " + ad.toString());

            // Clearing the flag before emitting the event lets JavaScript issue a new
            // `cacheRewarded` from its event handler without being refused.
            isRewardedAdLoading = false;
            AppLovinPlugin.this.onAdLoaded(REWARDED);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.d(TAG, "onAdLoadFailed - " + adUnitId + " - " + error.toString());

            isRewardedAdLoading = false;
            AppLovinPlugin.this.onAdLoadFailed(REWARDED);
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            AppLovinPlugin.this.onAdDisplayed(REWARDED, ad);
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.d(TAG, "onAdHidden - " + ad.toString());

            // Reward and close are separate SDK callbacks, so JavaScript receives onUserRewarded
            // and onAdHidden as two distinct events.
            isAdRunning = false;
            AppLovinPlugin.this.onAdHidden(REWARDED);
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.d(TAG, "onAdClicked - " + ad.toString());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.d(TAG, "onAdDisplayFailed - " + ad.toString() + " - " + error.toString());

            isAdRunning = false;
            AppLovinPlugin.this.onAdDisplayFailed(REWARDED);
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            Log.d(TAG, "onUserRewarded - " + ad.toString() + " - " + reward.toString());
            AppLovinPlugin.this.onUserRewarded();
        }
    };

    // Interstitial Ads
    private final MaxAdListener interstitialAdListener = new MaxAdListener() {
        // Mirrors the rewarded listener for interstitials, without a reward event.
        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.d(TAG, "onAdLoaded - " + ad.toString());

            isInterstitialAdLoading = false;
            AppLovinPlugin.this.onAdLoaded(INTERSTITIAL);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.d(TAG, "onAdLoadFailed - " + adUnitId + " - " + error.toString());

            isInterstitialAdLoading = false;
            AppLovinPlugin.this.onAdLoadFailed(INTERSTITIAL);
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            AppLovinPlugin.this.onAdDisplayed(INTERSTITIAL, ad);
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.d(TAG, "onAdHidden - " + ad.toString());

            isAdRunning = false;
            AppLovinPlugin.this.onAdHidden(INTERSTITIAL);
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.d(TAG, "onAdClicked - " + ad.toString());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.d(TAG, "onAdDisplayFailed - " + ad.toString() + " - " + error.toString());

            isAdRunning = false;
            AppLovinPlugin.this.onAdDisplayFailed(INTERSTITIAL);
        }
    };

    // Banner Ads
    private final MaxAdViewAdListener bannerAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.d(TAG, "banner onAdLoaded - " + ad);

            // Every onAdLoaded for the banner emits a "sticky" onAdLoaded event and calls the
            // private `showBanner`, which attaches the view only the first time.
            isBannerLoaded = true;
            AppLovinPlugin.this.onAdLoaded(BANNER);
            showBanner();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.d(TAG, "banner onAdLoadFailed - " + adUnitId + " - " + error);

            // A failed load also destroys the banner through `hideBanner`, so JavaScript must call
            // `showBanner` again to retry.
            AppLovinPlugin.this.onAdLoadFailed(BANNER);
            hideBanner();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.d(TAG, "banner onAdClicked - " + ad);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.d(TAG, "banner onAdDisplayFailed - " + ad + " - " + error);
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            Log.d(TAG, "banner onAdExpanded - " + ad);
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            Log.d(TAG, "banner onAdCollapsed - " + ad);
        }
    };
}
