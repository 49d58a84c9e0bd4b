/*
 * Offers the same rewarded-ad page contract on the myTarget SDK, with the plugin acting as its own
 * ad listener. init records the slot id and posts onInit at once, cache creates and loads an ad
 * for that slot, and show displays the ad kept from the last successful load. The rewardedAd field
 * is set only in onLoad and is cleared on no-ad, dismissal and reward, so after each dismissal or
 * reward a new cache is needed before show does anything.
 */
package com.telsaro.mytarget;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;

public class MyTargetPlugin extends AndroidWebViewPlugin implements RewardedAd.RewardedAdListener {
    private static final String TAG = MyTargetPlugin.class.getSimpleName();
    private static final String REWARDED = "rewarded";
    /**
     * The value stays -1 until init runs, and cache uses whatever value is here, so init must come
     * first.
     */
    private int rewardedSlotId = -1;

    private RewardedAd rewardedAd;

    public MyTargetPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public void init(int rewardedSlot) {
        Log.d(TAG, "init - " + rewardedSlot);
        rewardedSlotId = rewardedSlot;
        postJavascript("telsaro.rewardedAdsManager.plugin.onInit()");
    }

    @JavascriptInterface
    public void cache(String name) {
        Log.d(TAG, "cache " + name);

        if (!REWARDED.equals(name)) {
            // A non-rewarded name goes down the no-ad path with a null ad. That also clears any
            // loaded ad and posts a failed load.
            onNoAd("only rewarded video available", null);
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The new ad is held only in a local variable; it reaches the field through
                // onLoad, so show ignores it until loading succeeds.
                RewardedAd rewardedAd = new RewardedAd(rewardedSlotId, activity);
                rewardedAd.setListener(MyTargetPlugin.this);
                rewardedAd.load();
            }
        });
    }

    @JavascriptInterface
    public void show(String name) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A non-null field already means onLoad ran, so no separate loaded check is made.
                // A request that is ignored posts nothing to the page.
                if (rewardedAd != null && REWARDED.equals(name)) {
                    rewardedAd.show(activity);
                }
            }
        });
    }

    @Override
    public void onLoad(RewardedAd rewardedAd) {
        Log.d(TAG, "onLoad");
        this.rewardedAd = rewardedAd;
        postJavascript("telsaro.rewardedAdsManager.plugin.onAdLoaded('"+REWARDED+"')");
    }

    @Override
    public void onNoAd(String reason, RewardedAd rewardedAd) {
        Log.d(TAG, "onNoAd - " + reason);
        this.rewardedAd = null;
        postJavascript("telsaro.rewardedAdsManager.plugin.onAdFailedToLoad('"+REWARDED+"', '"+encode(reason)+"')");
    }

    @Override
    public void onClick(RewardedAd rewardedAd) {
        Log.d(TAG, "onClick");
    }

    @Override
    public void onDismiss(RewardedAd rewardedAd) {
        Log.d(TAG, "onDismiss");
        this.rewardedAd = null;
        postJavascript("telsaro.rewardedAdsManager.plugin.onAdClosed('"+REWARDED+"')");
    }

    @Override
    public void onReward(Reward reward, RewardedAd rewardedAd) {
        Log.d(TAG, "onReward - " + reward.type);
        // Clearing the field on reward means a later show does nothing until another cache call
        // loads a new ad.
        this.rewardedAd = null;
        postJavascript("telsaro.rewardedAdsManager.plugin.onReward()");
    }

    @Override
    public void onDisplay(RewardedAd rewardedAd) {
        Log.d(TAG, "onDisplay");
        postJavascript("telsaro.rewardedAdsManager.plugin.onAdOpened('"+REWARDED+"')");
    }
}
