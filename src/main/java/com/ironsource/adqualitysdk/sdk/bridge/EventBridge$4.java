/*
 * Turns activity attach and detach notifications into bridge events. Each notification decodes an
 * event suffix from charTable and passes it to handleActivity. handleActivity asks
 * EventBridge.access$37100 whether the activity matches activityNames. On a match it prepends a
 * decoded prefix, sends the event at once with flags true and false, and posts an EventBridge$4$4
 * task to Dispatcher for a second send with both flags false. decode builds its strings from
 * slices of charTable while holding BitCipherState.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

final class EventBridge$4 implements ActivityListener {
    // Opaque counters: updated on every call, they only steer branches whose outcome is fixed.
    private static int secondaryCounter;
    private static int primaryCounter = 1;
    private static char[] charTable = {};
    final EventBridge this$0;
    /**
     * The names given to access$37100 for every activity check. The constructor stores the list by
     * reference.
     */
    private List activityNames;

    EventBridge$4(EventBridge bridge, List activityNames) {
        this$0 = bridge;
        this.activityNames = activityNames;
    }

    @Override
    public final void onActivityAttached(Activity activity) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 103;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        handleActivity(decode("", new int[]{}, true).intern(), activity, activityNames);
        int i3 = secondaryCounter + 35;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 6 / 0;
        }
    }

    @Override
    public final void onActivityDetached(Activity activity) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 41;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        int[] layout = {};
        // Both branches decode with the same arguments, so the suffix does not depend on the
        // counter.
        handleActivity((i2 == 0 ? decode("", layout, false)
                : decode("", layout, false)).intern(),
                activity, activityNames);
    }

    private void handleActivity(String s, Activity activity, List<String> list) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 117;
        primaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
            EventBridge.access$37100(activity, list);
            throw null;
        }
        // An activity that does not match produces neither the immediate event nor the queued
        // task.
        if (EventBridge.access$37100(activity, list)) {
            String eventName = decode("",
                    new int[]{}, true).intern() + s;
            EventBridge.access$37000(this$0, eventName, true, false, Collections.singletonList(activity));
            // The immediate send is issued before the task is posted, so for the same event it is
            // always issued first.
            Dispatcher.post(new EventBridge$4$4(this, eventName, activity));
        }
        int i2 = primaryCounter + 103;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    // Decodes a slice of charTable: layout holds offset, length, shift and rotation.
    private static String decode(String s, int[] layout, boolean reverse) {
        try {
            byte[] bits = (byte[]) (s != null ? s.getBytes("") : s);
            String result;
            synchronized (BitCipherState.lock) {
                int offset = layout[0];
                int length = layout[1];
                int shift = layout[2];
                int rotation = layout[3];
                char[] table = charTable;
                char[] chars = new char[length];
                // Copying the slice leaves charTable unchanged between calls. An offset plus
                // length past the table's end makes arraycopy throw.
                System.arraycopy(table, offset, chars, 0, length);
                if (bits != null) {
                    char[] decoded = new char[length];
                    BitCipherState.index = 0;
                    char previous = '\0';
                    // A 1 bit adds one after doubling, and each result also subtracts the previous
                    // result. For example, chars 3 and 5 with bits 1 and 0 give 3*2+1-0 = 7, then
                    // 5*2-7 = 3.
                    while (BitCipherState.index < length) {
                        if (bits[BitCipherState.index] == 1) {
                            decoded[BitCipherState.index] = (char) ((chars[BitCipherState.index] << 1) + 1 - previous);
                        } else {
                            decoded[BitCipherState.index] = (char) ((chars[BitCipherState.index] << 1) - previous);
                        }
                        previous = decoded[BitCipherState.index];
                        BitCipherState.index++;
                    }
                    chars = decoded;
                }
                // Rotates left by rotation. With length 5 and rotation 2, [a,b,c,d,e] becomes
                // [c,d,e,a,b]. The copy keeps the reads apart from the overlapping writes.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int i4 = length - rotation;
                    System.arraycopy(copy, 0, chars, i4, rotation);
                    System.arraycopy(copy, rotation, chars, 0, i4);
                }
                // Reversal runs after the bit step and rotation but before the shift. The steps
                // must stay in this order to produce the same text.
                if (reverse) {
                    char[] reversed = new char[length];
                    BitCipherState.index = 0;
                    while (BitCipherState.index < length) {
                        reversed[BitCipherState.index] = chars[length - BitCipherState.index - 1];
                        BitCipherState.index++;
                    }
                    chars = reversed;
                }
                // Subtracts layout[2], the same value as shift, from every char. A shift of zero
                // or less leaves the chars unchanged.
                if (shift > 0) {
                    BitCipherState.index = 0;
                    while (BitCipherState.index < length) {
                        chars[BitCipherState.index] = (char) (chars[BitCipherState.index] - layout[2]);
                        BitCipherState.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            // Any Throwable, including a checked charset exception from getBytes, reaches the
            // caller with its original type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and erasure makes this cast
        // unchecked, so the original Throwable is thrown as it is. The RuntimeException return
        // type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
