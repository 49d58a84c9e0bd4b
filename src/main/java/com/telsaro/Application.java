/*
 * Starts the Facebook SDK and Adjust when the app process is created, with Adjust's sandbox
 * environment in debug mode and production otherwise. The attribution callback is registered once,
 * at startup.
 */
package com.telsaro;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.facebook.FacebookSdk;
import com.telsaro.base.BaseApplication;
import com.telsaro.base.Utils;

/**
 * Starts the Facebook SDK and Adjust with the app, and hands Adjust's attribution changes to the
 * listener that AdjustPlugin sets.
 */
public class Application extends BaseApplication {
    private OnAttributionChangedListener onAttributionChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);

        String environment = Utils.getDebugMode(this) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, Utils.getAdjustToken(this), environment);
        // The field is read on each change, so a listener set after initSdk still gets later
        // changes; changes before one is set are dropped.
        config.setOnAttributionChangedListener(attribution -> {
            if (onAttributionChangedListener != null) {
                onAttributionChangedListener.onAttributionChanged(attribution);
            }
        });
        Adjust.initSdk(config);
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }
}
