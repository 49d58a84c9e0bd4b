// Stand-in for the User Messaging Platform SDK (not the real library): a consent form that writes the IAB TCF values a real CMP writes.
package com.google.android.ump;

/** The consent form; shown through UserMessagingPlatform.loadAndShowConsentFormIfRequired. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** Gets null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
