// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation;

/** Why an ad failed to load or display. */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
