/*
 * Forwards load, failure, show, click, reward, close, impression and revenue callbacks for a View
 * inside an Activity to EventBridge.access$37000. Each dispatch method casts its untyped arguments
 * and calls the matching typed handler. The handler decodes an event suffix and hands it to
 * reportEvent. reportEvent prepends a shared decoded prefix and sends the name with the immediate
 * flag, a false flag and a four-entry argument list. decode holds XorCipherState.lock, whose key
 * and index are also used by the XOR decoder in EventBridge$8.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.json.JSONObject;

final class EventBridge$13 extends ViewAdCallbacks {
    /**
     * Only the low 16 bits of this key reach the output, because each XOR result is cast to char.
     */
    private static long xorKey = -8128729215004909133L;
    // Opaque counters: updated on every call, they only steer branches whose outcome is fixed.
    private static int secondaryCounter;
    private static int primaryCounter = 1;
    private EventBridge bridge;
    /**
     * Passed unchanged as the immediate flag of every access$37000 call this instance makes.
     */
    private boolean immediate;

    EventBridge$13(EventBridge bridge, boolean immediate) {
        this.bridge = bridge;
        this.immediate = immediate;
    }

    @Override
    public final void dispatchLoad(JSONObject object, Object o, Object o1) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 89;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // A ClassCastException is thrown here if the caller passes anything other than a View and
        // an Activity.
        onLoad(object, (View) o, (Activity) o1);
        // With secondaryCounter at its initial 0, 0+89=89 is odd, so i3 is 1 and the call returns
        // normally.
        if (i3 == 0) {
            int i4 = 2 / 0;
        }
    }

    @Override
    public final void dispatchFailure(JSONObject object, Object o, Object o1, Object o2) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 121;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // The extra object o1 goes third, ahead of the Activity, the same order onFailure passes
        // on to reportEvent.
        onFailure(object, (View) o, o1, (Activity) o2);
        int i4 = secondaryCounter + 31;
        primaryCounter = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 16 / 0;
        }
    }

    @Override
    public final void dispatchShow(JSONObject object, Object o, Object o1) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 67;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        onShow(object, (View) o, (Activity) o1);
        if (i3 != 0) {
            ((EventBridge$13) null).superHashCode();
            throw null;
        }
        int i4 = primaryCounter + 13;
        secondaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void dispatchClick(JSONObject object, Object o, Object o1) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 7;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        onClick(object, (View) o, (Activity) o1);
        if (i3 != 0) {
            int i4 = 43 / 0;
        }
    }

    @Override
    public final void dispatchReward(JSONObject object, Object o, Object o1, Object o2) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 83;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // As in dispatchFailure, the reward payload sits between the View and the Activity.
        onReward(object, (View) o, o1, (Activity) o2);
        int i4 = primaryCounter + 95;
        secondaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void dispatchClose(JSONObject object, Object o, Object o1) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 45;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        onClose(object, (View) o, (Activity) o1);
        if (i3 != 0) {
            int i4 = 42 / 0;
        }
    }

    @Override
    public final void dispatchImpression(JSONObject object, Object o, Object o1) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 21;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        onImpression(object, (View) o, (Activity) o1);
        int i4 = secondaryCounter + 65;
        primaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void dispatchRevenue(JSONObject object, Object o, Object o1, Object o2) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 31;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // The revenue payload keeps the same third position as the failure and reward payloads.
        onRevenue(object, (View) o, o1, (Activity) o2);
        if (i3 == 0) {
            ((EventBridge$13) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onClick(JSONObject object, View view, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 67;
        secondaryCounter = i2 % 128;
        if (i2 % 2 != 0) {
            // The two branches decode the same literal and differ only in the key argument, so the
            // resulting suffix depends on which branch runs.
            reportEvent(decode("",
                    32158 >> TextUtils.getOffsetBefore("", 1)).intern(), object, view, null, activity);
            return;
        }
        reportEvent(decode("",
                26003 - TextUtils.getOffsetBefore("", 0)).intern(), object, view, null, activity);
    }

    @Override
    public final void onLoad(JSONObject object, View view, Activity activity) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 43;
        primaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            // The key is derived from the key-repeat timeout differently in each branch, again
            // changing only the key and never the literal.
            reportEvent(decode("",
                    ViewConfiguration.getKeyRepeatTimeout() % 14 * 54269).intern(), object, view, null, activity);
        } else {
            reportEvent(decode("",
                    54269 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), object, view, null, activity);
        }
        int i3 = primaryCounter + 47;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onReward(JSONObject object, View view, Object o, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 85;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // Reward, failure and revenue pass their extra object o through. The other handlers pass
        // null in that slot, so the list always has four entries.
        reportEvent(decode("",
                (ViewConfiguration.getJumpTapTimeout() >> 16) + 16553).intern(), object, view, o, activity);
        int i4 = primaryCounter + 125;
        secondaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void onFailure(JSONObject object, View view, Object o, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 77;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The key is 22342 plus the sign of the scroll friction, which is -1, 0 or 1.
        reportEvent(decode("",
                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 22342).intern(), object, view, o,
                activity);
        int i4 = primaryCounter + 123;
        secondaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public final void onShow(JSONObject object, View view, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 53;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // The key is 10391 plus the absolute gravity computed for zero arguments.
        reportEvent(decode("", Gravity.getAbsoluteGravity(0, 0) + 10391).intern(),
                object, view, null, activity);
        int i4 = primaryCounter + 113;
        secondaryCounter = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onClose(JSONObject object, View view, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 101;
        secondaryCounter = i2 % 128;
        if (i2 % 2 != 0) {
            reportEvent(decode("",
                    50440 / ExpandableListView.getPackedPositionChild(1L)).intern(), object, view, null, activity);
            return;
        }
        // The key is 50440 minus the child index taken from packed position 0.
        reportEvent(decode("",
                50440 - ExpandableListView.getPackedPositionChild(0L)).intern(), object, view, null, activity);
    }

    @Override
    public final void onRevenue(JSONObject object, View view, Object o, Activity activity) {
        int i1 = 2 % 2;
        int i2 = secondaryCounter + 89;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
        reportEvent(decode("",
                Drawable.resolveOpacity(0, 0) + 57251).intern(), object, view, o, activity);
        int i4 = primaryCounter + 95;
        secondaryCounter = i4 % 128;
        if (i4 % 2 != 0) {
            ((EventBridge$13) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onImpression(JSONObject object, View view, Activity activity) {
        int i1 = 2 % 2;
        int i2 = primaryCounter + 5;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
        // The impression key is 16603 minus the offset before index 0 of an empty string.
        reportEvent(decode("",
                16603 - TextUtils.getOffsetBefore("", 0)).intern(), object, view, null, activity);
        int i4 = primaryCounter + 37;
        secondaryCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    private void reportEvent(String s, JSONObject object, View view, Object o, Activity activity) {
        int i1 = 2 % 2;
        // The sent name is the decoded prefix followed by the handler's suffix. intern makes equal
        // names share one String. Arrays.asList keeps null entries and a fixed order: payload,
        // view, extra or null, activity.
        EventBridge.access$37000(bridge,
                decode("",
                android.os.Process.getGidForName("") + 19208).intern() + s, immediate, false,
                Arrays.asList(object, view, o, activity));
        int i2 = primaryCounter + 47;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    // XOR decoding of an embedded string with a position-dependent key.
    private static String decode(String s, int key) {
        char[] input = (char[]) (s != null ? s.toCharArray() : s);
        String result;
        synchronized (XorCipherState.lock) {
            // key and index live in shared static state, so the lock is held across the whole
            // loop. Without it, a concurrent decode could reset index in the middle of a string.
            XorCipherState.key = key;
            char[] output = new char[input.length];
            XorCipherState.index = 0;
            while (XorCipherState.index < input.length) {
                // Each output char is input[i] XOR i*key XOR xorKey, cut to 16 bits. For example,
                // at i=3 the position term is 3*key, so equal input chars at different positions
                // decode differently.
                output[XorCipherState.index] = (char) (int) (input[XorCipherState.index]
                        ^ XorCipherState.index * XorCipherState.key ^ xorKey);
                XorCipherState.index++;
            }
            result = new String(output);
        }
        return result;
    }

    /**
     * Exposes the superclass hashCode and is called only from the counter-driven branches of this
     * class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
