// Stand-in for the Adjust SDK (not the real library): third-party sharing switch and per-partner granular options.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    private final Boolean isEnabled;
    private final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    /** Null leaves sharing as it was and only sends the options. */
    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        granularOptions.computeIfAbsent(partnerName, p -> new LinkedHashMap<>()).put(key, value);
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    /** Partner name to its key/value options, in the order they were added. */
    public Map<String, Map<String, String>> getGranularOptions() {
        return granularOptions;
    }
}
