// Stand-in for the Adjust SDK (not the real library): told when the install's attribution arrives or changes.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
