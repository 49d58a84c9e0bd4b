// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** The outcome of a paid purchase flow: only the id of the new purchase. */
public final class ProductPurchaseResult {
    private final PurchaseId purchaseId;

    public ProductPurchaseResult(PurchaseId purchaseId) {
        this.purchaseId = purchaseId;
    }

    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    @Override
    public String toString() {
        return "ProductPurchaseResult{purchaseId=" + purchaseId + "}";
    }
}
