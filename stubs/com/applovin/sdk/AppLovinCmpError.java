// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

/** An error of the consent flow; the stand-in never reports one. */
public class AppLovinCmpError {
    private final String message;

    public AppLovinCmpError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AppLovinCmpError{message=" + message + "}";
    }
}
