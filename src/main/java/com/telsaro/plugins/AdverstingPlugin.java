/*
 * Collects two attribution values for the WebView app: the device advertising id and the Play
 * install referrer. Construction starts a background lookup. On Amazon builds it first reads the
 * "advertising_id" secure setting, and in every other case it falls back to Google Play services.
 * A non-empty result is handed to the activity through setIdfa. getInstallReferrer connects to the
 * Play Install Referrer service and reports the referrer URL, or a failure code, to a JS callback.
 */
package com.telsaro.plugins;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdverstingPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AdverstingPlugin.class.getSimpleName();

    public AdverstingPlugin(WebView view, BaseAppActivity activity) {
        super(view, activity);
        init(activity);
    }

    /**
     * The source is resolved on the calling thread, and the lookup runs through AsyncTask.execute
     * because getAdvertisingIdInfo blocks and must stay off the main thread. For example, on
     * Amazon with an empty setting, the Google lookup is used instead.
     */
    private void init(final BaseAppActivity activity) {
        final String source = Utils.getSource(activity);
        final boolean isAmazon = Utils.SOURCE_AMAZON.equals(source);
        AsyncTask.execute(() -> {
            try {
                String idfa = "";
                if(isAmazon) {
                    idfa = Settings.Secure.getString(activity.getContentResolver(), "advertising_id");
                }
                if (!isAmazon|| TextUtils.isEmpty(idfa)) {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    // A null info object gives a null idfa, which the check below skips.
                    idfa = idInfo != null ? idInfo.getId() : null;
                }
                Log.d(TAG, "receive idfa " + idfa);
                // A null or empty id is never passed to setIdfa. Play services exceptions are only
                // logged, so in that case the activity receives nothing.
                if (!TextUtils.isEmpty(idfa)) {
                    activity.setIdfa(idfa);
                }
            } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException error) {
                Log.e(TAG, "error get idfa", error);
            }
        });
    }

    /**
     * A new client is built on each call, and JS is answered once per setup-finished callback. ref
     * stays null for FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE, any unlisted code, or a
     * RemoteException, and each of these leads to CODE_FAILED.
     */
    public void getInstallReferrer(final String callbackName) {
        Log.d(TAG, "extractInstallReferrer");
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String ref = null;
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ref = referrerClient.getInstallReferrer().getInstallReferrer();
                            Log.d(TAG, "extractedInstallReferrer " + ref);
                        } catch (RemoteException e) {
                            Log.d(TAG, "extractInstallReferrer error: " + e.getMessage());
                        }
                        // Ends the connection whether or not the read threw; the failure branches
                        // never had a usable connection to end.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.d(TAG, "extractInstallReferrer: API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d(TAG, "extractInstallReferrer: connection couldn't be established");
                        break;
                }

                if (ref != null) {
                    callJSCallback(callbackName, CODE_SUCCEED, Utils.jsonOf("referrerUrl", ref));
                } else {
                    callJSCallback(callbackName, CODE_FAILED);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
