/*
 * Runs the User Messaging Platform flow on the main thread. The flow first requests a
 * consent-information update, then loads and shows the form if needed. Each path answers the call
 * once. Either error gives CODE_FAILED. Otherwise the activity's onConsentUpdate runs first, and
 * only then is the call answered.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.telsaro.AppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

/**
 * Asks for consent through Google's User Messaging Platform and tells the consent listeners when
 * the user has answered.
 */
public class GDPRPlugin extends AndroidWebViewPlugin {
    private static final String TAG = "GDPRPlugin";

    public GDPRPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
    }

    /**
     * Updates the consent information, then loads and shows the form if it is required.
     */
    public void askPermission(JsCallContext context) {
        Log.d(TAG, "askPermission");
        runOnMainThread(() -> {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consentInformation.requestConsentInfoUpdate(activity, params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                        if (formError != null) {
                            Log.d(TAG, "consent form error - " + formError.getErrorCode() + " " + formError.getMessage());
                            callJSCallback(context, CODE_FAILED);
                            return;
                        }
                        ((AppActivity) activity).onConsentUpdate();
                        callJSCallback(context);
                    }),
                    requestError -> {
                        Log.d(TAG, "consent info error - " + requestError.getErrorCode() + " " + requestError.getMessage());
                        callJSCallback(context, CODE_FAILED);
                    });
        });
    }
}
