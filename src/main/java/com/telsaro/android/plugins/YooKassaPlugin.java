/*
 * Opens a YooKassa payment widget URL in a Custom Tab and reports to the page when the user comes
 * back. openWidget launches the tab and marks the widget active. The activity's onStart and
 * onResume later clear that flag, and only the change from active to inactive fires the
 * widgetClosed event.
 */
package com.telsaro.android.plugins;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import org.json.JSONException;
import org.json.JSONObject;

public class YooKassaPlugin extends AndroidWebViewPlugin {
    private static final String TAG = YooKassaPlugin.class.getSimpleName();

    /**
     * This flag is true only between openWidget and the next activity start or resume.
     */
    private boolean widgetActive = false;

    public YooKassaPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    @SuppressWarnings("unused")
    public void openWidget(JsCallContext context, JSONObject data) throws JSONException {
        // If widgetUrl is missing, getString throws JSONException; nothing is launched and the
        // flag stays as it was.
        String widgetUrl = data.getString("widgetUrl");

        Log.d(TAG, "openWidget - " + widgetUrl);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setUrlBarHidingEnabled(true).build();
        customTabsIntent.launchUrl(activity, Uri.parse(widgetUrl));

        setWidgetActive(true);
    }

    public void onMainActivityStart() {
        Log.d(TAG, "onMainActivityStart");

        setWidgetActive(false);
    }

    public void onMainActivityResume() {
        Log.d(TAG, "onMainActivityResume");

        setWidgetActive(false);
    }

    private void setWidgetActive(boolean active) {
        // Only changes act. For example, after openWidget sets true, onStart sets false and fires
        // the event once, and the following onResume sees no change and stays silent. Without a
        // prior openWidget, neither callback fires anything.
        if (widgetActive != active) {
            Log.d(TAG, "setWidgetActive - " + active);

            widgetActive = active;

            if (!active){
                onNativeEvent("YooKassaPayments.widgetClosed");
            }
        }
    }
}
