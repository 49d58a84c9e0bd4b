/*
 * Turns Android activity lifecycle callbacks into bridge events. Shown and hidden events are sent
 * for every activity. Created, started, resumed, paused, stopped, saved-state and destroyed events
 * are sent only when EventBridge.access$37100 accepts the activity against activityNames. Each
 * event goes through sendAsync, which calls dispatch at once with the flag true and then posts an
 * EventBridge$8$2 task to Dispatcher. dispatch prepends a decoded prefix before calling
 * access$37000, and names are rebuilt by decodeKeyed with mixKey or decodeXor with xorKey, each
 * under its own lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class EventBridge$8 extends ActivityLifecycleAdapter {
    // Opaque counters: updated on every call, they only steer branches whose outcome is fixed.
    static int primaryCounter = 1;
    /**
     * Used only by decodeXor. Only its low 16 bits reach the output.
     */
    private static long xorKey = 1384324612079449931L;
    static int secondaryCounter;
    /**
     * Given to KeyedCipherState.prepare, and multiplied by the position offset inside
     * decodeKeyed's loop.
     */
    private static long mixKey = 4240266721058687362L;
    private EventBridge bridge;
    private List activityNames;

    EventBridge$8(EventBridge bridge, List activityNames) {
        this.bridge = bridge;
        this.activityNames = activityNames;
    }

    /**
     * Static entry point that reaches dispatch with the flag false, the counterpart of the direct
     * send with true in sendAsync.
     */
    static void access$36800(EventBridge$8 callbacks, String s, List list) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 67;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        callbacks.dispatch(s, false, list);
        int i4 = secondaryCounter + 47;
        primaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void onActivityShown(Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 103;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // Shown and hidden skip the access$37100 filter, unlike the other callbacks, so they are
        // sent for every activity.
        sendActivityEvent(decodeKeyed("",
                ViewConfiguration.getMinimumFlingVelocity() >> 16).intern(), activity);
        int i4 = secondaryCounter + 123;
        primaryCounter = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 42 / 0;
        }
    }

    @Override
    public final void onActivityHidden(Activity activity) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 83;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        sendActivityEvent(decodeKeyed("",
                ViewConfiguration.getKeyRepeatDelay() >> 16).intern(), activity);
        int i4 = primaryCounter + 59;
        secondaryCounter = i4 % 128;
        if (i4 % 2 != 0) {
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 103;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // Created and saved-state events carry the Bundle as a second list entry. All the other
        // events carry only the activity.
        if (EventBridge.access$37100(activity, activityNames)) {
            int i4 = primaryCounter + 121;
            secondaryCounter = i4 % 128;
            sendWithBundle((i4 % 2 != 0
                    ? decodeXor("",
                    16823 / (ViewConfiguration.getEdgeSlop() / 37))
                    : decodeXor("",
                    28211 - (ViewConfiguration.getEdgeSlop() >> 16))).intern(), activity, bundle);
        }
        int i4 = primaryCounter + 23;
        secondaryCounter = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 37 / 0;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 65;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        if (EventBridge.access$37100(activity, activityNames)) {
            sendActivityEvent(decodeXor("",
                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 27197).intern(), activity);
        }
        int i4 = secondaryCounter + 79;
        primaryCounter = i4 % 128;
        if (i4 % 2 == 0) {
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 91;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // The double negation leaves the test as it is: the event is sent only when access$37100
        // returns true.
        if (!!EventBridge.access$37100(activity, activityNames)) {
            sendActivityEvent(decodeKeyed("",
                    ViewConfiguration.getLongPressTimeout() >> 16).intern(), activity);
        }
        int i4 = secondaryCounter + 65;
        primaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 15;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        if (EventBridge.access$37100(activity, activityNames)) {
            int i4 = secondaryCounter + 77;
            primaryCounter = i4 % 128;
            int i5 = i4 % 2;
            // The decode seed is the sign of the packed group position, which is -1, 0 or 1.
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            sendActivityEvent(decodeKeyed("",
                    packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1).intern(), activity);
            int i6 = secondaryCounter + 107;
            primaryCounter = i6 % 128;
            int i7 = i6 % 2;
        }
        int i4 = primaryCounter + 89;
        secondaryCounter = i4 % 128;
        if (i4 % 2 != 0) {
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 7;
        secondaryCounter = i2 % 128;
        if (i2 % 2 != 0) {
            EventBridge.access$37100(activity, activityNames);
            throw null;
        }
        if (EventBridge.access$37100(activity, activityNames)) {
            sendActivityEvent(decodeXor("",
                    49255 - AndroidCharacter.getMirror('0')).intern(), activity);
        }
        int i3 = primaryCounter + 119;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 93;
        secondaryCounter = i2 % 128;
        if (i2 % 2 != 0) {
            EventBridge.access$37100(activity, activityNames);
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
        if (EventBridge.access$37100(activity, activityNames)) {
            // The seed is the size resolved from three zero arguments, and the bundle travels with
            // the activity.
            sendWithBundle(decodeKeyed("",
                    View.resolveSizeAndState(0, 0, 0)).intern(), activity, bundle);
            int i3 = secondaryCounter + 97;
            primaryCounter = i3 % 128;
            int i4 = i3 % 2;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 3;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        if (EventBridge.access$37100(activity, activityNames)) {
            int i4 = primaryCounter + 33;
            secondaryCounter = i4 % 128;
            int i5 = i4 % 2;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The seed is 1 minus the sign of the elapsed realtime.
            sendActivityEvent(decodeKeyed("",
                    1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern(), activity);
        }
    }

    private void sendActivityEvent(String s, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 57;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // Wraps the activity in an immutable one-element list before the event is sent twice.
        sendAsync(s, Collections.singletonList(activity));
        if (i3 != 0) {
            int i4 = 91 / 0;
        }
    }

    private void sendWithBundle(String s, Activity activity, Bundle bundle) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 31;
        secondaryCounter = i2 % 128;
        List list;
        if (i2 % 2 != 0) {
            Object[] os = new Object[2];
            os[1] = activity;
            os[1] = bundle;
            list = Arrays.asList(os);
        } else {
            // The order is activity then bundle. Receivers that read the list by position depend
            // on it.
            list = Arrays.asList(new Object[]{activity, bundle});
        }
        sendAsync(s, list);
    }

    private void sendAsync(String s, List<Object> list) {
        int i1 = 2 % 2;
        // The direct send with true runs before the task is posted, so it is issued first for each
        // event.
        dispatch(s, true, list);
        Dispatcher.post(new EventBridge$8$2(this, s, list));
        int i2 = secondaryCounter + 23;
        primaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            ((EventBridge$8) null).superHashCode();
            throw null;
        }
    }

    final void dispatch(String s, boolean z, List<Object> list) {
        int i1 = 2 % 2;
        // The final name is the decoded prefix plus the callback's suffix. z is passed through,
        // and the next flag is always false.
        EventBridge.access$37000(bridge,
                decodeKeyed("",
                TextUtils.getTrimmedLength("")).intern() + s, z, false, list);
        int i2 = primaryCounter + 59;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    // Keyed XOR decoding; the first four chars only seed the key and are dropped.
    private static String decodeKeyed(String s, int seed) {
        char[] input = (char[]) (s != null ? s.toCharArray() : s);
        String result;
        synchronized (KeyedCipherState.lock) {
            // The array returned by prepare is both the source of the four key chars and the
            // buffer decoded in place.
            char[] chars = KeyedCipherState.prepare(mixKey, input, seed);
            KeyedCipherState.index = 4;
            // The loop starts at 4 and writes only from there on, so chars[index % 4] always reads
            // the first four slots unchanged. For example, at index 6 the offset is 2 and the char
            // is XORed with chars[2] and 2*mixKey, cut to 16 bits.
            while (KeyedCipherState.index < chars.length) {
                KeyedCipherState.offset = KeyedCipherState.index - 4;
                chars[KeyedCipherState.index] = (char) (int) (chars[KeyedCipherState.index]
                        ^ chars[KeyedCipherState.index % 4] ^ KeyedCipherState.offset * mixKey);
                KeyedCipherState.index++;
            }
            // Leaves out the four key chars, so the result is chars.length - 4 long.
            result = new String(chars, 4, chars.length - 4);
        }
        return result;
    }

    // XOR decoding of an embedded string with a position-dependent key.
    private static String decodeXor(String s, int key) {
        char[] input = (char[]) (s != null ? s.toCharArray() : s);
        String result;
        // EventBridge$13's decoder uses the same XorCipherState. The lock stops one decode's key
        // and index from being reset by another running at the same time.
        synchronized (XorCipherState.lock) {
            XorCipherState.key = key;
            char[] output = new char[input.length];
            XorCipherState.index = 0;
            while (XorCipherState.index < input.length) {
                output[XorCipherState.index] = (char) (int) (input[XorCipherState.index]
                        ^ XorCipherState.index * XorCipherState.key ^ xorKey);
                XorCipherState.index++;
            }
            result = new String(output);
        }
        return result;
    }

    /**
     * Called only from the counter-driven branches of this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
