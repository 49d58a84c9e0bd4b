// Stand-in for the Yandex Mobile Ads SDK (not the real library): offline rewarded ads that load by unit id and show with the callbacks a real ad makes.
package com.yandex.mobile.ads.common;

/** An ad request; carries nothing offline. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
