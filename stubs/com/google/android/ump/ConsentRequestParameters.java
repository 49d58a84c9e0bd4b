// Stand-in for the User Messaging Platform SDK (not the real library): a consent form that writes the IAB TCF values a real CMP writes.
package com.google.android.ump;

/** Parameters of a consent info update; none are needed offline. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
