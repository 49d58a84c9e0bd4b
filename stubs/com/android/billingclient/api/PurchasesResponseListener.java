// Stand-in for the Play Billing library (not the real library): an in-memory store that tests fill through hooks.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
