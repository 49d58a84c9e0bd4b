// Stand-in for the Adjust SDK (not the real library): where the install came from.
package com.adjust.sdk;

import java.util.Objects;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdjustAttribution)) {
            return false;
        }
        AdjustAttribution o = (AdjustAttribution) other;
        return Objects.equals(trackerToken, o.trackerToken) && Objects.equals(trackerName, o.trackerName)
                && Objects.equals(network, o.network) && Objects.equals(campaign, o.campaign)
                && Objects.equals(adgroup, o.adgroup) && Objects.equals(creative, o.creative)
                && Objects.equals(clickLabel, o.clickLabel) && Objects.equals(costType, o.costType)
                && Objects.equals(costAmount, o.costAmount) && Objects.equals(costCurrency, o.costCurrency)
                && Objects.equals(fbInstallReferrer, o.fbInstallReferrer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackerToken, trackerName, network, campaign, adgroup, creative, clickLabel,
                costType, costAmount, costCurrency, fbInstallReferrer);
    }

    @Override
    public String toString() {
        return "AdjustAttribution{trackerToken=" + trackerToken + ", trackerName=" + trackerName
                + ", network=" + network + ", campaign=" + campaign + ", adgroup=" + adgroup
                + ", creative=" + creative + ", clickLabel=" + clickLabel + ", costType=" + costType
                + ", costAmount=" + costAmount + ", costCurrency=" + costCurrency
                + ", fbInstallReferrer=" + fbInstallReferrer + "}";
    }
}
