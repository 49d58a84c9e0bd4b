/*
 * Exposes the Play install referrer to the web view's JavaScript. A JS call opens an
 * InstallReferrerClient connection, and once setup finishes the listener reads the referrer
 * string. It then answers the same call context with success and a JSON object holding that
 * string, or with failure. Each call builds its own client, so calls share no state.
 */
package com.telsaro.plugins;

import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

public class AdvertisingPlugin extends AndroidWebViewPlugin {

    private static final String TAG = AdvertisingPlugin.class.getSimpleName();

    public AdvertisingPlugin(WebView view, BaseAppActivity activity) {
        super(view, activity);
    }

    /**
     * Returns at once; the result reaches JavaScript later, from the setup listener.
     */
    public void getInstallReferrer(JsCallContext context) {
        Log.d(TAG, "extractInstallReferrer");

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String referrerUrl = null;
                // Any response code not listed here leaves referrerUrl null and so ends as a
                // failure callback.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            referrerUrl = referrerDetails.getInstallReferrer();
                            Log.d(TAG, "extractedInstallReferrer " + referrerUrl);
                        } catch (RemoteException e) {
                            Log.d(TAG, "extractInstallReferrer error: " + e.getMessage());
                        }
                        // The connection is closed only on the OK path, whether reading the
                        // referrer succeeded or threw.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.d(TAG, "extractInstallReferrer: API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d(TAG, "extractInstallReferrer: connection couldn't be established");
                        break;
                }

                // A null referrer, whether from a non-OK code, a RemoteException or a null string,
                // is reported as CODE_FAILED with no payload.
                if (referrerUrl != null) {
                    callJSCallback(context,
                            CODE_SUCCEED,
                            Utils.jsonOf("referrerUrl", referrerUrl));
                } else {
                    callJSCallback(context, CODE_FAILED);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }
}
