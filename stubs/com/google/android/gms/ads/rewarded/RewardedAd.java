// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A full-screen ad that can be shown once. */
public class RewardedAd extends FullScreenAd {
    private RewardedAd() {
    }

    /** Posts onAdLoaded when the unit id is non-empty, else onAdFailedToLoad with ERROR_CODE_INVALID_REQUEST. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, RewardedAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /** Posts, in order: showed, paid (0 micros USD), reward (1 "reward"), dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showWith(() -> {
            if (rewardListener != null) {
                // The reward is always 1 "reward" here; in the real SDK the amount and type come
                // from the ad unit's settings.
                rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
        });
    }
}
