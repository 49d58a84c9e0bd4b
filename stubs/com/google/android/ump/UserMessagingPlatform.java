// Stand-in for the User Messaging Platform SDK (not the real library): a consent form that writes the IAB TCF values a real CMP writes.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * Consent is required until the form has been answered once; that fact is kept in the app's own
 * storage (file "ump_stand_in"), so clearing app data brings the form back.
 */
public class UserMessagingPlatform {
    private static final String STATE_FILE = "ump_stand_in";
    private static final String KEY_ANSWERED = "form_answered";
    private static final int PURPOSE_COUNT = 10;
    private static final int GOOGLE_VENDOR = 755;

    private static final ConsentInformation consentInformation = new ConsentInformation();
    private static boolean acceptAllNext;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /**
     * When consent is required, the form is answered asynchronously (decline, unless the test hook
     * asked for accept-all), the IAB TCF values are written to the default SharedPreferences and
     * the listener gets null. When not required, the listener gets null at once.
     */
    @SuppressWarnings("deprecation") // PreferenceManager: the store every TCF reader looks in
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (state(activity).getBoolean(KEY_ANSWERED, false)) {
            listener.onConsentFormDismissed(null);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean accept = acceptAllNext;
            acceptAllNext = false;
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", bits(PURPOSE_COUNT, accept ? PURPOSE_COUNT : 0))
                    .putString("IABTCF_VendorConsents", bits(GOOGLE_VENDOR, accept ? GOOGLE_VENDOR : 0))
                    .apply();
            state(activity).edit().putBoolean(KEY_ANSWERED, true).apply();
            listener.onConsentFormDismissed(null);
        });
    }

    /**
     * Test hook: the next consent form shown is answered "accept all" (purposes 1..10 and vendors
     * 1..755, Google being 755) instead of "decline" (all '0').
     */
    public static void acceptAllOnNextForm() {
        acceptAllNext = true;
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    /** A TCF bit string of the given length: '1' at positions 1..ones, '0' after. */
    private static String bits(int length, int ones) {
        char[] chars = new char[length];
        Arrays.fill(chars, '0');
        Arrays.fill(chars, 0, ones, '1');
        return new String(chars);
    }
}
