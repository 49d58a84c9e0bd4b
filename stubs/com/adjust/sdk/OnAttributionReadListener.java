// Stand-in for the Adjust SDK (not the real library): receives the answer of getAttributionWithTimeout.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
