// Stand-in for the Play Billing library (not the real library): an in-memory store that tests fill through hooks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client over a static in-memory store. The store holds only products and purchases put there by
 * test hooks and by paid purchase flows. Results are delivered on the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    /** Owned purchases by token. */
    private static final Map<String, Purchase> PURCHASES = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int counter;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, while the library's client uses it to bind to the
        // Play Store service.
        return new Builder();
    }

    /**
     * Test hook: registers a product. A SUBS product gets one offer (token "&lt;id&gt;:offer")
     * with one pricing phase; an INAPP product gets one-time offer details.
     */
    public static synchronized void registerProduct(String productId, String productType, String title,
            String description, String formattedPrice, long priceAmountMicros, String currencyCode) {
        PRODUCTS.put(productId, new ProductDetails(productId, productType, title, description,
                formattedPrice, priceAmountMicros, currencyCode, productId + ":offer"));
    }

    /** Test hook: the next launchBillingFlow ends paid instead of cancelled by the user. */
    public static synchronized void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** Test hook: forgets all products, purchases and the paid mark. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        PURCHASES.clear();
        nextPurchasePaid = false;
        counter = 0;
    }

    public boolean isReady() {
        return ready;
    }

    /** Becomes ready, then reports OK to the listener on the main looper. */
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
        // library, whose connection to the Play Store service can fail or drop.
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            List<UnfetchedProduct> unfetched = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product p : params.getProductList()) {
                    ProductDetails details = PRODUCTS.get(p.getProductId());
                    if (ready && details != null && details.getProductType().equals(p.getProductType())) {
                        found.add(details);
                    } else {
                        unfetched.add(new UnfetchedProduct(p.getProductId(), p.getProductType()));
                    }
                }
            }
            responseListener.onProductDetailsResponse(readyResult(),
                    new QueryProductDetailsResult(found, unfetched));
        });
    }

    /** Returns OK and reports the outcome later, or ITEM_ALREADY_OWNED at once for an owned product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return readyResult();
        }
        // Only the first product in the list is read and no purchase screen is shown: the test
        // hook's paid mark, not a user's choice as in the library, decides whether the flow ends
        // paid or cancelled.
        BillingFlowParams.ProductDetailsParams item = params.getProductDetailsParamsList().get(0);
        ProductDetails details = item.getProductDetails();
        String productId = details.getProductId();
        boolean paid;
        synchronized (BillingClient.class) {
            if (ownedPurchase(productId) != null) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
            if (ProductType.SUBS.equals(details.getProductType())
                    && !details.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.getOfferToken())) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token");
            }
            paid = nextPurchasePaid;
            nextPurchasePaid = false;
        }
        String packageName = activity.getPackageName();
        post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            Purchase purchase;
            synchronized (BillingClient.class) {
                counter++;
                purchase = new Purchase("GPA." + counter, productId, "token." + counter + "." + productId,
                        packageName, Purchase.PurchaseState.PURCHASED, false);
                PURCHASES.put(purchase.getPurchaseToken(), purchase);
            }
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), new ArrayList<>(List.of(purchase)));
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Lists the owned purchases whose product is of the requested type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> list = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (Purchase purchase : PURCHASES.values()) {
                    ProductDetails details = PRODUCTS.get(purchase.getProducts().get(0));
                    if (ready && details != null && details.getProductType().equals(params.getProductType())) {
                        list.add(purchase);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(readyResult(), list);
        });
    }

    /** Removes the purchase with the token; ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        post(() -> {
            BillingResult res = readyResult();
            if (ready) {
                synchronized (BillingClient.class) {
                    res = PURCHASES.remove(token) != null ? result(BillingResponseCode.OK, "")
                            : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
                }
            }
            responseListener.onConsumeResponse(res, token);
        });
    }

    /** Marks the purchase with the token acknowledged; ITEM_NOT_OWNED when there is none. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        String token = params.getPurchaseToken();
        post(() -> {
            BillingResult res = readyResult();
            if (ready) {
                synchronized (BillingClient.class) {
                    Purchase old = PURCHASES.get(token);
                    if (old == null) {
                        res = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
                    } else {
                        PURCHASES.put(token, old.acknowledged());
                        res = result(BillingResponseCode.OK, "");
                    }
                }
            }
            responseListener.onAcknowledgePurchaseResponse(res);
        });
    }

    private static Purchase ownedPurchase(String productId) {
        for (Purchase purchase : PURCHASES.values()) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private BillingResult readyResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        /**
         * Ignored in this stub, where a purchase is always created PURCHASED and never left
         * pending.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the stub never disconnects, so there is nothing to reconnect.
         */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * The library's build throws IllegalArgumentException without a listener or without
         * enablePendingPurchases; this stub builds in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
