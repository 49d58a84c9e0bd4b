/*
 * Tests the Google Play Billing and RuStore payment plugins, the YooKassa widget and the in-app
 * review through bridge calls. setUp clears the static state of BillingClient, RuStorePayClient
 * and ReviewManager and only then starts the activity, so the plugins begin with empty product and
 * purchase lists. Products are declared with registerProduct, and markNextPurchasePaid makes only
 * the next purchase succeed; without it a purchase ends as cancelled. Order ids and tokens are
 * numbered per paid purchase, GPA.1 and token.1.coins first, and since methods are called
 * repeatedly, answers are read through last().
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.core.review.ReviewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.PurchaseType;

public class PaymentsTest extends AppTest {
    private static final String INAPP = BillingClient.ProductType.INAPP;
    private static final String SUBS = BillingClient.ProductType.SUBS;

    @Before
    public void setUp() {
        BillingClient.reset();
        RuStorePayClient.reset();
        ReviewManager.resetForTest();
        start();
    }

    /**
     * Newest answer for the method; throws if there is none.
     */
    private Answer last(String method) throws Exception {
        List<Answer> all = answers(method);
        return all.get(all.size() - 1);
    }

    private JSONObject purchase(String method) throws Exception {
        return last(method).data.getJSONObject("purchase");
    }

    /**
     * The expected text goes through json(...).toString() so relaxed literals with single quotes
     * and bare keys compare in the same form; the whole strings are compared, so keys must be
     * listed in the order the app's JSONObject holds them.
     */
    private void assertLast(String method, int code, String data) throws Exception {
        Answer answer = last(method);
        assertEquals(code, answer.code);
        assertEquals(json(data).toString(), answer.data.toString());
    }

    /**
     * Sent without a callback: connection is reported only through the
     * WebViewPayments.updateConnected event.
     */
    private void playConnect() throws Exception {
        call("PurchasesPlugin.connect", json("{}"), false);
    }

    /** Play Billing connects, loads a product, buys it paid, restores it and consumes it. */
    @Test
    public void playBuysRestoresAndConsumes() throws Exception {
        // Arguments are id, product type, title, description, formatted price, price in micros and
        // currency code; loadProducts echoes the last two as price_amount_micros and
        // price_currency_code.
        BillingClient.registerProduct("coins", INAPP, "Coins", "100 coins", "$0.99", 990000, "USD");
        playConnect();
        assertEquals("[{\"connected\":true}]", events("WebViewPayments.updateConnected").toString());

        call("PurchasesPlugin.loadProducts", json("{productIds: 'coins'}"));
        assertEquals(0, answer("PurchasesPlugin.loadProducts").code);
        JSONObject product = answer("PurchasesPlugin.loadProducts").data.getJSONArray("products").getJSONObject(0);
        assertEquals("coins", product.getString("productId"));
        assertEquals("Coins", product.getString("title"));
        assertEquals("100 coins", product.getString("description"));
        assertEquals("$0.99", product.getString("price"));
        assertEquals(990000, product.getLong("price_amount_micros"));
        assertEquals("USD", product.getString("price_currency_code"));

        // The paid purchase answers code 0 with orderId GPA.1, purchaseState 1 and purchaseToken
        // token.1.coins; restore then lists the same order.
        BillingClient.markNextPurchasePaid();
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertEquals(0, answer("PurchasesPlugin.purchase").code);
        JSONObject bought = purchase("PurchasesPlugin.purchase");
        assertEquals("GPA.1", bought.getString("orderId"));
        assertEquals("Coins", bought.getString("title"));
        assertEquals(1, bought.getInt("purchaseState"));
        assertEquals("token.1.coins", bought.getJSONObject("receipt").getString("purchaseToken"));

        call("PurchasesPlugin.restore", null);
        assertEquals(0, last("PurchasesPlugin.restore").code);
        assertEquals("GPA.1", purchase("PurchasesPlugin.restore").getString("orderId"));

        // Consuming GPA.1 removes it, so the next restore finds nothing and fails with code 1 and
        // empty data.
        call("PurchasesPlugin.consumePurchase", json("{orderId: 'GPA.1', productId: 'coins'}"));
        assertLast("PurchasesPlugin.consumePurchase", 0, "{}");
        call("PurchasesPlugin.restore", null);
        assertLast("PurchasesPlugin.restore", 1, "{}");
        assertEquals(List.of(), exceptions());
    }

    /** Play loads: unknown ids give an empty list, subscriptions take the pricing-phase price, non-consumable ids are loaded too. */
    @Test
    public void playLoadsProductsAndSubscriptions() throws Exception {
        BillingClient.registerProduct("coins", INAPP, "Coins", "", "$0.99", 990000, "USD");
        BillingClient.registerProduct("noads", INAPP, "No ads", "", "$2.99", 2990000, "USD");
        BillingClient.registerProduct("vip", SUBS, "VIP", "", "$4.99", 4990000, "EUR");
        playConnect();

        // An id with no registered product still succeeds, with an empty products list.
        call("PurchasesPlugin.loadProducts", json("{productIds: 'gems'}"));
        assertLast("PurchasesPlugin.loadProducts", 0, "{products: []}");

        // The non-consumable id is loaded alongside productIds, and its product comes second of
        // two.
        call("PurchasesPlugin.loadProducts", json("{productIds: 'coins', nonConsumableProductIds: 'noads'}"));
        assertEquals(0, last("PurchasesPlugin.loadProducts").code);
        assertEquals("No ads", last("PurchasesPlugin.loadProducts").data.getJSONArray("products").getJSONObject(1).getString("title"));
        assertEquals(2, last("PurchasesPlugin.loadProducts").data.getJSONArray("products").length());

        // For the subscription the price fields match the registered ones, 4990000 micros in EUR.
        call("PurchasesPlugin.loadSubscriptions", json("{productIds: 'vip'}"));
        assertEquals(0, answer("PurchasesPlugin.loadSubscriptions").code);
        JSONObject vip = answer("PurchasesPlugin.loadSubscriptions").data.getJSONArray("products").getJSONObject(0);
        assertEquals("VIP", vip.getString("title"));
        assertEquals("$4.99", vip.getString("price"));
        assertEquals(4990000, vip.getLong("price_amount_micros"));
        assertEquals("EUR", vip.getString("price_currency_code"));
    }

    /** Play purchase and restore errors: not connected, unknown product, user cancel, nothing to restore, already owned. */
    @Test
    public void playPurchaseErrors() throws Exception {
        BillingClient.registerProduct("coins", INAPP, "Coins", "", "$0.99", 990000, "USD");
        // Before connect, purchase fails with not_connected, while restore and
        // loadSubscriptionsTokens fail with code 1 and empty data.
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertLast("PurchasesPlugin.purchase", 1, "{error: 'not_connected'}");
        call("PurchasesPlugin.restore", null);
        assertLast("PurchasesPlugin.restore", 1, "{}");
        call("PurchasesPlugin.loadSubscriptionsTokens", null);
        assertLast("PurchasesPlugin.loadSubscriptionsTokens", 1, "{}");

        playConnect();
        // Connected but without loaded details, the purchase fails with no_product_details; after
        // loadProducts an unpaid purchase answers code 2 with empty data, and restore still has
        // nothing.
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertLast("PurchasesPlugin.purchase", 1, "{error: 'no_product_details'}");
        call("PurchasesPlugin.loadProducts", json("{productIds: 'coins'}"));
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertLast("PurchasesPlugin.purchase", 2, "{}");
        call("PurchasesPlugin.restore", null);
        assertLast("PurchasesPlugin.restore", 1, "{}");

        // Buying the owned item again fails with error 7 and its message and asks the page to
        // restore once through requestRestore; each of the five purchase calls is answered exactly
        // once.
        BillingClient.markNextPurchasePaid();
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertEquals(0, last("PurchasesPlugin.purchase").code);
        call("PurchasesPlugin.purchase", json("{productId: 'coins'}"));
        assertLast("PurchasesPlugin.purchase", 1, "{error: 7, message: 'Item is already owned'}");
        assertEquals(1, events("WebViewPayments.requestRestore").size());
        assertEquals(5, answers("PurchasesPlugin.purchase").size());
    }

    /** Play: a non-consumable is acknowledged not consumed, and a paid subscription's token is listed. */
    @Test
    public void playAcknowledgesNonConsumableAndListsSubscriptionTokens() throws Exception {
        BillingClient.registerProduct("noads", INAPP, "No ads", "", "$2.99", 2990000, "USD");
        BillingClient.registerProduct("vip", SUBS, "VIP", "", "$4.99", 4990000, "USD");
        playConnect();
        // coins is not registered in this test, so only noads and vip load.
        call("PurchasesPlugin.loadProducts", json("{productIds: 'coins', nonConsumableProductIds: 'noads'}"));
        call("PurchasesPlugin.loadSubscriptions", json("{productIds: 'vip'}"));

        BillingClient.markNextPurchasePaid();
        // consumePurchase on the non-consumable answers success, yet the restore after restarting
        // shows GPA.1 still owned and acknowledged, so it was acknowledged rather than consumed.
        call("PurchasesPlugin.purchase", json("{productId: 'noads'}"));
        call("PurchasesPlugin.consumePurchase", json("{orderId: 'GPA.1', productId: 'noads'}"));
        assertLast("PurchasesPlugin.consumePurchase", 0, "{}");

        BillingClient.markNextPurchasePaid();
        // The second paid purchase is numbered GPA.2, and its token, product id and the app's
        // package name are what loadSubscriptionsTokens lists.
        call("PurchasesPlugin.purchase", json("{productId: 'vip'}"));
        assertEquals(0, last("PurchasesPlugin.purchase").code);
        assertEquals("GPA.2", purchase("PurchasesPlugin.purchase").getString("orderId"));
        call("PurchasesPlugin.loadSubscriptionsTokens", null);
        assertLast("PurchasesPlugin.loadSubscriptionsTokens", 0,
                "{purchases: [{purchaseToken: 'token.2.vip', productId: 'vip', packageName: 'com.telsaro.magicwords'}]}");

        // start() builds a new activity without going through setUp, so registered products and
        // purchases stay; the new plugin connects and loads noads before restoring.
        start();
        playConnect();
        call("PurchasesPlugin.loadProducts", json("{productIds: 'noads'}"));
        call("PurchasesPlugin.restore", null);
        assertEquals(0, last("PurchasesPlugin.restore").code);
        JSONObject receipt = purchase("PurchasesPlugin.restore").getJSONObject("receipt");
        assertEquals("GPA.1", receipt.getString("orderId"));
        assertEquals(true, receipt.getBoolean("acknowledged"));
    }

    /** RuStore connects, loads a product (price / 100), buys it paid two-step, restores and confirms it. */
    @Test
    public void ruStoreBuysRestoresAndConfirms() throws Exception {
        // Registration takes id, title, description, price, currency, icon URL and a boolean;
        // loadProducts divides the price by 100, 14900 to 149, and leaves the unknown id none out
        // of the list.
        RuStorePayClient.registerProduct("gems", "Gems", "500 gems", 14900, "RUB", "https://img/gems.png", true);
        call("RuStorePurchasesPlugin.connect", json("{appId: '42'}"), false);
        assertEquals("[{\"connected\":true}]", events("WebViewPayments.updateConnected").toString());

        call("RuStorePurchasesPlugin.loadProducts", json("{productIds: 'gems,none'}"));
        assertLast("RuStorePurchasesPlugin.loadProducts", 0, "{products: [{productId: 'gems', title: 'Gems',"
                + " desc: '500 gems', price: 149, price_currency_code: 'RUB', icon: 'https://img/gems.png'}]}");

        // A paid TWO_STEP purchase answers status PAID with an empty acknowledgementState and
        // sandbox true; its ids are order-1, purchase-1 and invoice-1.
        RuStorePayClient.markNextPurchasePaid(PurchaseType.TWO_STEP);
        call("RuStorePurchasesPlugin.purchase", json("{productId: 'gems'}"));
        assertLast("RuStorePurchasesPlugin.purchase", 0, "{purchase: {orderId: 'order-1', purchaseId: 'purchase-1',"
                + " invoiceId: 'invoice-1', sandbox: true, purchaseType: 'TWO_STEP', status: 'PAID', productId: 'gems',"
                + " acknowledgementState: ''}}");

        call("RuStorePurchasesPlugin.restore", null);
        assertEquals(0, last("RuStorePurchasesPlugin.restore").code);
        assertEquals("purchase-1", purchase("RuStorePurchasesPlugin.restore").getString("purchaseId"));

        // consumePurchase's orderId field takes the purchase id, purchase-1; after it restore has
        // nothing left and fails.
        call("RuStorePurchasesPlugin.consumePurchase", json("{orderId: 'purchase-1'}"));
        assertLast("RuStorePurchasesPlugin.consumePurchase", 0, "{}");
        call("RuStorePurchasesPlugin.restore", null);
        assertLast("RuStorePurchasesPlugin.restore", 1, "{}");
        assertEquals(List.of(), exceptions());
    }

    /** RuStore: calls before connect fail, the user cancels by default, a one-step purchase is acknowledged, unknown ids fail. */
    @Test
    public void ruStoreErrorsAndOneStepPurchase() throws Exception {
        RuStorePayClient.registerProduct("gems", "Gems", "", 14900, "RUB", "", true);
        // Before connect every call fails with code 1, purchase with not_connected and the rest
        // with empty data.
        call("RuStorePurchasesPlugin.loadProducts", json("{productIds: 'gems'}"));
        assertLast("RuStorePurchasesPlugin.loadProducts", 1, "{}");
        call("RuStorePurchasesPlugin.purchase", json("{productId: 'gems'}"));
        assertLast("RuStorePurchasesPlugin.purchase", 1, "{error: 'not_connected'}");
        call("RuStorePurchasesPlugin.restore", null);
        assertLast("RuStorePurchasesPlugin.restore", 1, "{}");
        call("RuStorePurchasesPlugin.consumePurchase", json("{orderId: 'purchase-1'}"));
        assertLast("RuStorePurchasesPlugin.consumePurchase", 1, "{}");

        call("RuStorePurchasesPlugin.connect", json("{appId: '42'}"), false);
        // Without markNextPurchasePaid the purchase is cancelled: code 2 with error
        // ProductPurchaseCancelled.
        call("RuStorePurchasesPlugin.purchase", json("{productId: 'gems'}"));
        assertEquals(2, last("RuStorePurchasesPlugin.purchase").code);
        assertEquals("ProductPurchaseCancelled", last("RuStorePurchasesPlugin.purchase").data.getString("error"));

        // A paid ONE_STEP purchase is CONFIRMED at once, yet restore reports acknowledgementState
        // PENDING; consuming it empties restore, and an unknown purchase id fails with code 1.
        RuStorePayClient.markNextPurchasePaid(PurchaseType.ONE_STEP);
        call("RuStorePurchasesPlugin.purchase", json("{productId: 'gems'}"));
        assertEquals("CONFIRMED", purchase("RuStorePurchasesPlugin.purchase").getString("status"));
        call("RuStorePurchasesPlugin.restore", null);
        assertEquals("PENDING", purchase("RuStorePurchasesPlugin.restore").getString("acknowledgementState"));
        call("RuStorePurchasesPlugin.consumePurchase", json("{orderId: 'purchase-1'}"));
        assertLast("RuStorePurchasesPlugin.consumePurchase", 0, "{}");
        call("RuStorePurchasesPlugin.restore", null);
        assertLast("RuStorePurchasesPlugin.restore", 1, "{}");
        call("RuStorePurchasesPlugin.consumePurchase", json("{orderId: 'purchase-9'}"));
        assertLast("RuStorePurchasesPlugin.consumePurchase", 1, "{}");
    }

    /** YooKassa opens the widget URL and reports its closing once when the activity comes back. */
    @Test
    public void yooKassaOpensWidgetAndReportsClose() throws Exception {
        // openWidget starts an ACTION_VIEW activity for the URL, and the page hears nothing until
        // the activity comes back.
        call("YooKassaPlugin.openWidget", json("{widgetUrl: 'https://yoomoney.ru/w?id=7'}"), false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://yoomoney.ru/w?id=7", intent.getDataString());
        assertEquals(0, events("YooKassaPayments.widgetClosed").size());

        // The first pause and resume after opening reports widgetClosed once and a second cycle
        // adds none, so each opening is reported once; after the second opening a full stop and
        // start also counts as coming back.
        controller.pause().resume();
        idle();
        assertEquals(1, events("YooKassaPayments.widgetClosed").size());
        controller.pause().resume();
        idle();
        assertEquals(1, events("YooKassaPayments.widgetClosed").size());

        call("YooKassaPlugin.openWidget", json("{widgetUrl: 'https://yoomoney.ru/w?id=8'}"), false);
        controller.pause().stop().start().resume();
        idle();
        assertEquals(2, events("YooKassaPayments.widgetClosed").size());
    }

    /** requestReview launches one review flow and answers success. */
    @Test
    public void reviewLaunchesFlow() throws Exception {
        // The answer is code 0 with empty data, and the review flow count is exactly one.
        call("ReviewPlugin.requestReview", null);
        assertLast("ReviewPlugin.requestReview", 0, "{}");
        assertEquals(1, ReviewManager.getLaunchedFlowCount());
    }
}
