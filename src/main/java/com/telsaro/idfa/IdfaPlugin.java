/*
 * Looks up the device advertising id on a background thread when the plugin is built and hands it
 * to the activity through setIdfa. Amazon builds first read the "advertising_id" secure setting
 * and fall back to Google Play services when it is empty; other builds ask Play services only.
 * When no id is found or one of the caught exceptions is thrown, setIdfa is not called.
 */
package com.telsaro.idfa;

import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class IdfaPlugin extends AndroidWebViewPlugin {

    private static final String TAG = IdfaPlugin.class.getSimpleName();

    public IdfaPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);

        init(activity);
    }

    private void init(BaseAppActivity activity) {
        final boolean isAmazon = Utils.SOURCE_AMAZON.equals(Utils.getSource(activity));
        // Runs off the main thread because getAdvertisingIdInfo blocks on Play services and throws
        // when called from the main thread.
        AsyncTask.execute(() -> {
            AdvertisingIdClient.Info info;
            String idfa = null;
            try {
                // Amazon builds read the id from secure settings, falling back to Google Play services
                if (isAmazon) {
                    idfa = Settings.Secure.getString(activity.getContentResolver(), "advertising_id");
                }
                if (!isAmazon || TextUtils.isEmpty(idfa)) {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    // A null info leaves idfa null, which the emptiness check below treats like a
                    // missing id.
                    idfa = info != null ? info.getId(): null;
                }
                Log.d(TAG, "receive idfa " + idfa);
                if (!TextUtils.isEmpty(idfa)) {
                    activity.setIdfa(idfa);
                }
            } catch (IOException |
                    GooglePlayServicesRepairableException |
                    GooglePlayServicesNotAvailableException e) {
                Log.e(TAG, "error get idfa", e);
            }
        });
    }

}
