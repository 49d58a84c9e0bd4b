// Stand-in for the Google Mobile Ads SDK (not the real library): offline ads that load by unit id and show with the callbacks a real ad makes.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned by watching a rewarded ad. */
public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // RewardItem is a class here, while in the real SDK it is an interface.
        return "RewardItem{amount=" + amount + ", type=" + type + "}";
    }
}
