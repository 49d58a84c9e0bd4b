/*
 * Backs the page's storage with one SharedPreferences file. initialize sends every stored pair in
 * one "items" object, and setItem, removeItem and clear write with apply and send no answer.
 * destroy drops the preferences, so it has to be the last call on the plugin.
 */
package com.telsaro.base.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's key-value storage, kept in the app's private preferences so that it outlives the
 * activity.
 */
public class LocalStoragePlugin extends AndroidWebViewPlugin {
    private static final String PREFERENCES_NAME = "local_storage";

    private SharedPreferences preferences;

    public LocalStoragePlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
        preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void initialize(JsCallContext context) throws JSONException {
        JSONObject items = new JSONObject();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Values go out with whatever type the preferences hold; setItem only ever writes
            // strings.
            items.put(entry.getKey(), entry.getValue());
        }
        callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("items", items));
    }

    public void setItem(JsCallContext context, JSONObject params) throws JSONException {
        // Both key and value are required; if either is missing, JSONException is thrown and
        // nothing is written.
        preferences.edit().putString(params.getString("key"), params.getString("value")).apply();
    }

    public void removeItem(JsCallContext context, JSONObject params) throws JSONException {
        preferences.edit().remove(params.getString("key")).apply();
    }

    public void clear(JsCallContext context) {
        preferences.edit().clear().apply();
    }

    /**
     * Writes what is still pending to disk before the plugin lets go of the storage.
     */
    public void destroy() {
        preferences.edit().commit();
        preferences = null;
    }
}
