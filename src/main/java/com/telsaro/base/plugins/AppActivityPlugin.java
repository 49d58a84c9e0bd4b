/*
 * Exposes device details and an app-close action to JavaScript running in the WebView. Each public
 * method takes a JsCallContext, and getAppSettings answers through callJSCallback.
 */
package com.telsaro.base.plugins;

import android.os.Build;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppActivityPlugin extends AndroidWebViewPlugin {
    private static final String TAG = "AppActivityPlugin";

    public AppActivityPlugin(WebView view, BaseAppActivity activity) {
        super(view, activity);
    }

    public void closeApplication(JsCallContext context) {
        // finishAffinity closes this activity and those below it in its task before System.exit
        // ends the process; no callback is sent to the script.
        activity.finishAffinity();
        System.exit(0);
    }

    public void getAppSettings(JsCallContext context) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceName", getDeviceName());
        map.put("deviceVersion", getAndroidVersion());
        map.put("defaultLanguage", getDefaultLanguage());
        map.put("audioPluginAvailable", activity.isAudioPluginAvailable());
        map.put("idfa", activity.getIdfa());
        // The whole map is sent as one JSON object, always with the success code.
        callJSCallback(context, CODE_SUCCEED, Utils.convertMapToJson(map));
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceName() {
        Locale locale = Locale.getDefault();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Skip the manufacturer prefix when the model name already includes it
        if (model.toLowerCase(locale).startsWith(manufacturer.toLowerCase(locale))) {
            // The comparison ignores case, so manufacturer "Xy" with model "XY 10" gives "XY 10",
            // while model "10" gives "Xy 10".
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private String getDefaultLanguage() {
        // Only the language code of the default locale is returned, such as "en", without the
        // country.
        return Locale.getDefault().getLanguage();
    }
}
