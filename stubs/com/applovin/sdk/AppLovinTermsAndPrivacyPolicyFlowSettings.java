// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

import android.net.Uri;

/** Settings of the terms and privacy policy flow; keeps what it is set to. */
public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    private boolean enabled;
    private Uri privacyPolicyUri;
    private Uri termsOfServiceUri;

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri uri) {
        this.privacyPolicyUri = uri;
    }

    public void setTermsOfServiceUri(Uri uri) {
        this.termsOfServiceUri = uri;
    }

    /** Test hook: the value last given to setEnabled. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Test hook: the value last given to setPrivacyPolicyUri. */
    public Uri getPrivacyPolicyUri() {
        return privacyPolicyUri;
    }

    /** Test hook: the value last given to setTermsOfServiceUri. */
    public Uri getTermsOfServiceUri() {
        return termsOfServiceUri;
    }
}
