/*
 * A queued task that sends one activity's lifecycle event through access$37000 on the listener's
 * bridge, with both flags false and a one-element list holding the activity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

import java.util.Collections;

final class EventBridge$4$4 extends LifecycleTask {
    private EventBridge$4 listener;
    private String eventName;
    private Activity activity;

    EventBridge$4$4(EventBridge$4 listener, String eventName, Activity activity) {
        this.listener = listener;
        this.eventName = eventName;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        EventBridge.access$37000(listener.this$0, eventName, false, false, Collections.singletonList(activity));
    }
}
