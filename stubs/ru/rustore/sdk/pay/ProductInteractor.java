// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;

public final class ProductInteractor {
    ProductInteractor() {
    }

    /** Succeeds with the registered products among the ids, in the order asked; unknown ids are left out. */
    public Task<List<Product>> getProducts(List<ProductId> productIds) {
        return Task.runOnMainLooper(() -> {
            List<Product> found = new ArrayList<>();
            synchronized (RuStorePayClient.class) {
                for (ProductId id : productIds) {
                    Product product = RuStorePayClient.PRODUCTS.get(id.getValue());
                    if (product != null) {
                        found.add(product);
                    }
                }
            }
            return found;
        });
    }
}
