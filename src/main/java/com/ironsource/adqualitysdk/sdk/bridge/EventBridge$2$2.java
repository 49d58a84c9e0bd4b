/*
 * A deferred task that replays one event through EventBridge.access$37000 on the outer bridge. It
 * keeps the original argument list, fixes the second flag to false and takes the third flag from
 * delayed.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class EventBridge$2$2 extends BridgeTask {
    private EventBridge$2 callback;
    private String eventName;
    private boolean delayed;
    private List arguments;

    EventBridge$2$2(EventBridge$2 callback, String eventName, boolean delayed, List arguments) {
        this.callback = callback;
        this.eventName = eventName;
        this.delayed = delayed;
        this.arguments = arguments;
    }

    @Override
    public final void execute() {
        EventBridge.access$37000(callback.this$0, eventName, false, delayed, arguments);
    }
}
