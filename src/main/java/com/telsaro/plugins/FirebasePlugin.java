/*
 * Bridges analytics calls from the web page to Firebase Analytics. The constructor turns
 * collection on and registers with the activity for consent changes, which onConsentUpdate
 * converts into Firebase consent settings. Page calls arrive either one at a time or as a batch.
 * sendBatch dispatches a batch in order to setScreenName, setUserID or logEvent, and all of them
 * share the single FirebaseAnalytics instance.
 */
package com.telsaro.plugins;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.AppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePlugin extends AndroidWebViewPlugin implements ConsentPlugin.ConsentUpdateListener {

	private static final String TAG = "FirebasePlugin";
	/**
	 * Obtained once in the constructor and shared by consent updates and every logging call.
	 */
	private final FirebaseAnalytics firebase;

	public FirebasePlugin(WebView webView, AppActivity activity) {
		super(webView, activity);
		firebase = FirebaseAnalytics.getInstance(activity);
		firebase.setAnalyticsCollectionEnabled(true);
		// Registration comes after firebase is assigned, so a consent callback that fires right
		// away still finds the field set.
		activity.registerConsentUpdateListener(this);
	}

	@Override
	public void onConsentUpdate(ConsentPlugin.ConsentValue consentValue) {
		Log.d(TAG, "onUpdateConsent gdprApplies - " + consentValue.gdprApplies +
				", adPersonalization - " + consentValue.adPersonalization + ", adUserData - " + consentValue.adUserData);
		FirebaseAnalytics.ConsentStatus allowedStatus = FirebaseAnalytics.ConsentStatus.GRANTED;
		FirebaseAnalytics.ConsentStatus deniedStatus = FirebaseAnalytics.ConsentStatus.DENIED;
		// Each flag maps to GRANTED when true and DENIED when false. For example,
		// adPersonalization false with adUserData true grants AD_STORAGE and AD_USER_DATA but
		// denies AD_PERSONALIZATION.
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new HashMap<>();
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentValue.adUserData ? allowedStatus : deniedStatus);
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentValue.adUserData ? allowedStatus : deniedStatus);
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentValue.adPersonalization ? allowedStatus : deniedStatus);

		firebase.setConsent(consentSettings);
	}

	public void sendBatch(JsCallContext context, JSONObject arguments) throws JSONException {
		JSONArray batch = arguments.getJSONArray("batch");
		Log.d(TAG, "sendBatch " + batch.length() + " length");
		// Entries run in array order and an unknown method is skipped. A missing key throws
		// JSONException and stops the loop, and entries before it have already been sent.
		for (int i = 0; i < batch.length(); i++) {
			JSONObject params = batch.getJSONObject(i);
			String method = params.getString("method");
			switch (method) {
				case "setScreenName":
					setScreenName(params.getString("screen"), params.getString("scene"));
					break;
				case "setUserID":
					setUserID(params.getString("id"));
					break;
				case "logEvent":
					logEvent(params.getString("name"), params.getJSONObject("data"));
					break;
			}
		}
	}

	public void logEvent(String event, JSONObject params) throws JSONException {
		Log.d(TAG, "logEvent " + event + " " + params);
		// Only the six listed keys are copied, each only when present, so other fields in params
		// never reach Firebase.
		Bundle bundle = new Bundle();
		mapValue2BundleDouble(params, bundle, "value", "value");
		mapValue2BundleString(params, bundle,"virtual_currency_name", "virtual_currency_name");
		mapValue2BundleString(params, bundle, "method", "method");
		mapValue2BundleString(params, bundle, "currency", "currency");
		mapValue2BundleString(params, bundle, "ad_platform", "ad_platform");
		mapValue2BundleString(params, bundle, "ad_format", "ad_format");
		firebase.logEvent(event, bundle);
	}

	public void setScreenName(final String screenName, final String scene) {
		Log.d(TAG, "setScreenName " + screenName + " " + scene);
		// Posted to the UI thread because setCurrentScreen must be called on the main thread, so
		// the log line appears before the screen change takes effect.
		activity.runOnUiThread(() -> firebase.setCurrentScreen(activity, screenName, scene));
	}

	public void setUserID(String userId) {
		Log.d(TAG, "set user id " + userId);
		firebase.setUserId(userId);
	}

	private void mapValue2BundleString(JSONObject params, Bundle bundle, String paramName, String bundleName) throws JSONException {
		if (params.has(paramName))
			bundle.putString(bundleName, params.getString(paramName));
	}

	/**
	 * getDouble accepts numbers and numeric strings, so "value": "1.5" becomes 1.5, while a
	 * non-numeric value throws JSONException.
	 */
	private void mapValue2BundleDouble(JSONObject params, Bundle bundle, String paramName, String bundleName) throws JSONException {
		if (params.has(paramName))
			bundle.putDouble(bundleName, params.getDouble(paramName));
	}
}
