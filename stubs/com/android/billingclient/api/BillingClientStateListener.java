// Stand-in for the Play Billing library (not the real library): an in-memory store that tests fill through hooks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
