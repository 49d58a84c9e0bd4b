// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** A rewarded ad; one instance per unit id. A show rewards 1 "reward". */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void reward() {
        if (rewardedListener != null) {
            // Always 1 "reward" here; real amounts come from ad unit settings.
            rewardedListener.onUserRewarded(ad, new MaxReward(1, "reward"));
        }
    }
}
