/*
 * Adapts a RemoteFunction into a WebViewProvider. getWebViews calls the function with
 * EventBridge.access$36900(bridge), the bridge and a one-element list holding the target, then
 * casts the returned value to a list of WebViews. On failure it logs the identifier and returns
 * null instead. decrypt rebuilds the log texts and holds TeaCipherState.lock while it runs.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

final class EventBridge$1 implements WebViewProvider {
    // Opaque counters: updated on every call, they only steer branches whose outcome is fixed.
    private static int primaryCounter = 1;
    private static char key2 = '\u98a4';
    private static int secondaryCounter;
    private static char key3 = '\u7b00';
    private static char key1 = '\u24fa';
    private static char key0 = '\ufb58';
    private EventBridge bridge;
    private RemoteFunction function;
    /**
     * Appended to the error message, so each logged failure names the provider it came from.
     */
    private String identifier;

    EventBridge$1(EventBridge bridge, RemoteFunction function, String identifier) {
        this.bridge = bridge;
        this.function = function;
        this.identifier = identifier;
    }

    @Override
    public final List<WebView> getWebViews(Object target) {
        int i = 2 % 2;
        int i1 = primaryCounter + 7;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        List list;
        // Any Exception from invoke, getValue or the List cast is caught below, so callers get
        // null and must handle it.
        try {
            // Only secondaryCounter is written in this class, so primaryCounter stays 1. 1+7=8 is
            // even, so this first branch is taken, and 1+81=82 below is even, so the list is
            // returned.
            if (i2 == 0) {
                list = (List) function.invoke(EventBridge.access$36900(bridge), bridge, Collections.singletonList(target))
                        .getValue();
            } else {
                List list1 = (List) function.invoke(EventBridge.access$36900(bridge), bridge, Collections.singletonList(target))
                        .getValue();
                throw null;
            }
        } catch (Exception e) {
            // The tag length is Color.blue(0)+16 = 16. The message length is -16777188 -
            // Color.rgb(0,0,0) = -16777188 + 16777216 = 28.
            Logger.error(decrypt("", Color.blue(0) + 16).intern(),
                    decrypt("", -16777188 - Color.rgb(0, 0, 0)).intern() + identifier);
            return null;
        }
        int i3 = primaryCounter + 81;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return list;
    }

    // TEA-style decryption of an embedded string, two chars per block.
    private static String decrypt(String s, int length) {
        char[] input = (char[]) (s != null ? s.toCharArray() : s);
        String result;
        synchronized (TeaCipherState.lock) {
            char[] output = new char[input.length];
            TeaCipherState.index = 0;
            char[] block = new char[2];
            // Each step reads two chars, so the input length must be even. Every mixing step is
            // computed in int and cast back to char, which wraps it modulo 65536.
            while (TeaCipherState.index < input.length) {
                block[0] = input[TeaCipherState.index];
                block[1] = input[TeaCipherState.index + 1];
                // sum starts at 58224 and drops by 40503 in each of the 16 rounds. Each round
                // first undoes block[1] using block[0], then undoes block[0] using the new
                // block[1].
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char c = block[1];
                    char c1 = block[0];
                    char c2 = (char) (c - (c1 + sum ^ (c1 << 4) + key2 ^ (c1 >>> 5) + key3));
                    block[1] = c2;
                    int i3 = c2 + sum ^ (c2 << 4) + key0;
                    block[0] = (char) (c1 - ((c2 >>> 5) + key1 ^ i3));
                    sum -= 40503;
                }
                output[TeaCipherState.index] = block[0];
                output[TeaCipherState.index + 1] = block[1];
                TeaCipherState.index += 2;
            }
            // Only the first length chars are kept, so padding left by the two-char blocks is
            // dropped.
            result = new String(output, 0, length);
        }
        return result;
    }
}
