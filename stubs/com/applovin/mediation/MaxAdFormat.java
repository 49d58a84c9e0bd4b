// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

/** An ad format; only the banner. */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);

    private final int heightDp;

    private MaxAdFormat(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The screen width and the format's height, in dp; records the context with the SDK. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        AppLovinSdk.getInstance(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Always 50 dp high; the real height adapts.
        return new AppLovinSdkUtils.Size(Math.round(metrics.widthPixels / metrics.density), heightDp);
    }
}
