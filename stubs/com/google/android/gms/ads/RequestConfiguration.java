// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Global request settings: test device ids and the maximum content rating. */
public class RequestConfiguration {
    /**
     * Only G is defined here; the real class also has PG, T, MA and the unspecified empty rating.
     */
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final List<String> testDeviceIds;
    private final String maxAdContentRating;

    private RequestConfiguration(List<String> testDeviceIds, String maxAdContentRating) {
        this.testDeviceIds = testDeviceIds;
        this.maxAdContentRating = maxAdContentRating;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public static class Builder {
        private List<String> testDeviceIds = Collections.emptyList();
        private String maxAdContentRating = "";

        /** Copies the list, so later changes to the caller's list do not leak in. */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds == null
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, maxAdContentRating);
        }
    }
}
