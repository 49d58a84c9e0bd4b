// Stand-in for the AppLovin MAX SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.applovin.mediation;

/** A loaded ad: its unit id, network "AppLovin", no revenue; the other details are unknown (null). */
public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    public String getDspName() {
        return null;
    }

    public double getRevenue() {
        // Always 0 here; real ads report their revenue.
        return 0;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", networkName=" + getNetworkName() + ", revenue=" + getRevenue() + "}";
    }
}
