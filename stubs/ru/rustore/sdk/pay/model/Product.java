// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay.model;

/** A product offered by the store. */
public final class Product {
    private final ProductId productId;
    private final ProductTitle title;
    private final ProductDescription description;
    private final Price price;
    private final Currency currency;
    private final Url imageUrl;

    public Product(ProductId productId, ProductTitle title, ProductDescription description, Price price,
            Currency currency, Url imageUrl) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.imageUrl = imageUrl;
    }

    public ProductId getProductId() {
        return productId;
    }

    public ProductTitle getTitle() {
        return title;
    }

    public ProductDescription getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Url getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Product{productId=" + productId + ", title=" + title + ", price=" + price + " " + currency + "}";
    }
}
