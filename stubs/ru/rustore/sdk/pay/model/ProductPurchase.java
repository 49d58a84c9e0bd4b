// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** An immutable purchase of a product; changes are stored as new copies. */
public final class ProductPurchase implements Purchase {
    private final PurchaseId purchaseId;
    private final ProductId productId;
    private final OrderId orderId;
    private final InvoiceId invoiceId;
    private final PurchaseType purchaseType;
    private final ProductPurchaseStatus status;
    private final AcknowledgementState acknowledgementState;
    private final boolean sandbox;

    public ProductPurchase(PurchaseId purchaseId, ProductId productId, OrderId orderId, InvoiceId invoiceId,
            PurchaseType purchaseType, ProductPurchaseStatus status, AcknowledgementState acknowledgementState,
            boolean sandbox) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.orderId = orderId;
        this.invoiceId = invoiceId;
        this.purchaseType = purchaseType;
        this.status = status;
        this.acknowledgementState = acknowledgementState;
        this.sandbox = sandbox;
    }

    @Override
    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    public ProductId getProductId() {
        return productId;
    }

    @Override
    public OrderId getOrderId() {
        return orderId;
    }

    @Override
    public InvoiceId getInvoiceId() {
        return invoiceId;
    }

    @Override
    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    @Override
    public ProductPurchaseStatus getStatus() {
        return status;
    }

    /** Null for a two-step purchase until it is set. */
    public AcknowledgementState getAcknowledgementState() {
        return acknowledgementState;
    }

    @Override
    public boolean getSandbox() {
        return sandbox;
    }

    @Override
    public String toString() {
        return "ProductPurchase{purchaseId=" + purchaseId + ", productId=" + productId + ", orderId=" + orderId
                + ", invoiceId=" + invoiceId + ", purchaseType=" + purchaseType + ", status=" + status
                + ", acknowledgementState=" + acknowledgementState + ", sandbox=" + sandbox + "}";
    }
}
