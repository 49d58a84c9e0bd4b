// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads;

/** The value paid for an ad impression, in micros of the currency. */
public final class AdValue {
    /** Precision types of a reported value. */
    public static final class PrecisionType {
        /**
         * Only UNKNOWN is defined here; the real class also has ESTIMATED, PUBLISHER_PROVIDED and
         * PRECISE.
         */
        public static final int UNKNOWN = 0;

        private PrecisionType() {
        }
    }

    private final long valueMicros;
    private final String currencyCode;
    private final int precisionType;

    public AdValue(long valueMicros, String currencyCode, int precisionType) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}
