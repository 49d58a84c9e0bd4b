// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The consent flow service; the flow always completes without error. */
public class AppLovinCmpService {
    public interface OnCompletedListener {
        /** Gets null on success. */
        void onCompleted(AppLovinCmpError error);
    }

    AppLovinCmpService() {
    }

    /** Posts onCompleted(null). */
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        // No consent form appears, unlike AppLovin.
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
    }
}
