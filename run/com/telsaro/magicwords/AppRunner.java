/*
 * Boots MagicWordsAppActivity under Robolectric with RecordingWebView as the WebView shadow, waits
 * for the WebView to load a URL, then feeds each script line to the AndroidNative bridge as if the
 * page had made the call. After each step, idle advances the main looper and prints the scripts
 * recorded since the last print. The run ends by pausing, passing eleven seconds of looper time,
 * then stopping and destroying the activity, so lifecycle work also reaches the output.
 */
package com.telsaro.magicwords;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsaro.RecordingWebView;
import com.telsaro.base.plugins.AndroidNativePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric and plays the page script from the file named by -Dscript:
 * one call a line, "Plugin.method {json}". Prints the app's log and every script it evaluates.
 * Not a test: run it with `mvn -q test -Dtest=AppRunner -Dscript=FILE`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppRunner {
    /**
     * Index of the first recorded script not yet printed; it only grows, so each script prints
     * once across all idle calls.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MagicWordsAppActivity> controller = Robolectric.buildActivity(MagicWordsAppActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Polls at most 100 times with a 50 ms real sleep, about five seconds, running main-looper
        // work each round; if nothing loads, LOADED prints null and the script still runs.
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            idle(webView, 0);
        }
        System.out.println("LOADED: " + shadowOf(webView).getLastLoadedUrl());

        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? List.of() : Files.readAllLines(Paths.get(script));
        AndroidNativePlugin bridge = (AndroidNativePlugin) shadowOf(webView).getJavascriptInterface("AndroidNative");
        for (String line : lines) {
            if (line.isBlank()) continue;
            int space = line.indexOf(' ');
            String method = space < 0 ? line.trim() : line.substring(0, space);
            JSONObject json = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            // Existing flags in the line are kept; otherwise _hasOptions is true only for a
            // non-empty object ("{}" gives false), and _hasCallback defaults to true.
            if (!json.has("_hasOptions")) json.put("_hasOptions", json.length() > 0);
            if (!json.has("_hasCallback")) json.put("_hasCallback", true);
            System.out.println("CALL: " + method + " " + json);
            bridge.callNative(method, json.toString());
            idle(webView, 100);
        }

        controller.pause();
        // Lets work posted with delays up to eleven seconds run, and its scripts print, while the
        // activity is paused.
        idle(webView, 11000);
        controller.stop().destroy();
        idle(webView, 0);
    }

    private void idle(WebView webView, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<String> scripts = ((RecordingWebView) Shadow.extract(webView)).scripts;
        for (; printed < scripts.size(); printed++) {
            System.out.println("JS: " + scripts.get(printed));
        }
    }
}
