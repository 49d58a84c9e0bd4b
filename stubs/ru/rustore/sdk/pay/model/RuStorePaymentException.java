// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** A failed payment call; the user leaving the payment flow is {@link ProductPurchaseCancelled}. */
public class RuStorePaymentException extends RuntimeException {
    public RuStorePaymentException(String message) {
        super(message);
    }

    public static final class ProductPurchaseCancelled extends RuStorePaymentException {
        public ProductPurchaseCancelled() {
            super("The user cancelled the purchase");
        }
    }
}
