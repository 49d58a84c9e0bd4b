/*
 * Bridges Google Play Billing to the WebView's JavaScript. JS calls connect the BillingClient,
 * load product and subscription details, launch purchases, and restore or consume them, and
 * results return through callJSCallback or onNativeEvent. Details fetched by the load calls are
 * cached in productDetailsMap, which purchase, isSubscription and the JSON converters all read, so
 * products must be loaded before they can be bought. A purchase keeps its JS context and product
 * id in fields until onPurchasesUpdated or a failed launch answers it. Several methods use client
 * without a null check, so connect must have created it first.
 */
package com.telsaro.android.plugins;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set as the BillingClient's PurchasesUpdatedListener in connect, so purchase results arrive in
 * onPurchasesUpdated rather than as the return value of purchase.
 */
public class PurchasesPlugin extends AndroidWebViewPlugin implements PurchasesUpdatedListener
{
	private static final String TAG = PurchasesPlugin.class.getSimpleName();

	/**
	 * JS context of the one purchase in flight; purchase sets it and callPurchaseResultCallback
	 * clears it, so each purchase call is answered at most once.
	 */
	private JsCallContext onPurchaseResultContext;
	private BillingClient client = null;
	/**
	 * Product id of the purchase in flight; the empty string means no purchase is running, which
	 * restore and onPurchasesUpdated both test.
	 */
	private String purchaseProductId = "";
	/**
	 * Filled by _loadProducts and keyed by product id; a later load overwrites entries with the
	 * same id and nothing removes them.
	 */
	private final Map<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();
	/**
	 * Order ids whose consume or acknowledge has been started; a consume removes its key on
	 * response, while an acknowledgement leaves the key in place with value false.
	 */
	private final Map<String, Boolean> consumePurchaseProcessing = new ConcurrentHashMap<>();
	/**
	 * Order ids whose consume returned OK; restore skips these.
	 */
	private final Map<String, Boolean> consumedPurchases = new ConcurrentHashMap<>();
	/**
	 * Replaced, not merged, by any load call that passes a non-empty nonConsumableProductIds;
	 * consumePurchase acknowledges these ids instead of consuming them.
	 */
	private Set<String> nonConsumableProductIds = new HashSet<>();

	public PurchasesPlugin(WebView view, BaseAppActivity activity) {
		super(view, activity);
	}

	/**
	 * Runs on the UI thread and reports state only through the WebViewPayments.updateConnected
	 * event; callContext is never answered. The client is built once, with pending one-time
	 * purchases and automatic service reconnection enabled.
	 */
	public void connect(JsCallContext callContext, JSONObject params) throws JSONException {
		Log.d(TAG, "Connect method...");
		activity.runOnUiThread(() ->
		{
			if (client == null) {
				client = BillingClient.newBuilder(activity)
						.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
						.setListener(PurchasesPlugin.this)
						.enableAutoServiceReconnection()
						.build();
			}
			// A client that is already ready reports connected at once instead of starting a
			// second connection.
			if (client.isReady()) {
				onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", true));
				return;
			}
			Log.d(TAG, "BillingClient: Start connection...");
			client.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					final int billingResponseCode = billingResult.getResponseCode();
					final String debugMessage = billingResult.getDebugMessage();
					Log.d(TAG, "onBillingSetupFinished: code=" + billingResponseCode + "; message=" + debugMessage);

					// Any setup code other than OK is reported to JS as not connected.
					if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
						onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", true));
					} else {
						onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", false));
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// Disconnection is only reported here; reconnecting is left to the automatic
					// reconnection enabled when the client was built.
					Log.d(TAG, "onBillingServiceDisconected");
					onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", false));
				}
			});
		});
	}

	public void loadProducts(JsCallContext callContext, JSONObject params) {
		// Any exception, such as a missing productIds key, is only recorded to Crashlytics, so JS
		// then receives no callback.
		try {
			_loadProducts(callContext, BillingClient.ProductType.INAPP, params);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public void loadSubscriptions(JsCallContext callContext, JSONObject params) {
		// Same handling as loadProducts, but queries subscription products.
		try {
			_loadProducts(callContext, BillingClient.ProductType.SUBS, params);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Queries Play for the comma-separated ids, caches the returned details and answers JS with
	 * {products:[...]}. For example, productIds "a,b" with nonConsumableProductIds "c" queries a,
	 * b and c, all with the given productType.
	 */
	private void _loadProducts(JsCallContext callContext, final String productType, JSONObject params) throws JSONException {
		Log.d(TAG, "_loadProducts - " + productType);
		List<String> productIds = new ArrayList<>(Arrays.asList(params.getString("productIds").split(",")));
		if (!TextUtils.isEmpty(params.optString("nonConsumableProductIds"))) {
			// Non-consumable ids are queried with the same product type as the main list and also
			// replace the stored nonConsumableProductIds set.
			nonConsumableProductIds = new HashSet<>(Arrays.asList(params.getString("nonConsumableProductIds").split(",")));
			productIds.addAll(nonConsumableProductIds);
		}
		if (productIds.isEmpty()) {
			callJSCallback(callContext, CODE_FAILED);
			return;
		}

		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String productId : productIds) {
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
		}

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
		// The answer arrives asynchronously; this method returns before the callback runs.
		client.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
				Log.d(TAG, "queryProductDetailsAsync " + productType + "response code = " + billingResult.getResponseCode() + "; message = " + billingResult.getDebugMessage());

				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					String description = getDescriptionOfError(billingResult);
					String message = billingResult.getDebugMessage();
					Log.d(TAG, "loadProducts failure - " + description + " - " + message);
					callJSCallback(callContext, CODE_FAILED);
					return;
				}

				// Details are cached before the reply is built, so purchase can find any product
				// that JS has just been shown.
				List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
				for (ProductDetails details : productDetailsList) {
					productDetailsMap.put(details.getProductId(), details);
				}

				// Ids Play could not return are only logged; they are absent from both the reply
				// and the cache, so purchase will fail for them with no_product_details.
				for (UnfetchedProduct unfetched : queryProductDetailsResult.getUnfetchedProductList()) {
					Log.d(TAG, "unfetched = " + unfetched);
				}

				JSONArray list = new JSONArray();
				for (ProductDetails details : productDetailsList) {
					JSONObject json = convertProductDetailsToJson(details);
					list.put(json);
					Log.d(TAG, "details = " + details);
				}

				Log.d(TAG, "loadProductsSuccess - " + billingResult.getResponseCode() + " - " + productType);
				callJSCallback(callContext, CODE_SUCCEED, Utils.jsonOf("products", list));
			}
		});

		// Loading subscriptions also starts acknowledging purchased but unacknowledged
		// subscriptions; this starts right after the details query, without waiting for its
		// result.
		if (TextUtils.equals(BillingClient.ProductType.SUBS, productType)) {
			consumeSubscriptions();
		}
	}

	/**
	 * Answers JS with {purchases:[{purchaseToken, productId, packageName}]} for every owned
	 * subscription that has a product id, or CODE_FAILED if the client is not ready or the query
	 * fails.
	 */
	public void loadSubscriptionsTokens(final JsCallContext callContext) throws JSONException {
		Log.d(TAG, "loadSubscriptionsTokens start");
		if ((client == null) || !client.isReady()) {
			Log.e(TAG, "loadSubscriptionsTokens - client is null or not read");
			callJSCallback(callContext, CODE_FAILED);
			return;
		}

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
		client.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
				// A null list is treated the same as an error code.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesList == null) {
					Log.d(TAG, "onQueryPurchasesResponse error - " + getDescriptionOfError(billingResult));
					callJSCallback(callContext, CODE_FAILED);
					return;
				}

				Log.d(TAG, "loadSubscriptionsTokens length " + purchasesList.size());

				try {
					JSONArray list = new JSONArray();
					for (Purchase purchase : purchasesList) {
						Log.d(TAG, "loadSubscriptionsTokens purchase " + purchase.getOriginalJson());
						String productId = getProductId(purchase);
						if (TextUtils.isEmpty(productId)) {
							continue;
						}

						JSONObject purchaseJS = new JSONObject();
						purchaseJS.put("purchaseToken", purchase.getPurchaseToken());
						purchaseJS.put("productId", productId);
						purchaseJS.put("packageName", purchase.getPackageName());
						list.put(purchaseJS);
					}
					callJSCallback(callContext, CODE_SUCCEED, Utils.jsonOf("purchases", list));
				} catch (JSONException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		});
	}

	/**
	 * Only the first product of a purchase is used, so a multi-product purchase is reported under
	 * its first id; a purchase with no products yields null.
	 */
	private String getProductId(Purchase purchase) {
		List<String> products = purchase.getProducts();
		Log.d(TAG, "getProductId - " + products.toString());
		if (!products.isEmpty()) {
			return products.get(0);
		}
		return null;
	}

	/**
	 * Clears the stored context and product id before calling back, so a second result for the
	 * same flow is dropped and restore is no longer blocked. Does nothing when no purchase is
	 * waiting.
	 */
	private void callPurchaseResultCallback(int handlerId, Object result) {
		if (onPurchaseResultContext != null) {
			JsCallContext callContext = onPurchaseResultContext;
			onPurchaseResultContext = null;
			purchaseProductId = "";
			callJSCallback(callContext, handlerId, result);
		}
	}

	/**
	 * Needs a ready client and details cached by a load call. When the launch succeeds, JS is
	 * answered later from onPurchasesUpdated, not here; a new call replaces any context still
	 * waiting.
	 */
	public void purchase(JsCallContext callContext, JSONObject params) throws JSONException {
		if ((client == null) || !client.isReady()) {
			Log.e(TAG, "client is null or not ready");
			callJSCallback(callContext, CODE_FAILED, Utils.jsonOf("error", "not_connected"));
			return;
		}

		final String productId = params.getString("productId");
		ProductDetails details = productDetailsMap.get(productId);
		if (details == null) {
			Log.e(TAG, "cant find product details:" + productId);
			callJSCallback(callContext, CODE_FAILED, Utils.jsonOf("error", "no_product_details"));
			return;
		}

		// Stored before launching so that onPurchasesUpdated can match the returned purchase to
		// this request.
		purchaseProductId = productId;
		onPurchaseResultContext = callContext;

		final BillingFlowParams.ProductDetailsParams.Builder pdpb = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
		// Subscriptions need an offer token, and the first offer is always chosen; one-time
		// products are launched without one.
		if (isSubscription(productId)) {
			pdpb.setOfferToken(getFirstOfferToken(details));
		}

		BillingFlowParams billingParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
			new ArrayList<>(Arrays.asList(pdpb.build()))
		).build();

		BillingResult result = client.launchBillingFlow(activity, billingParams);
		Log.d(TAG, "launchBillingFlow result code:" + result.getResponseCode() + "; message=" + result.getDebugMessage());
		// When the item is already owned, subscriptions get their unacknowledged purchases
		// acknowledged and one-time products trigger a restore request to JS; the call is still
		// answered as failed below, because the code is not OK.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			if (isSubscription(productId)) {
				consumeSubscriptions();
			} else {
				onNativeEvent("WebViewPayments.requestRestore");
			}
		}
		// Any launch code other than OK answers the stored context with {error: code, message:
		// debug text} and clears the purchase state.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.d(TAG, "purchase error - " + getDescriptionOfError(result));
			callPurchaseResultCallback(CODE_FAILED, Utils.jsonOf("error", result.getResponseCode(), "message", result.getDebugMessage()));
		}
	}

	/**
	 * Reports at most one restorable one-time purchase, as {purchase: ...}. It refuses while the
	 * client is not ready, while a purchase is in flight, or while consumePurchaseProcessing holds
	 * any key.
	 */
	synchronized public  void restore(JsCallContext callContext) throws JSONException {
		Log.d(TAG, "restore start");
		if ((client == null) || !client.isReady()) {
			Log.d(TAG, "restore error - client is null or not ready");
			callJSCallback(callContext, CODE_FAILED);
			return;
		}

		if (!TextUtils.isEmpty(purchaseProductId)) {
			Log.d(TAG, "restore error - purchasing now");
			callJSCallback(callContext, CODE_FAILED);
			return;
		}

		// Only key presence is checked here, not the stored true or false values.
		if (!consumePurchaseProcessing.isEmpty()) {
			Log.d(TAG, "restore error - consume now");
			callJSCallback(callContext, CODE_FAILED);
			return;
		}

		QueryPurchasesParams queryPurchasesparams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
		client.queryPurchasesAsync(queryPurchasesparams, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "restore error - get purchases list error " + getDescriptionOfError(billingResult));
					callJSCallback(callContext, CODE_FAILED);
					return;
				}

				Log.d(TAG, "restore purchases list length - " + purchaseList.size());

				// Report the first purchased one-time product that is neither being consumed nor already consumed
				for (Purchase purchase : purchaseList) {
					if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
						Log.d(TAG, "restore " + purchase.getOrderId() + " purchaseState - " + purchase.getPurchaseState());
						continue;
					}

					String productId = getProductId(purchase);
					if (TextUtils.isEmpty(productId)) {
						continue;
					}

					boolean isConsuming = consumePurchaseProcessing.containsKey(purchase.getOrderId());
					boolean isConsumed = consumedPurchases.containsKey(purchase.getOrderId());
					// Subscriptions, purchases with a consume in progress or already consumed, and
					// purchases without a token are never offered for restore.
					if (isSubscription(productId) || isConsuming || isConsumed || TextUtils.isEmpty(purchase.getPurchaseToken())) {
						continue;
					}

					JSONObject res = convertPurchaseToJson(purchase);
					Log.d(TAG, "restore result - '" + res + "'");
					callJSCallback(callContext, CODE_SUCCEED, Utils.jsonOf("purchase", res));
					return;
				}

				Log.d(TAG, "restore nothing to restore");
				// An empty result is reported as CODE_FAILED, the same code as a query error.
				callJSCallback(callContext, CODE_FAILED);
			}
		});
	}

	/**
	 * Depends entirely on the cache: an id whose details were never loaded counts as a one-time
	 * product.
	 */
	private boolean isSubscription(String productId) {
		ProductDetails details = productDetailsMap.get(productId);
		return details != null && BillingClient.ProductType.SUBS.equals(details.getProductType());
	}

	/**
	 * Produces text for log lines only. OK maps to the empty string, and unknown codes become, for
	 * example, "error code 12".
	 */
	private String getDescriptionOfError(BillingResult result) {
		String description = "";
		switch (result.getResponseCode()) {
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				description = "service timeout";
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				description = "user canceled";
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				description = "billing unavailable";
				break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				description = "feature not support";
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				description = "item not owned";
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				description = "item unavailable";
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				description = "service disconnected";
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				description = "item already owned";
				break;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				description = "service unavailable";
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				description = "developer error";
				break;
			case BillingClient.BillingResponseCode.OK:
				description = "";
				break;
			default:
				description = "error code " + result.getResponseCode();
				break;
		}
		return description;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();
		Log.d(TAG, "onPurchasesUpdated:" + responseCode + "; message=" + billingResult.getDebugMessage());

		if (purchases != null) {
			for (Purchase purchase : purchases) {
				Log.d(TAG, "onPurchasesUpdated purchase - " + purchase.getOrderId() + " purchaseState - " + purchase.getPurchaseState());
			}
		}

		// A cancel is answered with CODE_CANCELLED and a null result.
		if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
			Log.d(TAG, "User canceled the purchase");
			callPurchaseResultCallback(CODE_CANCELLED, null);
			return;
		}

		if (responseCode != BillingClient.BillingResponseCode.OK) {
			Log.d(TAG, "onPurchasesUpdated error - " + getDescriptionOfError(billingResult));
			callPurchaseResultCallback(CODE_FAILED, Utils.jsonOf("error", billingResult.getResponseCode(), "message", billingResult.getDebugMessage()));
			return;
		}

		if (purchases == null) {
			Log.d(TAG, "onPurchasesUpdated null purchases");
			callPurchaseResultCallback(CODE_FAILED, Utils.jsonOf("error", "no_purchases"));
			return;
		}

		// Completed purchases are searched first, so with [pending X, purchased X] for requested X
		// the purchased one wins even though it comes second.
		for (Purchase purchase : purchases) {
			Log.d(TAG, "onPurchasesUpdated - " + purchase.getOrderId() + " purchaseState - " + purchase.getPurchaseState());
			if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && purchase.getProducts().contains(purchaseProductId)) {
				JSONObject purchaseJSON = convertPurchaseToJson(purchase);
				callPurchaseResultCallback(CODE_SUCCEED, Utils.jsonOf("purchase", purchaseJSON));
				Log.d(TAG, "onPurchasesUpdated Success " + purchaseJSON);
				return;
			}
		}

		for (Purchase purchase : purchases) {
			// Any other state, such as pending, answers CODE_PENDING and clears the flow. When
			// that purchase later completes, purchaseProductId is empty, so it reaches the restore
			// request below instead.
			if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState() && purchase.getProducts().contains(purchaseProductId)) {
				Log.d(TAG, "onPurchasesUpdated pending - " + purchase.getOrderId() + " purchaseState - " + purchase.getPurchaseState());
				callPurchaseResultCallback(CODE_PENDING, Utils.jsonOf("purchase", convertPurchaseToJson(purchase)));
				return;
			}
		}

		// No purchase flow in progress: a completed one-time purchase arrived out of band, ask JS to restore it
		if (TextUtils.isEmpty(purchaseProductId)) {
			for (Purchase purchase : purchases) {
				if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && !isSubscription(getProductId(purchase))) {
					Log.d(TAG, "found purchased - " + purchase.getOrderId() + ", start restore");
					onNativeEvent("WebViewPayments.requestRestore");
					return;
				}
			}
		}
	}

	/**
	 * Starts from the cached product JSON when there is one, then adds orderId, purchaseState and
	 * receipt, which is the purchase's original JSON parsed as an object. If parsing fails, the
	 * fields already put are returned.
	 */
	private JSONObject convertPurchaseToJson(Purchase purchase) {
		JSONObject json = null;

		String productId = getProductId(purchase);

		ProductDetails details = productDetailsMap.get(productId);
		if (details != null) {
			json = convertProductDetailsToJson(details);
		} else {
			json = new JSONObject();
		}

		try {
			json.put("orderId", purchase.getOrderId());
			json.put("purchaseState", purchase.getPurchaseState());
			json.put("receipt", new JSONObject(purchase.getOriginalJson()));
		} catch (JSONException e) {
			Log.e(TAG, "convertPurchaseToJson " + purchase.getOrderId() + " error", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return json;
	}

	/**
	 * Builds title, description, productId and price fields; price_amount_micros holds millionths,
	 * so 1990000 means 1.99 in price_currency_code.
	 */
	private JSONObject convertProductDetailsToJson(ProductDetails details) {
		JSONObject json = new JSONObject();

		try {
			json.put("title", details.getTitle());
			json.put("description", details.getDescription());
			json.put("productId", details.getProductId());

			// In-app products carry one-time offer details; without them no price fields come from
			// this block.
			ProductDetails.OneTimePurchaseOfferDetails otpod = details.getOneTimePurchaseOfferDetails();
			if (otpod != null) {
				json.put("price", otpod.getFormattedPrice());
				json.put("price_amount_micros", otpod.getPriceAmountMicros());
				json.put("price_currency_code", otpod.getPriceCurrencyCode());
			}

			// For subscriptions the price of the last pricing phase overrides the one-time price
			ProductDetails.PricingPhase pricingPhase = getLastPricingPhase(details);
			if (pricingPhase != null) {
				json.put("price", pricingPhase.getFormattedPrice());
				json.put("price_amount_micros", pricingPhase.getPriceAmountMicros());
				json.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
			}
		} catch (JSONException e) {
			Log.e(TAG, "convertProductDetailsToJson " + details.getName() + " error", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return json;
	}

	/**
	 * Takes the last phase of the last offer: for offers [A, B] where B has phases [trial,
	 * recurring], the result is B's recurring phase. Returns null when there are no offers or no
	 * phases.
	 */
	private ProductDetails.PricingPhase getLastPricingPhase(ProductDetails details)
	{
		List<ProductDetails.SubscriptionOfferDetails> sods = details != null ? details.getSubscriptionOfferDetails() : null;

		if (sods != null && !sods.isEmpty()) {
			List<ProductDetails.PricingPhase> pricingPhaseList = sods.get(sods.size() - 1).getPricingPhases().getPricingPhaseList();
			if (!pricingPhaseList.isEmpty()) {
				return pricingPhaseList.get(pricingPhaseList.size() - 1);
			}
		}

		return null;
	}

	/**
	 * Returns the token of the first offer, or the empty string when the product has no
	 * subscription offers.
	 */
	private String getFirstOfferToken(ProductDetails details)
	{
		List<ProductDetails.SubscriptionOfferDetails> sods = details != null ? details.getSubscriptionOfferDetails() : null;

		if (sods != null && !sods.isEmpty()) {
			return sods.get(0).getOfferToken();
		}

		return "";
	}

	/**
	 * Queries owned subscriptions and passes each purchased, unacknowledged one to
	 * consumePurchase, whose own checks choose between acknowledging and consuming.
	 */
	synchronized private void consumeSubscriptions() {
		QueryPurchasesParams queryPurchasesparams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
		client.queryPurchasesAsync(queryPurchasesparams, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				// Errors are only logged, because no JS call waits on this query.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
					Log.d(TAG, "consumeSubscriptions error - " + getDescriptionOfError(billingResult));
					return;
				}
				Log.d(TAG, "consumeSubscriptions " + list.size());
				for (Purchase purchase : list) {
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
						consumePurchase(purchase);
					}
				}
			}
		});
	}

	/**
	 * For a subscription, answers success at once, before any acknowledgement finishes. Otherwise
	 * it looks up the order id among owned one-time purchases, and success means a consume or
	 * acknowledge was started, not that it completed.
	 */
	public void consumePurchase(JsCallContext callContext, JSONObject params) throws JSONException {
		String orderId = params.getString("orderId");
		String productId = params.optString("productId");
		Log.d(TAG, "consumePurchase - " + orderId + " - " + productId);

		if (isSubscription(productId)) {
			consumeSubscriptions();
			callJSCallback(callContext, CODE_SUCCEED);
			return;
		}

		QueryPurchasesParams queryPurchasesparams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
		client.queryPurchasesAsync(queryPurchasesparams, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "consumePurchase - get purchases list error " + getDescriptionOfError(billingResult));
					callJSCallback(callContext, CODE_FAILED);
					return;
				}


				Log.d(TAG, "consumePurchase purchases list length - " + purchaseList.size());

				boolean found = false;
				for (Purchase purchase : purchaseList) {
					// Every owned purchase with this order id is passed on, not just the first
					// one.
					if (TextUtils.equals(purchase.getOrderId(), orderId)) {
						consumePurchase(purchase);
						found = true;
					}
				}

				if (!found) {
					Log.d(TAG, "consumePurchase - purchase nil for " + orderId);
				}
				// An order id that is not owned is answered with CODE_FAILED.
				callJSCallback(callContext, found ? CODE_SUCCEED : CODE_FAILED);
			}
		});
	}

	/**
	 * Returns without doing anything for a missing product id or token, for an order already in
	 * consumePurchaseProcessing, or for a purchase that is not completed, so repeat calls for the
	 * same order do not start a second request.
	 */
	synchronized private void consumePurchase(final Purchase purchase) {
		String productId = getProductId(purchase);
		String token = purchase.getPurchaseToken();
		final String orderId = purchase.getOrderId();
		if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(token) || consumePurchaseProcessing.containsKey(orderId) ||
			purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
		{
			return;
		}

		// Subscriptions and non-consumable products are acknowledged instead of consumed
		if (isSubscription(productId) || nonConsumableProductIds.contains(productId)) {
			Log.d(TAG, "consumePurchase state - " + purchase.getPurchaseState() + " isAcknowledged - " + purchase.isAcknowledged());

			// Already acknowledged purchases need nothing, and nothing is recorded for them.
			if (!purchase.isAcknowledged()) {
				consumePurchaseProcessing.put(orderId, true);
				Log.d(TAG, "to consume subscription " + orderId);

				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						// Marks the order false rather than removing it, whatever the result code,
						// so its key stays in consumePurchaseProcessing.
						consumePurchaseProcessing.put(orderId, false);
						Log.d(TAG, "acknowledge response code:" + billingResult.getResponseCode() + ";message=" + billingResult.getDebugMessage());
					}
				});
			}
		} else {
			consumePurchaseProcessing.put(orderId, true);
			Log.d(TAG, "consumePurchase to consume product " + orderId);
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
			client.consumeAsync(consumeParams, new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					// Removed whatever the result, so a failed consume can be started again. Only
					// an OK result is recorded in consumedPurchases, so until then restore may
					// still report the purchase.
					consumePurchaseProcessing.remove(orderId);
					Log.d(TAG, "consume product " + orderId + " response code:" + billingResult.getResponseCode() + ";message=" + billingResult.getDebugMessage());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						consumedPurchases.put(orderId, true);
					}
				}
			});
		}
	}
}
