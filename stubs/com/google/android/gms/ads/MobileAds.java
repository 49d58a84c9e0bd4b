// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/** SDK entry point: initialization and the global request configuration. */
public class MobileAds {
    /** Key of the one built-in adapter reported by initialization. */
    private static final String BUILT_IN_ADAPTER = "com.google.android.gms.ads.MobileAds";

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Completes on the main looper with the built-in adapter "ready", latency counted from this call. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(() -> {
            int latency = (int) (SystemClock.elapsedRealtime() - start);
            AdapterStatus status = new AdapterStatus("ready", latency);
            if (listener != null) {
                listener.onInitializationComplete(
                        new InitializationStatus(Collections.singletonMap(BUILT_IN_ADAPTER, status)));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Test hook: the configuration last given to setRequestConfiguration. */
    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
