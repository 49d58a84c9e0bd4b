/*
 * Sends each incoming event three times. access$37000 runs at once with flags true and false, then
 * two tasks are queued through access$36800, flagged false and true, carrying delayed false and
 * true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class EventBridge$2 implements EventCallback {
    final EventBridge this$0;

    EventBridge$2(EventBridge bridge) {
        this$0 = bridge;
    }

    @Override
    public final void onEvent(String s, List<Object> list) {
        EventBridge.access$37000(this$0, s, true, false, list);
        EventBridge.access$36800(this$0, new EventBridge$2$2(this, s, false, list), false);
        EventBridge.access$36800(this$0, new EventBridge$2$2(this, s, true, list), true);
    }
}
