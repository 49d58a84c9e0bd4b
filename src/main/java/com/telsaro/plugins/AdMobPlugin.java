/*
 * Connects the web page's ad requests to the Google Mobile Ads SDK for one rewarded slot and one
 * interstitial slot. init reads the slot ids from the page's JSON into adInfoMap, starts the SDK,
 * and calls the page back once test devices and a G content rating are set. cacheRewarded and
 * cacheInterstitial then load an ad into the matching field, and show plays whichever loaded ad
 * fits the requested name. Three busy flags guard loading and showing. The page learns the outcome
 * of each load and show through AdMobAds.* native events, not through the call's callback, so it
 * should call init first because the cache methods fail without a configured slot.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobPlugin extends AndroidWebViewPlugin {

	private static final String TAG = "AdMobPlugin";
	private static final String INTERSTITIAL = "interstitial";
	private static final String REWARDED = "rewarded";

	/**
	 * Device ids passed to the SDK as test devices. They are emptied on every init and refilled by
	 * setTestDevices only when init gets isTest true.
	 */
	private final ArrayList<String> testDevices = new ArrayList<>();
	/**
	 * Slot configuration keyed by REWARDED or INTERSTITIAL. The key is also the name the page
	 * passes to show, so an unknown name finds no entry.
	 */
	private final HashMap<String, AdInfo> adInfoMap = new HashMap<>();

	/**
	 * True from the start of cacheRewarded until its load callback fires. A second cacheRewarded
	 * in that window gets onAdAlreadyLoading instead of starting a new request.
	 */
	private Boolean isRewardedAdLoading = false;
	private Boolean isInterstitialAdLoading = false;
	/**
	 * Set when show accepts a request. It is cleared when the ad opens, fails to show or is
	 * dismissed, or when nothing suitable is loaded; while it is set, show answers with
	 * onAdAlreadyRunning.
	 */
	private Boolean isAdRunning = false;
	/**
	 * Holds at most one loaded ad per format. A successful load replaces it, a failed load clears
	 * it, and showing it clears it, so each ad is shown once.
	 */
	private RewardedAd rewardedAd = null;
	private InterstitialAd interstitialAd = null;

	public AdMobPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);
	}

	/**
	 * Loads one rewarded ad for the id configured under REWARDED and reports the result to the
	 * page as onAdLoaded or onAdFailedToLoad. The context is not used for a reply.
	 */
	public void cacheRewarded(JsCallContext context) throws JSONException {
		Log.d(TAG, "cacheRewarded");
		// Without a rewarded_video entry from init there is no id to request, so failure is
		// reported at once and the busy flag is left alone.
		if (!isValidRewardedVideo(REWARDED)) {
			onAdFailedToLoad(REWARDED);
			return;
		}
		if (isRewardedAdLoading) {
			onAdAlreadyLoading(REWARDED);
			return;
		}
		// The flag is set before posting to the main thread, so a call that arrives before the
		// load starts is already rejected.
		isRewardedAdLoading = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The callbacks below capture this entry and record the serving adapter on it.
				final AdInfo info = getAdInfo(REWARDED);
				final AdRequest.Builder adRequest = new AdRequest.Builder();
				RewardedAd.load(activity, info.id, adRequest.build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						// The flag is cleared on both outcomes so a later cacheRewarded can start
						// a new load.
						isRewardedAdLoading = false;
						onRewardedAdLoaded(ad, info);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						isRewardedAdLoading = false;
						onRewardedAdFailedToLoad(loadAdError, info);
					}
				});
			}
		});
	}

	/**
	 * Keeps the ad for show and records which mediation adapter served it, then tells the page the
	 * ad is ready.
	 */
	private void onRewardedAdLoaded(RewardedAd ad, AdInfo info) {
		final String mediationAdapter = getMediationAdapter(ad.getResponseInfo());
		Log.d(TAG, "Rewarded onRewardedAdLoaded  - " + mediationAdapter);
		rewardedAd = ad;
		info.adapter = mediationAdapter;
		onAdLoaded(REWARDED);
	}

	/**
	 * Dropping any earlier loaded ad means show offers no rewarded ad until a later load succeeds.
	 * The adapter name falls back to the default.
	 */
	private void onRewardedAdFailedToLoad(LoadAdError adError, AdInfo info) {
		Log.d(TAG, "onRewardedAdFailedToLoad - " + adError.toString());
		rewardedAd = null;
		info.adapter = "admob";
		onAdFailedToLoad(REWARDED);
	}

	/**
	 * Follows the same flow as cacheRewarded for the interstitial slot. It has its own busy flag
	 * and stored ad, so the two formats can load at the same time.
	 */
	public void cacheInterstitial(JsCallContext context) throws JSONException {
		Log.d(TAG, "cacheInterstitial");
		if (!isValidInterstitialAd(INTERSTITIAL)) {
			onAdFailedToLoad(INTERSTITIAL);
			return;
		}
		if (isInterstitialAdLoading) {
			onAdAlreadyLoading(INTERSTITIAL);
			return;
		}
		isInterstitialAdLoading = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				final AdInfo info = getAdInfo(INTERSTITIAL);
				final AdRequest.Builder adRequest = new AdRequest.Builder();
				InterstitialAd.load(activity, info.id, adRequest.build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						isInterstitialAdLoading = false;
						onInterstitialAdLoaded(ad, info);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						isInterstitialAdLoading = false;
						onInterstitialAdFailedToLoad(loadAdError, info);
					}
				});
			}
		});
	}

	private void onInterstitialAdLoaded(InterstitialAd ad, AdInfo info) {
		final String mediationAdapter = getMediationAdapter(ad.getResponseInfo());
		Log.d(TAG, "Interstitial onInterstitialAdLoaded - " + mediationAdapter);
		interstitialAd = ad;
		info.adapter = mediationAdapter;
		onAdLoaded(INTERSTITIAL);
	}

	private void onInterstitialAdFailedToLoad(LoadAdError adError, AdInfo info) {
		Log.d(TAG, "onInterstitialAdFailedToLoad " + adError.toString());
		interstitialAd = null;
		info.adapter = "admob";
		onAdFailedToLoad(INTERSTITIAL);
	}

	/**
	 * Plays a loaded ad for the name in params; if name is absent, JSONException is thrown.
	 * Results reach the page only as native events.
	 */
	public void show(JsCallContext context, final JSONObject params) throws JSONException {
		final String name = params.getString("name");
		// Only one full-screen ad runs at a time. A second request while one is pending is
		// rejected and does not affect the first.
		if (isAdRunning) {
			onAdAlreadyRunning(name);
			return;
		}
		isAdRunning = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The name picks the format through its adInfoMap type. "interstitial" passes only
				// the first check and "rewarded" only the second, so with both ads loaded, a name
				// of "rewarded" plays the rewarded ad.
				if (interstitialAd != null && isValidInterstitialAd(name)) {
					showInterstitialAd();
					return;
				}
				else if (rewardedAd != null && isValidRewardedVideo(name)) {
					showRewardedAd();
					return;
				}
				// Nothing is loaded for this name, so the busy flag is released and the page gets
				// a closed-ad event.
				isAdRunning = false;
				onAdFailedToShowFullScreenContent(name);
			}
		});
	}

	/**
	 * Attaches the content, paid-event and reward listeners before calling show, then drops the
	 * reference so this ad cannot be shown a second time.
	 */
	private void showRewardedAd() {
		Log.d(TAG, "showRewardedAd");
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				isAdRunning = false;
				AdMobPlugin.this.onAdDismissedFullScreenContent(REWARDED);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				isAdRunning = false;
				AdMobPlugin.this.onAdFailedToShowFullScreenContent(REWARDED);
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// The busy flag is released as soon as the ad opens, not when it is dismissed, so
				// show accepts a new request while this ad is still on screen.
				isAdRunning = false;
				AdMobPlugin.this.onAdShowedFullScreenContent(REWARDED);
			}
		});
		rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				AdMobPlugin.this.onPaidEvent(REWARDED, adValue);
			}
		});
		// The reward listener goes to show itself, and the reward reaches the page as its own
		// onReward event, separate from the open and close events.
		rewardedAd.show(activity, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				AdMobPlugin.this.onUserEarnedReward();
			}
		});
		rewardedAd = null;
	}

	/**
	 * Works like showRewardedAd but without a reward listener. The interstitial reference is
	 * dropped after show so each loaded ad is shown once.
	 */
	private void showInterstitialAd() {
		Log.d(TAG, "showInterstitialAd");
		interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				isAdRunning = false;
				AdMobPlugin.this.onAdDismissedFullScreenContent(INTERSTITIAL);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				isAdRunning = false;
				AdMobPlugin.this.onAdFailedToShowFullScreenContent(INTERSTITIAL);
			}

			@Override
			public void onAdShowedFullScreenContent() {
				isAdRunning = false;
				AdMobPlugin.this.onAdShowedFullScreenContent(INTERSTITIAL);
			}
		});
		interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				AdMobPlugin.this.onPaidEvent(INTERSTITIAL, adValue);
			}
		});
		interstitialAd.show(activity);
		interstitialAd = null;
	}

	private void onAdAlreadyLoading(final String name) {
		onNativeEvent("AdMobAds.onAdAlreadyLoading", Utils.jsonOf("name", name));
	}
	private void onAdFailedToLoad(final String name) {
		onNativeEvent("AdMobAds.onAdFailedToLoad", Utils.jsonOf("name", name));
	}

	private void onAdLoaded(final String name) {
		onNativeEvent("AdMobAds.onAdLoaded", Utils.jsonOf("name", name));
	}

	private void onAdAlreadyRunning(String name) {
		onNativeEvent("AdMobAds.onAdAlreadyRunning", Utils.jsonOf("name", name));
	}

	private void onAdDismissedFullScreenContent(String name) {
		onNativeEvent("AdMobAds.onAdClosed", Utils.jsonOf("name", name));
	}

	/**
	 * A failed show sends the same onAdClosed event as a dismissal, so the page treats both as the
	 * ad being over.
	 */
	private void onAdFailedToShowFullScreenContent(String name) {
		onNativeEvent("AdMobAds.onAdClosed", Utils.jsonOf("name", name));
	}

	private void onAdShowedFullScreenContent(String name) {
		onNativeEvent("AdMobAds.onAdOpened", Utils.jsonOf("name", name));
	}

	private void onPaidEvent(String name, AdValue adValue) {
		// AdValue reports micros, so dividing by 1,000,000.0 gives currency units. For example,
		// 2500 micros becomes a cost of 0.0025.
		onNativeEvent("AdMobAds.onPaidEvent", Utils.jsonOf("name", name, "cost", (adValue.getValueMicros()/1000000.0)));
	}

	private void onUserEarnedReward() {
		onNativeEvent("AdMobAds.onReward");
	}

	/**
	 * Returns the adapter class name from the load response. It falls back to the default adapter
	 * class name when there is no response info or the lookup throws.
	 */
	private String getMediationAdapter(ResponseInfo responseInfo) {
		String mediationAdapter = "com.google.ads.mediation.admob.AdMobAdapter";
		try {
			mediationAdapter = (responseInfo != null) ? responseInfo.getMediationAdapterClassName() : mediationAdapter;
		} catch (Throwable e) {
			Log.e(TAG, "getMediationAdapterClassName error", e);
		}
		Log.d(TAG, "getMediationAdapter className - " + mediationAdapter);
		return mediationAdapter;
	}

	/**
	 * Rebuilds all configuration from params and starts the SDK. isTest is required; testDevices
	 * and the adMob object are optional, and a slot missing from adMob stays unconfigured.
	 */
	public void init(final JsCallContext context, final JSONObject params) throws JSONException {
		// Clearing first means a repeated init replaces earlier slots and test devices instead of
		// merging with them.
		adInfoMap.clear();
		testDevices.clear();
		if (params.getBoolean("isTest")) {
			setTestDevices(params.optString("testDevices"));
		}

		final JSONObject adMobJson = params.optJSONObject("adMob");
		if (adMobJson != null) {
			if (adMobJson.has(REWARDED)) {
				// The rewarded slot gets type rewarded_video and the interstitial slot gets type
				// interstitial, which are the values the two validity checks compare against.
				adInfoMap.put(REWARDED,
						new AdInfo(REWARDED, "rewarded_video", adMobJson.getString(REWARDED)));
				Log.d(TAG, "loaded rewarded_video - " + adMobJson.getString(REWARDED));
			}
			if (adMobJson.has(INTERSTITIAL)) {
				adInfoMap.put(INTERSTITIAL,
						new AdInfo(INTERSTITIAL, INTERSTITIAL, adMobJson.getString(INTERSTITIAL)));
				Log.d(TAG, "loaded interstitial - " + adMobJson.getString(INTERSTITIAL));
			}
		}
		// The page's callback fires only inside this completion listener, after the request
		// configuration is in place, so loads started after that callback use the test devices and
		// rating.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
				Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus adapterStatus = statusMap.get(adapterClass);
					Log.d(TAG, String.format(
							"Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()));
				}
				RequestConfiguration configuration =
						new RequestConfiguration.Builder()
								.setTestDeviceIds(testDevices)
								.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
								.build();
				MobileAds.setRequestConfiguration(configuration);
				// The same test device list is also registered with the com.facebook.ads
				// AdSettings.
				AdSettings.addTestDevices(testDevices);
				callJSCallback(context);
			}
		});
	}

	private AdInfo getAdInfo(String name) {
		return adInfoMap.get(name);
	}

	// Comma-separated list of device ids
	private void setTestDevices(String testDevices) {
		// A null, empty or all-space list leaves the devices unchanged. Otherwise the trimmed
		// string is split on commas, so "abc,def" gives two ids, abc and def.
		if (testDevices != null && testDevices.trim().length() != 0 ) {
			this.testDevices.clear();
			Collections.addAll(this.testDevices, testDevices.trim().split(","));
		}
	}

	/**
	 * True only for a configured slot of type rewarded_video, so a name with no entry or with an
	 * interstitial entry is rejected.
	 */
	private boolean isValidRewardedVideo(String name) {
		AdInfo info = getAdInfo(name);
		return info != null && "rewarded_video".equals(info.type);
	}

	/**
	 * True only for a configured slot of type interstitial. show relies on this to keep a
	 * "rewarded" name from playing the interstitial.
	 */
	private boolean isValidInterstitialAd(String name) {
		AdInfo info = getAdInfo(name);
		return info != null && INTERSTITIAL.equals(info.type);
	}

	/**
	 * Maps the four standard AdRequest error codes to their constant names and any other code to
	 * UNKNOW ERROR.
	 */
	private String getErrorMsg(int errorCode) {
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return "ERROR_CODE_INTERNAL_ERROR";
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return "ERROR_CODE_INVALID_REQUEST";
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return "ERROR_CODE_NETWORK_ERROR";
			case AdRequest.ERROR_CODE_NO_FILL:
				return "ERROR_CODE_NO_FILL";
			default:
				break;
		}
		return "UNKNOW ERROR";
	}

	/**
	 * Configuration for one slot. name and type are fixed at init, id is the ad unit id sent with
	 * each load, and adapter starts as admob and is overwritten after each load.
	 */
	private class AdInfo {
		String adapter;
		String name;
		String type;
		String id;

		public AdInfo(String name, String type, String id) {
			this.adapter = "admob";
			this.name = name;
			this.type = type;
			this.id = id;
		}
	}
}
