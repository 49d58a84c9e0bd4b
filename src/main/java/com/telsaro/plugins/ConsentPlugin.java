/*
 * Turns the IAB TCF values in the default `SharedPreferences` into three consent flags and pushes
 * them to registered listeners. Every preference change runs `onConsentUpdate`, which recomputes
 * the value and notifies listeners only when it differs from the last value sent that way.
 * Registering a listener immediately hands it the current value. Outside GDPR every flag is
 * granted; inside GDPR the flags require the vendor bit and specific purpose bits.
 */
package com.telsaro.plugins;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

import java.util.ArrayList;

public class ConsentPlugin extends AndroidWebViewPlugin {

    private static final String TAG = "ConsentPlugin";
    /**
     * All four constants are 1-based positions in the TCF consent strings, turned into string
     * indexes by `hasBit`.
     */
    private static final int GOOGLE_VENDOR = 755;
    private static final int STORE_DATA_ON_DEVICE = 1;
    private static final int CREATE_AD_PROFILES = 3;
    private static final int USE_AD_PROFILES = 4;

    public interface ConsentUpdateListener {
        void onConsentUpdate(final ConsentValue value);
    }

    public static class ConsentValue {
        public boolean gdprApplies;
        public boolean adPersonalization;
        public boolean adUserData;

        @Override
        public String toString() {
            return "gdprApplies - " + gdprApplies + ", adPersonalization - " + adPersonalization + ", adUserData - " + adUserData;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when all three flags match; a null or any other type is never equal.
            if (o instanceof ConsentValue) {
                return ((this.gdprApplies == ((ConsentValue)o).gdprApplies))
                        && ((this.adPersonalization == ((ConsentValue)o).adPersonalization))
                        && ((this.adUserData == ((ConsentValue)o).adUserData));
            }
            return false;
        }
    }

    private ArrayList<ConsentUpdateListener> consentUpdateListeners = new ArrayList<>();
    private ConsentValue consentValue;
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public ConsentPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Fires on any key change, not just the IABTCF keys. Redundant notifications are filtered
        // out in `onConsentUpdate`.
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                onConsentUpdate();
            }
        });
    }

    public void onConsentUpdate() {
        ConsentValue value = getConsentValue();
        // `consentValue` starts as null, so the first call always notifies.
        if (!value.equals(consentValue)) {
            consentValue = value;

            for (ConsentUpdateListener listener: consentUpdateListeners) {
                listener.onConsentUpdate(value);
            }
        }
    }

    public void registerConsentUpdateListener(ConsentUpdateListener listener) {
        consentUpdateListeners.add(listener);

        // This does not update `consentValue`, so a later `onConsentUpdate` can send the same
        // value to this listener again.
        listener.onConsentUpdate(getConsentValue());
    }

    public ConsentValue getConsentValue() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

        // A missing key reads as 0 and is treated as GDPR not applying.
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);
        String purposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = sharedPref.getString("IABTCF_VendorConsents", "");

        Log.d(TAG, "IABTCF gdprApplies - " + gdprApplies + ", purposeConsents - " + purposeConsents + ", vendorConsents - " + vendorConsents);

        ConsentValue result = new ConsentValue();
        result.gdprApplies = true;
        result.adPersonalization = false;
        result.adUserData = false;

        // Any value other than 1 grants both flags.
        if (gdprApplies != 1) {
            result.gdprApplies = false;
            result.adPersonalization = true;
            result.adUserData = true;
            return result;
        }

        // Without the vendor bit both flags stay false. Example: with purposes "1011", purposes 3
        // and 4 are '1', so `adPersonalization` is true, and purpose 1 is '1', so `adUserData` is
        // true.
        if (hasBit(vendorConsents, GOOGLE_VENDOR)) {
            result.adPersonalization = hasBit(purposeConsents, CREATE_AD_PROFILES) && hasBit(purposeConsents, USE_AD_PROFILES);
            result.adUserData = hasBit(purposeConsents, STORE_DATA_ON_DEVICE);
        }

        return result;
    }

    /**
     * Position `bit` is 1-based and must hold the character '1'. A string shorter than that
     * position, including an empty one, returns false.
     */
    private boolean hasBit(String str, int bit) {
        int index = bit - 1;
        if (index < str.length()) {
            return Character.compare('1', str.charAt(index)) == 0;
        }
        return false;
    }
}
