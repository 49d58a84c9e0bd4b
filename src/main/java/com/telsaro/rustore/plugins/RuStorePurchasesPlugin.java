/*
 * Connects the web page to RuStore payments. connect lazily builds one RuStorePayClient and its
 * intent, product and purchase interactors, which every other call reads, so those calls fail
 * until connect has run at least once. Loading products, purchasing, restoring and consuming each
 * start an asynchronous SDK task and answer the page through its callback with CODE_SUCCEED,
 * CODE_FAILED or CODE_CANCELLED. Connection status is instead pushed as a separate native event.
 * Purchases and products are flattened into JSON with empty strings for absent fields, and
 * onCreate and onNewIntent hand intents to the SDK once the client exists.
 */
package com.telsaro.rustore.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.pay.IntentInteractor;
import ru.rustore.sdk.pay.ProductInteractor;
import ru.rustore.sdk.pay.PurchaseInteractor;
import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.AcknowledgementState;
import ru.rustore.sdk.pay.model.AppUserId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseStatus;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;

public class RuStorePurchasesPlugin extends AndroidWebViewPlugin {

	private static final String TAG = "RuStorePurchasesPlugin";

	/**
	 * All four fields stay null until the first connect and are set together, so a null interactor
	 * means connect has not run.
	 */
	private RuStorePayClient client;
	private IntentInteractor intentInteractor;
	private ProductInteractor productInteractor;
	private PurchaseInteractor purchaseInteractor;

	public RuStorePurchasesPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);
	}

	public void connect(JsCallContext context, JSONObject arguments) throws JSONException {
		Log.d(TAG, "connect - " + arguments);
		// Requires an appId key: getString throws JSONException when it is missing, before any
		// client is created.
		arguments.getString("appId");
		// Only the first connect creates the client; later calls reuse it and only repeat the
		// availability check.
		if (client == null) {
			client = RuStorePayClient.Companion.getInstance();
			intentInteractor = client.getIntentInteractor();
			productInteractor = client.getProductInteractor();
			purchaseInteractor = client.getPurchaseInteractor();
		}
		// The result reaches the page as a WebViewPayments.updateConnected event with connected
		// true or false, not through this call's callback. A failed check also reports false.
		purchaseInteractor.getPurchaseAvailability()
				.addOnSuccessListener(purchaseAvailabilityResult -> {
					if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Available) {
						Log.d(TAG, "Purchases available");
						onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", true));
					} else if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Unavailable) {
						Throwable throwable = ((PurchaseAvailabilityResult.Unavailable) purchaseAvailabilityResult).getCause();
						Log.d(TAG, "Purchases unavailable", throwable);
						onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", false));
					}
				}).addOnFailureListener(throwable -> {
					Log.d(TAG, "checkPurchasesAvailability error", throwable);
					onNativeEvent("WebViewPayments.updateConnected", Utils.jsonOf("connected", false));
				});
	}

	public void loadProducts(JsCallContext context, JSONObject arguments) throws JSONException {
		// productIds is required and is split on commas without trimming. For example, productIds
		// "a,b" with nonConsumableProductIds "c" gives [a, b, c], while "a, b" would give " b" as
		// an ID.
		List<String> productsNames = new ArrayList<>(Arrays.asList(arguments.getString("productIds").split(",")));
		if (!TextUtils.isEmpty(arguments.optString("nonConsumableProductIds"))) {
			productsNames.addAll(Arrays.asList(arguments.getString("nonConsumableProductIds").split(",")));
		}
		List<ProductId> productsIds = new ArrayList<>();
		for (String productId: productsNames) {
			productsIds.add(new ProductId(productId));
		}
		Log.d(TAG, "loadProducts - " + productsIds);
		// This check comes after parsing, so a missing productIds throws even when connect has not
		// run.
		if (productInteractor == null) {
			Log.d(TAG, "productInteractor is null");
			callJSCallback(context, CODE_FAILED);
			return;
		}
		productInteractor.getProducts(productsIds)
				.addOnSuccessListener(products -> {
					Log.d(TAG, "loadProducts success");
					try {
						// JSONException is checked and cannot leave the listener lambda, so it is
						// caught here and reported as CODE_FAILED.
						JSONArray productsJson = productsToJson(products);
						Log.d(TAG, "Got product details: " + productsJson);
						callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("products", productsJson));
					} catch (JSONException e) {
						Log.e(TAG, "Error convert products info", e);
						callJSCallback(context, CODE_FAILED);
					}

				})
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "loadProducts - ", throwable);
					callJSCallback(context, CODE_FAILED);
				});
	}

	public void purchase(JsCallContext context, JSONObject arguments) throws JSONException {
		String productId = arguments.getString("productId");
		// An absent key, a JSON null or an empty string all end up as null. For example,
		// {"userId": ""} yields null, and then no AppUserId is passed to the SDK.
		String appUserId = arguments.isNull("userId") ? null : arguments.optString("userId", null);
		if (TextUtils.isEmpty(appUserId)) {
			appUserId = null;
		}
		Log.d(TAG, "purchase - " + productId + " appUserId - " + appUserId);
		if (purchaseInteractor == null) {
			Log.d(TAG, "purchaseInteractor is null");
			// Unlike the other not-connected failures, this one carries error not_connected.
			callJSCallback(context, CODE_FAILED, Utils.jsonOf("error", "not_connected"));
			return;
		}
		ProductPurchaseParams productPurchaseParams = new ProductPurchaseParams(new ProductId(productId), null, null, null,
				appUserId != null ? new AppUserId(appUserId) : null, null);
		// Requests a two-step purchase with the light theme. The page gets one callback, either
		// from the failure listener or from the follow-up getPurchase below.
		purchaseInteractor.purchase(productPurchaseParams, PreferredPurchaseType.TWO_STEP, SdkTheme.LIGHT, null)
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "purchase error", throwable);
					int resultCode = CODE_FAILED;
					// Only a user cancellation maps to CODE_CANCELLED and every other error is
					// CODE_FAILED. error is set to the exception's simple class name, and message
					// is taken from its cause when there is one.
					if (throwable instanceof RuStorePaymentException.ProductPurchaseCancelled) {
						resultCode = CODE_CANCELLED;
					}
					Log.d(TAG, "purchase " + (resultCode == CODE_CANCELLED ? "cancelled" : "failed"));
					String message = throwable.getCause() != null ? throwable.getCause().toString() : throwable.toString();
					String error = throwable.getClass().getSimpleName();
					callJSCallback(context, resultCode, Utils.jsonOf("error", error, "message", message));
				})
				.addOnSuccessListener(productPurchaseResult -> {
					Log.d(TAG, "purchase success " + productPurchaseResult.toString());
					String purchaseId = productPurchaseResult.getPurchaseId().getValue();
					Log.d(TAG, "purchase success");
					// Only the purchase ID is taken from the result; the full purchase is fetched
					// by that ID to build the JSON sent to the page.
					purchaseInteractor.getPurchase(new PurchaseId(purchaseId))
							.addOnSuccessListener(purchase -> {
								try {
									callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("purchase", purchaseToJson(purchase)));
								} catch (JSONException e) {
									Log.d(TAG, "convert to json error", e);
									callJSCallback(context, CODE_FAILED);
								}

							})
							.addOnFailureListener(throwable -> {
								Log.d(TAG, "get purchase info error", throwable);
								String message = throwable.toString();
								String error = "get_purchase";
								callJSCallback(context, CODE_FAILED, Utils.jsonOf("error", error, "message", message));
							});
				});
	}

	public void restore(JsCallContext context) throws JSONException {
		Log.d(TAG, "restore");
		if (purchaseInteractor == null) {
			Log.d(TAG, "purchaseInteractor is null");
			callJSCallback(context, CODE_FAILED);
			return;
		}

		// Only consumable product purchases are queried.
		ProductType productType = ProductType.CONSUMABLE_PRODUCT;

		purchaseInteractor.getPurchases(productType, null, null)
				.addOnSuccessListener(purchases -> {
					Log.d(TAG, "restore purchases - " + purchases);

					Purchase purchase = null;
					// The first purchase that passes the filter wins and the rest are ignored.
					// Items without a purchase ID, or not of type ProductPurchase, are skipped.
					for (Purchase item : purchases) {
						String purchaseId = item.getPurchaseId() == null ? null : item.getPurchaseId().getValue();
						if (!TextUtils.isEmpty(purchaseId) && item instanceof ProductPurchase) {
							ProductPurchase productPurchase = (ProductPurchase) item;
							PurchaseType purchaseType = item.getPurchaseType();
							PurchaseStatus purchaseStatus = item.getStatus();
							AcknowledgementState acknowledgementState = productPurchase.getAcknowledgementState();
							// Accepted are two-step purchases in PAID status and one-step
							// purchases still PENDING acknowledgement in CONFIRMED or PAID status.
							// For example, a one-step PAID purchase that is already ACKNOWLEDGED
							// is passed over.
							if ((purchaseType == PurchaseType.TWO_STEP && (purchaseStatus == ProductPurchaseStatus.PAID)) ||
									(purchaseType == PurchaseType.ONE_STEP && (acknowledgementState == AcknowledgementState.PENDING &&
											(purchaseStatus == ProductPurchaseStatus.CONFIRMED || purchaseStatus == ProductPurchaseStatus.PAID)))) {
								purchase = item;
								break;
							}
						}
					}
					// Finding no matching purchase is reported as CODE_FAILED, the same code as a
					// query error.
					if (purchase == null) {
						callJSCallback(context, CODE_FAILED);
						return;
					}
					Log.d(TAG, "restore purchase - " + purchase);
					try {
						callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("purchase", purchaseToJson(purchase)));
					} catch (JSONException e) {
						Log.d(TAG, "convert to json error", e);
						callJSCallback(context, CODE_FAILED);
					}
				})
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "get purchases error", throwable);
					callJSCallback(context, CODE_FAILED);
				});
	}

	public void onCreate(Bundle savedInstanceState) {
		// Runs only on a fresh launch, not on recreation from saved state, and only if connect has
		// already created the interactor. Otherwise the launch intent is not handed to the SDK.
		if (savedInstanceState == null && intentInteractor != null) {
			intentInteractor.proceedIntent(activity.getIntent(), SdkTheme.LIGHT);
		}
	}

	public void onNewIntent(Intent intent) {
		// Later intents reach the SDK only once connect has run; before that they are dropped
		// here.
		if (intentInteractor != null) {
			intentInteractor.proceedIntent(intent, SdkTheme.LIGHT);
		}
	}

	public void consumePurchase(JsCallContext context, JSONObject params) throws JSONException {
		Log.d(TAG, "consume - " + params);
		if (purchaseInteractor == null) {
			Log.d(TAG, "purchaseInteractor is null");
			callJSCallback(context, CODE_FAILED);
			return;
		}
		// The value under orderId is used as the purchase ID to look up.
		PurchaseId purchaseId = new PurchaseId(params.getString("orderId"));

		purchaseInteractor.getPurchase(purchaseId)
				.addOnSuccessListener(purchase -> {
					PurchaseType purchaseType = purchase.getPurchaseType();
					PurchaseStatus purchaseStatus = purchase.getStatus();
					Log.d(TAG, "consume purchaseType - " + purchaseType + " status - " + purchaseStatus);
					// Two-step purchases are confirmed; any other type is marked ACKNOWLEDGED
					// instead, matching the two kinds that restore returns.
					if (purchaseType == PurchaseType.TWO_STEP) {
						confirmPurchase(context, purchaseId);
					} else {
						acknowledgePurchase(context, purchaseId);
					}
				})
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "consume get purchase info error", throwable);
					callJSCallback(context, CODE_FAILED);
				});
	}

	/**
	 * Completes a two-step purchase; either outcome ends the page call with exactly one callback.
	 */
	private void confirmPurchase(JsCallContext context, PurchaseId purchaseId) {
		purchaseInteractor.confirmTwoStepPurchase(purchaseId, null)
				.addOnSuccessListener(response -> {
					Log.d(TAG, "confirmPurchase success " + response);
					callJSCallback(context, CODE_SUCCEED);
				})
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "confirmPurchase error", throwable);
					callJSCallback(context, CODE_FAILED);
				});
	}

	/**
	 * Used for purchases that are not two-step: sets their acknowledgement state to ACKNOWLEDGED
	 * and reports the outcome to the page.
	 */
	private void acknowledgePurchase(JsCallContext context, PurchaseId purchaseId) {
		purchaseInteractor.updateAcknowledgementState(purchaseId, AcknowledgementState.ACKNOWLEDGED, null)
				.addOnSuccessListener(response -> {
					Log.d(TAG, "acknowledgePurchase success " + response);
					callJSCallback(context, CODE_SUCCEED);
				})
				.addOnFailureListener(throwable -> {
					Log.d(TAG, "acknowledgePurchase error", throwable);
					callJSCallback(context, CODE_FAILED);
				});
	}

	/**
	 * Absent IDs and type become empty strings. Status is written by enum name only when the
	 * status object is an enum, and as an empty string otherwise. productId and
	 * acknowledgementState appear only for product purchases.
	 */
	private JSONObject purchaseToJson(Purchase purchase) throws JSONException {
		PurchaseType purchaseType = purchase.getPurchaseType();
		PurchaseStatus purchaseStatus = purchase.getStatus();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("orderId", purchase.getOrderId() != null ? purchase.getOrderId().getValue(): "");
		jsonObject.put("purchaseId", purchase.getPurchaseId() != null ? purchase.getPurchaseId().getValue() : "");
		jsonObject.put("invoiceId", purchase.getInvoiceId() != null ? purchase.getInvoiceId().getValue() : "");
		jsonObject.put("sandbox", purchase.getSandbox());
		jsonObject.put("purchaseType", purchaseType != null ? purchaseType.name() : "");
		jsonObject.put("status", purchaseStatus instanceof Enum ? ((Enum)purchaseStatus).name() : "");
		if (purchase instanceof ProductPurchase) {
			ProductPurchase productPurchase = (ProductPurchase) purchase;
			AcknowledgementState acknowledgementState = productPurchase.getAcknowledgementState();
			jsonObject.put("productId", productPurchase.getProductId() != null ? productPurchase.getProductId().getValue() : "");
			jsonObject.put("acknowledgementState", acknowledgementState != null ? acknowledgementState.name() : "");
		}
		return jsonObject;
	}

	private JSONArray productsToJson(List<Product> products) throws JSONException {
		JSONArray productsJson = new JSONArray();
		for (Product product: products) {
			productsJson.put(productToJsonObject(product));
		}
		return productsJson;
	}

	/**
	 * Absent product fields become empty strings, and price and price_currency_code are written
	 * only when a price exists.
	 */
	private JSONObject productToJsonObject(Product product) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("productId", product.getProductId() != null ? product.getProductId().getValue(): "");
		jsonObject.put("title", product.getTitle() != null ? product.getTitle().getValue(): "");
		jsonObject.put("desc", product.getDescription() != null ? product.getDescription().getValue() : "");
		if (product.getPrice() != null) {
			// The SDK value is divided by 100, so for example 19900 is sent as 199.
			jsonObject.put("price", product.getPrice().getValue() / 100);
			jsonObject.put("price_currency_code", product.getCurrency() != null ? product.getCurrency().getValue() : "");
		}
		jsonObject.put("icon", product.getImageUrl() != null ? product.getImageUrl().getValue(): "");
		return jsonObject;
	}
}
