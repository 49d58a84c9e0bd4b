package com.telsaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsaro.base.plugins.AndroidNativePlugin;
import com.telsaro.magicwords.MagicWordsAppActivity;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app's activity and plays the page: calls go to the object registered as
 * "AndroidNative", answers and events are read from the scripts the app evaluates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppTest {
    /**
     * Captures the method name, the numeric code and the URL-encoded JSON data of a script that
     * answers a call.
     */
    private static final Pattern RESULT = Pattern.compile("callCallback\\(\"([^\"]*)\", (\\d+),\"([^\"]*)\"\\)");
    /**
     * Captures the event name and its URL-encoded data.
     */
    private static final Pattern EVENT = Pattern.compile("connector\\.onNativeEvent\\(\"([^\"]*)\", \"([^\"]*)\"\\)");

    protected ActivityController<MagicWordsAppActivity> controller;
    protected MagicWordsAppActivity activity;

    /** The page's answer to one call: its code and data. */
    public static class Answer {
        public final int code;
        public final JSONObject data;

        Answer(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }
    }

    protected MagicWordsAppActivity start() {
        controller = Robolectric.buildActivity(MagicWordsAppActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected WebView webView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expects the WebView to be the first child of the first child of the content view; any
        // other layout fails here with a ClassCastException.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    protected List<String> scripts() {
        // The RecordingWebView shadow keeps every evaluated script in order.
        return ((RecordingWebView) Shadow.extract(webView())).scripts;
    }

    /** Calls "Plugin.method" as the page does, with options (or null for none), waiting for an answer. */
    protected void call(String method, JSONObject options) throws Exception {
        call(method, options, true);
    }

    protected void call(String method, JSONObject options, boolean hasCallback) throws Exception {
        send(method, options, hasCallback);
        idle();
    }

    /** Calls without running the main looper, as page calls that arrive in one frame. */
    protected void send(String method, JSONObject options, boolean hasCallback) throws Exception {
        // A copy is made so the flags are never added to the caller's object.
        JSONObject json = options == null ? new JSONObject() : new JSONObject(options.toString());
        // The bridge picks the method signature by _hasOptions and allows an answer only when
        // _hasCallback is true.
        json.put("_hasOptions", options != null);
        json.put("_hasCallback", hasCallback);
        AndroidNativePlugin bridge = (AndroidNativePlugin) shadowOf(webView()).getJavascriptInterface("AndroidNative");
        // Runs on the test thread; work the bridge posts to the main looper waits until idle() is
        // called.
        bridge.callNative(method, json.toString());
    }

    protected static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** Every answer sent for the method, in order. */
    protected List<Answer> answers(String method) throws Exception {
        List<Answer> answers = new ArrayList<>();
        for (String script : scripts()) {
            Matcher m = RESULT.matcher(script);
            // Only the first match in each script counts, and answers to other methods are
            // skipped.
            if (m.find() && m.group(1).equals(method)) {
                answers.add(new Answer(Integer.parseInt(m.group(2)), new JSONObject(decode(m.group(3)))));
            }
        }
        return answers;
    }

    /** The only answer sent for the method; fails when there is none or more than one. */
    protected Answer answer(String method) throws Exception {
        List<Answer> answers = answers(method);
        if (answers.size() != 1) throw new AssertionError(answers.size() + " answers to " + method + " in " + scripts());
        return answers.get(0);
    }

    /** The data of every event of that name, in order. */
    protected List<JSONObject> events(String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String script : scripts()) {
            Matcher m = EVENT.matcher(script);
            if (m.find() && m.group(1).equals(name)) events.add(new JSONObject(decode(m.group(2))));
        }
        return events;
    }

    /** The messages sent to telsaro.throwAsync. */
    protected List<String> exceptions() {
        List<String> messages = new ArrayList<>();
        for (String script : scripts()) {
            // The whole script is decoded, so each message keeps the call prefix that assertError
            // checks.
            if (script.startsWith("telsaro.throwAsync(")) messages.add(decode(script));
        }
        return messages;
    }

    private static String decode(String text) {
        // URLDecoder also turns '+' into a space.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
