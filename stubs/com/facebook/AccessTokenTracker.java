// Stand-in for the Facebook SDK token tracker (not the real library): hears changes of the current access token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Tracks from construction until stopTracking(). */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

    public AccessTokenTracker() {
        TRACKING.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKING.remove(this);
    }

    /** Called on the main looper; trackers stopped before delivery are skipped. */
    static void dispatch(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKING)) {
            if (TRACKING.contains(tracker)) {
                tracker.onCurrentAccessTokenChanged(oldToken, newToken);
            }
        }
    }

    static void clearAll() {
        TRACKING.clear();
    }
}
