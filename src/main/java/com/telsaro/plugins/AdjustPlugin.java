/*
 * Forwards the page's purchase, custom event and ad revenue reports to the Adjust SDK, and passes
 * consent changes on as third-party sharing settings. The constructor registers this plugin as the
 * activity's consent listener and as the application's attribution listener, so both paths reach
 * it without a page call. Attribution is either pushed through onAttributionChanged or pulled by
 * getAttribution, and both store it in the attribution field that getAttributionJson reads.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.telsaro.AppActivity;
import com.telsaro.Application;
import com.telsaro.base.BaseApplication;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustPlugin  extends AndroidWebViewPlugin implements ConsentPlugin.ConsentUpdateListener, OnAttributionChangedListener {
    private final static String TAG = "AdjustPlugin";

    private AdjustAttribution attribution;


    /**
     * The application instance must be the app's Application class, because it is cast to register
     * the attribution listener.
     */
    public AdjustPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
        activity.registerConsentUpdateListener(this);
        ((Application) BaseApplication.getInstance()).setOnAttributionChangedListener(this);
    }

    @Override
    public void onConsentUpdate(ConsentPlugin.ConsentValue value) {
        Log.d(TAG, "onUpdateConsent gdprApplies - " + value.gdprApplies + ", adPersonalization - " + value.adPersonalization + ", adUserData - " + value.adUserData);

        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // Each consent flag is sent as "1" or "0" under google_dma. For example, gdprApplies true
        // with both ad flags false gives eea=1, ad_personalization=0 and ad_user_data=0.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", value.gdprApplies ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma","ad_personalization", value.adPersonalization ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma","ad_user_data", value.adUserData ? "1" : "0");

        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * All four params are required and are read with getString or getDouble, so a missing key
     * throws JSONException before anything is tracked. The transaction id becomes the event's
     * order id.
     */
    public void logPurchase(JsCallContext context, final JSONObject params) throws JSONException {
        String eventToken = params.getString("eventToken");
        String transactionId = params.getString("transactionID");
        String currency = params.getString("currency");
        double amount = params.getDouble("amount");

        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(amount, currency);
        event.setOrderId(transactionId);
        Adjust.trackEvent(event);
        Log.d(TAG, "logPurchase " + eventToken + " " + amount + " " + currency + " " + transactionId);
    }

    /**
     * Tracks a bare event by its token with no revenue. A missing eventToken throws JSONException.
     */
    public void logEvent(JsCallContext context, final JSONObject params) throws JSONException {
        String eventToken = params.getString("eventToken");
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
        Log.d(TAG, "logEvent " + eventToken);
    }

    /**
     * Maps the page's source names to Adjust ad revenue sources. An absent source counts as
     * ad_mob, and any unknown value also falls to admob_sdk.
     */
    public void logAdRevenue(JsCallContext context, final JSONObject params) throws JSONException {
        double revenue = params.getDouble("revenue");
        String source = params.optString("source", "ad_mob");

        String adRevenueSource;
        switch (source) {
            case "app_lovin":
                adRevenueSource = "applovin_max_sdk";
                break;
            case "yandex_app_ads":
                adRevenueSource = "publisher_sdk";
                break;
            case "ad_mob":
            default:
                adRevenueSource = "admob_sdk";
                break;
        }

        AdjustAdRevenue adRevenue = new AdjustAdRevenue(adRevenueSource);
        // Revenue is always sent in USD. For example, revenue 0.0025 with source app_lovin is
        // tracked as 0.0025 USD from applovin_max_sdk.
        adRevenue.setRevenue(revenue, "USD");
        Adjust.trackAdRevenue(adRevenue);
        Log.d(TAG, "logAdRevenue " + adRevenueSource + " - " + revenue);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.d(TAG, "onAttributionChanged " + attribution);
        // The field is overwritten even with null, but the page is notified only for a non-null
        // attribution, because getAttributionJson reads its fields.
        this.attribution = attribution;
        if (attribution == null) return;
        onNativeEvent("AndroidPlatformPlugin.onAttributionChanged", Utils.jsonOf("attribution", getAttributionJson()));
    }

    public void getAttribution(JsCallContext context) throws JSONException {
        // Waits up to 5000 ms for attribution. The page's callback gets its JSON, or CODE_FAILED
        // when the listener receives null; either way the stored field is replaced.
        Adjust.getAttributionWithTimeout(activity, 5000, new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                AdjustPlugin.this.attribution = attribution;
                if (AdjustPlugin.this.attribution != null) {
                    AdjustPlugin.this.callJSCallback(context, CODE_SUCCEED, getAttributionJson());
                }
                else {
                    Log.d(TAG, "empty attribution");
                    AdjustPlugin.this.callJSCallback(context, CODE_FAILED);
                }
            }
        });
    }

    /**
     * Callers check attribution for null first. The network match ignores case, so "Organic" also
     * gives the empty object; any other network gives all eleven fields.
     */
    private JSONObject getAttributionJson() {
        // Organic installs are reported with no attribution fields
        if ("organic".equalsIgnoreCase(attribution.network)) {
            return new JSONObject();
        }
        return Utils.jsonOf(
                "network", attribution.network,
                "campaign", attribution.campaign,
                "adgroup", attribution.adgroup,
                "creative", attribution.creative,
                "clickLabel", attribution.clickLabel,
                "trackerToken", attribution.trackerToken,
                "trackerName", attribution.trackerName,
                "costType", attribution.costType,
                "costAmount", attribution.costAmount,
                "costCurrency", attribution.costCurrency,
                "fbInstallReferrer", attribution.fbInstallReferrer
        );
    }
}
