/*
 * Answers getLastConsoleMessages with CODE_SUCCEED and {"messages": [...]}, built from the
 * messages the activity kept; the plugin holds no state of its own.
 */
package com.telsaro.base.plugins;

import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import org.json.JSONArray;

/**
 * Hands the page the last console messages that the activity kept.
 */
public class ConsolePlugin extends AndroidWebViewPlugin {

    public ConsolePlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    public void getLastConsoleMessages(JsCallContext context) {
        JSONArray messages = new JSONArray(activity.getLastConsoleMessages());
        callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("messages", messages));
    }
}
