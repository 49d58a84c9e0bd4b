// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads;

/** An error with a code, a message and the domain that raised it. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
