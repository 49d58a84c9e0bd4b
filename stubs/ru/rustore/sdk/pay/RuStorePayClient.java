// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ru.rustore.sdk.pay.model.Currency;
import ru.rustore.sdk.pay.model.Price;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductDescription;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductTitle;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Url;

/**
 * Entry point; holds the static in-memory store, which has only what test hooks and paid purchase
 * flows put there.
 */
public final class RuStorePayClient {
    public static final Companion Companion = new Companion();

    static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();
    static final Set<String> CONSUMABLE = new HashSet<>();
    /** Purchases by purchase id. */
    static final Map<String, ProductPurchase> PURCHASES = new LinkedHashMap<>();
    /** Type of the next purchase when a test marked it paid; null means the user cancels. */
    static PurchaseType nextPaidType;
    static int counter;

    private static final RuStorePayClient INSTANCE = new RuStorePayClient();

    private final IntentInteractor intentInteractor = new IntentInteractor();
    private final ProductInteractor productInteractor = new ProductInteractor();
    private final PurchaseInteractor purchaseInteractor = new PurchaseInteractor();

    private RuStorePayClient() {
    }

    public IntentInteractor getIntentInteractor() {
        return intentInteractor;
    }

    public ProductInteractor getProductInteractor() {
        return productInteractor;
    }

    public PurchaseInteractor getPurchaseInteractor() {
        return purchaseInteractor;
    }

    /** Test hook: registers a product; the price is in kopecks. */
    public static synchronized void registerProduct(String productId, String title, String description,
            int priceKopecks, String currency, String imageUrl, boolean consumable) {
        PRODUCTS.put(productId, new Product(new ProductId(productId), new ProductTitle(title),
                new ProductDescription(description), new Price(priceKopecks), new Currency(currency), new Url(imageUrl)));
        if (consumable) {
            CONSUMABLE.add(productId);
        } else {
            CONSUMABLE.remove(productId);
        }
    }

    /** Test hook: the next purchase of a registered product is paid, as a ONE_STEP or TWO_STEP purchase. */
    public static synchronized void markNextPurchasePaid(PurchaseType type) {
        nextPaidType = type;
    }

    /** Test hook: forgets all products, purchases and the paid mark. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        CONSUMABLE.clear();
        PURCHASES.clear();
        nextPaidType = null;
        counter = 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public RuStorePayClient getInstance() {
            return INSTANCE;
        }
    }
}
