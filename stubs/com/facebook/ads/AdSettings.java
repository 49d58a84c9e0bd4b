// Stand-in for the Audience Network SDK settings (not the real library): keeps the test device ids it is given.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Process-wide ad settings; only the test device list. */
public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    private AdSettings() {
    }

    /** Adds the ids to the kept list, skipping ones already present. */
    public static void addTestDevices(Collection<String> deviceIds) {
        for (String id : deviceIds) {
            if (!testDevices.contains(id)) {
                testDevices.add(id);
            }
        }
    }

    /** Test hook: forgets every kept test device id. */
    public static void clearTestDevices() {
        testDevices.clear();
    }

    /** Test hook: the test device ids added so far, in order. */
    public static List<String> getTestDevices() {
        return Collections.unmodifiableList(new ArrayList<>(testDevices));
    }
}
