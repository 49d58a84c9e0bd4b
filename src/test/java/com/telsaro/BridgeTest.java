package com.telsaro;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telsaro.magicwords.MagicWordsAppActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class BridgeTest extends AppTest {
    private static final String INIT = "LocalStoragePlugin.initialize";
    private static final String SET = "LocalStoragePlugin.setItem";

    @Before
    public void reset() {
        FirebaseCrashlytics.resetForTest();
        // Adjust starts with no attribution, so the getAttribution call in inactiveContext can
        // only end by timing out.
        Adjust.resetForTest();
    }

    private void assertError(int index, String text) {
        String error = exceptions().get(index);
        // Only the start is compared; a stack trace or other detail may follow.
        assertTrue(error, error.startsWith("telsaro.throwAsync(\"onNativeException: " + text));
    }

    /** A name off the allow-list reaches no plugin and is reported through throwAsync. */
    @Test
    public void allowList() throws Exception {
        start();
        // A name with an extra segment is off the allow-list even though it starts like an allowed
        // one.
        call(SET + ".x", json("{'key':'a','value':'b'}"));
        call(INIT, null);
        assertEquals(0, answers(SET + ".x").size());
        // setItem never ran, so storage is still empty.
        assertEquals("{}", answer(INIT).data.getJSONObject("items").toString());
        assertEquals(1, exceptions().size());
        assertError(0, "Unsupported callNative - " + SET + ".x - AndroidPlatformPlugin.getAppSettings - ");
    }

    /** _hasOptions picks the signature; a wrong form fails, silently to a call without callback. */
    @Test
    public void dispatchByOptionsFlag() throws Exception {
        start();
        // initialize takes no options, so passing an object finds no method and fails with code 1.
        call(INIT, json("{}"));
        assertEquals(1, answer(INIT).code);
        // setItem without options finds no method either, but with no callback the failure is not
        // answered.
        call(SET, null, false);
        assertEquals(0, answers(SET).size());
        assertEquals(2, exceptions().size());
        assertError(0, "Error callNative " + INIT + ": java.lang.NoSuchMethodException");
        assertError(1, "Error callNative " + SET + ": java.lang.NoSuchMethodException");
        // Both failures are also recorded in Crashlytics.
        assertEquals(2, FirebaseCrashlytics.getRecordedExceptions().size());
    }

    /** A call is answered at most once, and only when the page waits for an answer. */
    @Test
    public void oneResultPerCall() throws Exception {
        start();
        // initialize answers although the page expects no callback; that answer is dropped and
        // reported as unexpected.
        call(INIT, null, false);
        assertEquals(0, answers(INIT).size());
        assertError(0, "Unexpected callback call: " + INIT);
        // With a null intent, askPermissions answers first and then throws; the failure that
        // follows is refused as a second result for a resolved call.
        activity.setIntent(null);
        call("LocalPushesPlugin.askPermissions", json("{}"));
        Answer answer = answer("LocalPushesPlugin.askPermissions");
        assertEquals(0, answer.code);
        assertEquals("{\"permitted\":true}", answer.data.toString());
        assertError(1, "Callback to resolved context: LocalPushesPlugin.askPermissions, lifetime ");
        assertError(2, "Error callNative LocalPushesPlugin.askPermissions: java.lang.NullPointerException");
    }

    /** An answer for a call made by an activity that has since been replaced is refused. */
    @Test
    public void inactiveContext() throws Exception {
        start();
        call("AdjustPlugin.getAttribution", null);
        MagicWordsAppActivity first = activity;
        // A second start replaces the activity; after 5000 ms the first activity's call times out.
        start();
        idleFor(5000);
        // Switched back so scripts() reads the first activity's WebView.
        activity = first;
        assertEquals(0, answers("AdjustPlugin.getAttribution").size());
        assertEquals(1, exceptions().size());
        assertError(0, "Callback to inactive context: AdjustPlugin.getAttribution, lifetime 5000ms");
    }

    /** An exception in a plugin method fails the call, goes to throwAsync on one line and is recorded. */
    @Test
    public void pluginException() throws Exception {
        start();
        // The missing key throws a JSONException inside the plugin, and the call fails with code
        // 1.
        call(SET, json("{'value':'v'}"));
        assertEquals(1, answer(SET).code);
        assertError(0, "Error callNative " + SET + ": org.json.JSONException: No value for key ");
        // The stack trace is flattened onto one line, with no newline or tab before the first "
        // at".
        assertTrue(exceptions().get(0).matches("[^\\n\\t]* at org\\.json\\.JSONObject\\.get.*"));
        List<Throwable> recorded = FirebaseCrashlytics.getRecordedExceptions();
        assertEquals(1, recorded.size());
        // The recorded exception wraps the JSONException.
        assertTrue(recorded.get(0).getCause() instanceof JSONException);
    }
}
