// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** A purchase as the store reports it. */
public interface Purchase {
    PurchaseId getPurchaseId();

    OrderId getOrderId();

    InvoiceId getInvoiceId();

    PurchaseType getPurchaseType();

    PurchaseStatus getStatus();

    boolean getSandbox();
}
