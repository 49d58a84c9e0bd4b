// Stand-in for the Play Billing library (not the real library): an in-memory store that tests fill through hooks.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An immutable purchase of one product; acknowledging it stores a new copy. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final String packageName;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String originalJson;

    Purchase(String orderId, String productId, String purchaseToken, String packageName, int purchaseState,
            boolean acknowledged) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        try {
            // The JSON lacks fields the library's purchase carries, such as purchase time,
            // quantity and auto-renewal, and this stub has no signature.
            this.originalJson = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", purchaseState)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Purchase acknowledged() {
        return new Purchase(orderId, productId, purchaseToken, packageName, purchaseState, true);
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** JSON with orderId, packageName, productId, purchaseToken, purchaseState (as getPurchaseState) and acknowledged. */
    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
