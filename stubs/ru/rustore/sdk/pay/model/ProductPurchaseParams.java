// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** What to buy. Only the product id and the optional order id are used; the rest is accepted and ignored. */
public final class ProductPurchaseParams {
    private final ProductId productId;
    private final OrderId orderId;

    public ProductPurchaseParams(ProductId productId, Integer quantity, OrderId orderId, String payload,
            AppUserId appUserId, String developerPayload) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public ProductId getProductId() {
        return productId;
    }

    /** Null when the store picks the order id. */
    public OrderId getOrderId() {
        return orderId;
    }
}
