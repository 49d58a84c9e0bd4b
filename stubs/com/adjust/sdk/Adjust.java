// Stand-in for the Adjust SDK (not the real library): keeps what the app sends so tests can read it, and gives attribution only when a test does.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static final List<AdjustEvent> events = new ArrayList<>();
    private static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    private static final List<AdjustThirdPartySharing> sharings = new ArrayList<>();
    private static final List<PendingRead> pendingReads = new ArrayList<>();

    private Adjust() {
    }

    /**
     * Only keeps the config; the real Adjust SDK starts itself here and reports attribution from
     * its servers, which this stub gives only through setAttributionForTest.
     */
    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /**
     * Events, ad revenues and sharing settings are only kept in lists here; the real SDK sends
     * them to Adjust.
     */
    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        sharings.add(sharing);
    }

    /**
     * Answers on the main looper with the current attribution; when there is none, waits for one
     * to arrive and answers null once timeoutMs has passed without one.
     */
    public static synchronized void getAttributionWithTimeout(Context context, long timeoutMs,
                                                              OnAttributionReadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (attribution != null) {
            AdjustAttribution current = attribution;
            main.post(() -> listener.onAttributionRead(current));
            return;
        }
        PendingRead read = new PendingRead(listener);
        pendingReads.add(read);
        main.postDelayed(() -> {
            boolean waiting;
            synchronized (Adjust.class) {
                waiting = pendingReads.remove(read);
            }
            if (waiting) {
                listener.onAttributionRead(null);
            }
        }, timeoutMs);
    }

    /**
     * Test hook: the attribution arrives from the server. A new or changed one is kept, answers
     * pending getAttributionWithTimeout calls and, once initSdk has run, is passed to the config's
     * OnAttributionChangedListener on the main looper. Null clears it without telling anyone.
     */
    public static synchronized void setAttributionForTest(AdjustAttribution given) {
        if (given == null) {
            attribution = null;
            return;
        }
        if (given.equals(attribution)) {
            return;
        }
        AdjustAttribution current = copy(given);
        attribution = current;
        Handler main = new Handler(Looper.getMainLooper());
        for (PendingRead read : pendingReads) {
            main.post(() -> read.listener.onAttributionRead(current));
        }
        pendingReads.clear();
        AdjustConfig started = config;
        if (started != null) {
            main.post(() -> {
                OnAttributionChangedListener listener = started.getOnAttributionChangedListener();
                if (listener != null) {
                    listener.onAttributionChanged(current);
                }
            });
        }
    }

    /** Test hook: the config given to initSdk, or null before it ran. */
    public static synchronized AdjustConfig getConfigForTest() {
        return config;
    }

    /** Test hook: the events tracked so far, oldest first. */
    public static synchronized List<AdjustEvent> getTrackedEventsForTest() {
        return new ArrayList<>(events);
    }

    /** Test hook: the ad revenues tracked so far, oldest first. */
    public static synchronized List<AdjustAdRevenue> getTrackedAdRevenuesForTest() {
        return new ArrayList<>(adRevenues);
    }

    /** Test hook: the third-party sharing settings tracked so far, oldest first. */
    public static synchronized List<AdjustThirdPartySharing> getTrackedThirdPartySharingsForTest() {
        return new ArrayList<>(sharings);
    }

    /** Test hook: forgets the config, the attribution, pending reads and everything tracked. */
    public static synchronized void resetForTest() {
        config = null;
        attribution = null;
        events.clear();
        adRevenues.clear();
        sharings.clear();
        pendingReads.clear();
    }

    private static AdjustAttribution copy(AdjustAttribution a) {
        AdjustAttribution c = new AdjustAttribution();
        c.trackerToken = a.trackerToken;
        c.trackerName = a.trackerName;
        c.network = a.network;
        c.campaign = a.campaign;
        c.adgroup = a.adgroup;
        c.creative = a.creative;
        c.clickLabel = a.clickLabel;
        c.costType = a.costType;
        c.costAmount = a.costAmount;
        c.costCurrency = a.costCurrency;
        c.fbInstallReferrer = a.fbInstallReferrer;
        return c;
    }

    private static final class PendingRead {
        final OnAttributionReadListener listener;

        PendingRead(OnAttributionReadListener listener) {
            this.listener = listener;
        }
    }
}
