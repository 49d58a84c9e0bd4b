// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** The one SDK instance of the process. */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    private static Context lastContext;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    /** Always the same instance; the context is remembered for views the SDK creates. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        lastContext = context;
        return instance;
    }

    /**
     * Stand-in internal: the Context last given to getInstance, AppLovinSdkUtils.dpToPx or
     * MaxAdFormat.getAdaptiveSize (null before any); MaxAdView is built on it.
     */
    public static synchronized Context getLastContext() {
        return lastContext;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    /** Posts onSdkInitialized; the SDK counts as initialized from then on. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration,
            SdkInitializationListener listener) {
        // The configuration is ignored here; the real SDK initializes with its SDK key and
        // mediation provider.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** There is no debugger offline; the request is only logged. */
    public void showMediationDebugger() {
        Log.d(TAG, "showMediationDebugger: no mediation debugger in the stand-in");
    }
}
