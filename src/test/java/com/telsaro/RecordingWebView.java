package com.telsaro;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every script the app evaluates in its WebView, in order (Robolectric keeps only the last).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before delegating, so the list keeps every script in call order even if the
        // shadow's own handling throws.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
