// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** An order id. */
public final class OrderId {
    private final String value;

    public OrderId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
