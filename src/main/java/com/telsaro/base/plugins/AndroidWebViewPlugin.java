/*
 * Base class for native plugins driven from the WebView. It holds the WebView and the activity and
 * sends everything back to the page as JavaScript text. Results, exceptions and events are built
 * as calls to the page's connector or throwAsync functions. Their payload is URL-encoded by encode
 * so it can sit inside a double-quoted JavaScript string literal. The callJSCallback overloads
 * pass through the activity's _callJsCallback with a result code, defaulting to CODE_SUCCEED and
 * null data.
 */
package com.telsaro.base.plugins;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AndroidWebViewPlugin {

    private final static String TAG = AndroidWebViewPlugin.class.getSimpleName();
    /**
     * Result codes sent as the numeric second argument of callCallback in onNativeResult.
     */
    public static int CODE_SUCCEED = 0;
    public static int CODE_FAILED = 1;
    public static int CODE_CANCELLED = 2;
    public static int CODE_PENDING = 3;

    protected final BaseAppActivity activity;
    protected final WebView webView;

    protected AndroidWebViewPlugin(WebView webView, BaseAppActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    protected void postJavascriptActive(String text) {
        activity.postJavascriptActive(text);
    }

    protected void postJavascript(String text) {
        activity.postJavascript(text);
    }

    protected void runOnMainThread(Runnable runnable) {
        activity.runOnMainThread(runnable);
    }

    /**
     * Spaces are encoded as %20 rather than URLEncoder's "+": URLEncoder writes a literal "+" as
     * "%2B", so every "+" it leaves stands for a space. Null and empty strings pass through
     * unchanged.
     */
    protected String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = text;
        try {
            result = URLEncoder.encode(result, "UTF-8");
            result = result.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encode error", e);
        }
        return result;
    }

    protected boolean isDebug() {
        return activity.getAppConfig().isDebug();
    }

    /**
     * Each overload forwards to the activity's _callJsCallback; this one sends CODE_SUCCEED with
     * null data.
     */
    public void callJSCallback(JsCallContext context) {
        this.activity._callJsCallback(context, CODE_SUCCEED, null);
    }

    public void callJSCallback(JsCallContext context, int code) {
        this.activity._callJsCallback(context, code, null);
    }

    public void callJSCallback(JsCallContext context, int code, Object data) {
        this.activity._callJsCallback(context, code, data);
    }

    public void onNativeResult(String method, int code, Object data) {
        Log.d(TAG, "onResult " + method + " - " + code + " - " + data);
        // Null data becomes "{}", and the string form is URL-encoded so quotes and newlines cannot
        // end the JavaScript string literal early. For example, {"a":1} is sent as
        // %7B%22a%22%3A1%7D.
        postJavascript("connector.platform.getPlugin().callCallback(\"" + method + "\", " + code + ",\"" + encode((data == null ? "{}" : data).toString()) + "\")");
    }

    public void onNativeException(String message) {
        message = "onNativeException: " + message;
        Log.d(TAG, message);
        // The prefixed message is URL-encoded and passed to throwAsync as a plain string.
        postJavascript("telsaro.throwAsync(\"" + encode(message) + "\")");
    }

    public void onNativeException(String group, String message) {
        // Passes an object holding the group and the encoded message. This overload neither logs
        // nor adds the prefix.
        postJavascript("telsaro.throwAsync({ " +
                "group: \"" + group + "\"" +
                ", message: \"" + encode(message) + "\"" +
                " })");
    }

    public void onNativeEvent(String method) {
        onNativeEvent(method, null);
    }

    public void onNativeEvent(String method, Object data) {
        Log.d(TAG, "onNativeEvent " + method + " - " + data);
        // Uses the same encoding as onNativeResult, sending null data as "{}", which the overload
        // without data relies on.
        postJavascript("connector.onNativeEvent(\"" + method + "\", \"" + encode((data == null ? "{}" : data).toString()) + "\")");
    }

}
