// Stand-in for the Yandex Mobile Ads SDK (not the real library): offline rewarded ads that load by unit id and show with the callbacks a real ad makes.
package com.yandex.mobile.ads.common;

/** Why an ad failed to load. */
public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AdRequestError{code=" + code + ", description=" + description + "}";
    }
}
