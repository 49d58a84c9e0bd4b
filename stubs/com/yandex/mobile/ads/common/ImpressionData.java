// Stand-in for the Yandex Mobile Ads SDK (not the real library): offline rewarded ads that load by unit id and show with the callbacks a real ad makes.
package com.yandex.mobile.ads.common;

/** Impression details as a raw JSON string. */
public class ImpressionData {
    private final String rawData;

    public ImpressionData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
