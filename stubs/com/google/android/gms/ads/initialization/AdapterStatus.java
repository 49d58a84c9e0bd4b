// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads.initialization;

/** The initialization outcome of one adapter. */
public class AdapterStatus {
    private final String description;
    private final int latency;

    public AdapterStatus(String description, int latency) {
        this.description = description;
        this.latency = latency;
    }

    /**
     * The real class also has getInitializationState, which gives an enum; this stub has no state.
     */
    public String getDescription() {
        return description;
    }

    /** Milliseconds from the initialize call to completion. */
    public int getLatency() {
        return latency;
    }
}
