// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Adapter statuses keyed by adapter class name. */
public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
