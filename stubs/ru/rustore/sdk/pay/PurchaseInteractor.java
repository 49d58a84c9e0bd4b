// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.AcknowledgementState;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseStatus;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;

/** Works on the purchases in the static store of {@link RuStorePayClient}. */
public final class PurchaseInteractor {
    PurchaseInteractor() {
    }

    public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
        // This stub always succeeds with Available and checks nothing, unlike the real SDK, which
        // can answer Unavailable with a cause when payments cannot be made.
        return Task.runOnMainLooper(PurchaseAvailabilityResult.Available::new);
    }

    /**
     * Fails for an unregistered product. Otherwise the user cancels (ProductPurchaseCancelled)
     * unless a test marked this purchase paid; a paid purchase is stored with the type the test
     * chose, whatever the preferred type.
     */
    public Task<ProductPurchaseResult> purchase(ProductPurchaseParams params, PreferredPurchaseType preferredType,
            SdkTheme theme, Bundle extras) {
        // No payment screen opens here, unlike the real SDK; the theme and extras are ignored, and
        // the outcome rests only on the mark set through markNextPurchasePaid.
        return Task.runOnMainLooper(() -> {
            synchronized (RuStorePayClient.class) {
                String productId = params.getProductId().getValue();
                if (!RuStorePayClient.PRODUCTS.containsKey(productId)) {
                    throw new RuStorePaymentException("Unknown product: " + productId);
                }
                PurchaseType type = RuStorePayClient.nextPaidType;
                RuStorePayClient.nextPaidType = null;
                if (type == null) {
                    throw new RuStorePaymentException.ProductPurchaseCancelled();
                }
                int n = ++RuStorePayClient.counter;
                OrderId orderId = params.getOrderId() != null ? params.getOrderId() : new OrderId("order-" + n);
                boolean twoStep = type == PurchaseType.TWO_STEP;
                ProductPurchase purchase = new ProductPurchase(new PurchaseId("purchase-" + n), params.getProductId(),
                        orderId, new InvoiceId("invoice-" + n), type,
                        twoStep ? ProductPurchaseStatus.PAID : ProductPurchaseStatus.CONFIRMED,
                        twoStep ? null : AcknowledgementState.PENDING, true);
                RuStorePayClient.PURCHASES.put(purchase.getPurchaseId().getValue(), purchase);
                return new ProductPurchaseResult(purchase.getPurchaseId());
            }
        });
    }

    public Task<Purchase> getPurchase(PurchaseId purchaseId) {
        return Task.runOnMainLooper(() -> find(purchaseId));
    }

    /** Lists stored purchases of the product type; the status and purchase type filter when not null. */
    public Task<List<Purchase>> getPurchases(ProductType productType, PurchaseStatus status, PurchaseType purchaseType) {
        return Task.runOnMainLooper(() -> {
            List<Purchase> list = new ArrayList<>();
            synchronized (RuStorePayClient.class) {
                for (ProductPurchase purchase : RuStorePayClient.PURCHASES.values()) {
                    boolean consumable = RuStorePayClient.CONSUMABLE.contains(purchase.getProductId().getValue());
                    ProductType type = consumable ? ProductType.CONSUMABLE_PRODUCT : ProductType.NON_CONSUMABLE_PRODUCT;
                    if (type == productType && (status == null || status == purchase.getStatus())
                            && (purchaseType == null || purchaseType == purchase.getPurchaseType())) {
                        list.add(purchase);
                    }
                }
            }
            return list;
        });
    }

    /** Turns a PAID purchase into CONFIRMED; fails for an unknown purchase or any other status. */
    public Task<Void> confirmTwoStepPurchase(PurchaseId purchaseId, String developerPayload) {
        return Task.runOnMainLooper(() -> {
            synchronized (RuStorePayClient.class) {
                ProductPurchase old = find(purchaseId);
                if (old.getStatus() != ProductPurchaseStatus.PAID) {
                    throw new RuStorePaymentException("Purchase is not paid: " + purchaseId);
                }
                store(old, ProductPurchaseStatus.CONFIRMED, old.getAcknowledgementState());
                return null;
            }
        });
    }

    /** Sets the acknowledgement state; fails for an unknown purchase. */
    public Task<Void> updateAcknowledgementState(PurchaseId purchaseId, AcknowledgementState state,
            String developerPayload) {
        return Task.runOnMainLooper(() -> {
            synchronized (RuStorePayClient.class) {
                ProductPurchase old = find(purchaseId);
                store(old, old.getStatus(), state);
                return null;
            }
        });
    }

    private static ProductPurchase find(PurchaseId purchaseId) {
        synchronized (RuStorePayClient.class) {
            ProductPurchase purchase = RuStorePayClient.PURCHASES.get(purchaseId.getValue());
            if (purchase == null) {
                throw new RuStorePaymentException("Unknown purchase: " + purchaseId);
            }
            return purchase;
        }
    }

    private static void store(ProductPurchase old, ProductPurchaseStatus status, AcknowledgementState state) {
        RuStorePayClient.PURCHASES.put(old.getPurchaseId().getValue(), new ProductPurchase(old.getPurchaseId(),
                old.getProductId(), old.getOrderId(), old.getInvoiceId(), old.getPurchaseType(), status, state,
                old.getSandbox()));
    }
}
