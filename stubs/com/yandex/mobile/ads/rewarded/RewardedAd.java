// Stand-in for the Yandex Mobile Ads SDK (not the real library): offline rewarded ads that load by unit id and show with the callbacks a real ad makes.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A rewarded ad: loads when it has a unit id, shows once per load; nothing happens after destroy. */
public class RewardedAd {
    private static final String TAG = "YandexRewardedAd";
    /** Code of a request that cannot be served, as for an empty unit id. */
    private static final int INVALID_REQUEST = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private RewardedAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;
    private static RewardedAd last;

    public RewardedAd(Context context) {
        last = this;
    }

    /** Test hook: whether the ad created last has been destroyed (false when there is none). */
    public static boolean isLastDestroyedForTest() {
        return last != null && last.destroyed;
    }

    /** Test hook: forgets the ad created last. */
    public static void resetForTest() {
        last = null;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    /** Posts onAdLoaded when the unit id is non-empty, else onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(new AdRequestError(INVALID_REQUEST, "Ad unit id is empty"));
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    /** When loaded, posts onAdShown, onImpression, onRewarded (1 "reward") and onAdDismissed. */
    public void show() {
        if (!isLoaded()) {
            Log.d(TAG, "show: the ad is not loaded");
            return;
        }
        loaded = false;
        Map<String, Object> impression = new HashMap<>();
        impression.put("adUnitId", adUnitId);
        impression.put("revenue", "0");
        String raw = new JSONObject(impression).toString();
        post(() -> listener.onAdShown());
        post(() -> listener.onImpression(new ImpressionData(raw)));
        post(() -> listener.onRewarded(new Reward(1, "reward")));
        post(() -> listener.onAdDismissed());
    }

    /** No further events; the ad is no longer loaded. */
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    /** Runs the event on the main looper unless the ad was destroyed or has no listener. */
    private void post(Runnable event) {
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                event.run();
            }
        });
    }
}
