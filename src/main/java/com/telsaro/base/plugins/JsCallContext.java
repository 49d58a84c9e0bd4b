package com.telsaro.base.plugins;

import android.os.SystemClock;

import com.telsaro.base.BaseAppActivity;

/**
 * One call from page script: its "Plugin.method" name, whether the page waits for an answer, and
 * whether it has been answered. A context stays active only while the activity that was current
 * when the call arrived is still the current one and not destroyed.
 */
public class JsCallContext {
    private final String method;
    private final boolean hasCallback;
    /**
     * Captured at construction: the activity current when the call arrives, possibly null.
     */
    private final BaseAppActivity activity = BaseAppActivity.getInstance();
    /**
     * elapsedRealtime does not jump with wall-clock changes, so getLifeTime never goes backwards.
     */
    private final long createdAt = SystemClock.elapsedRealtime();
    private boolean resolved = false;

    public JsCallContext(String method, boolean hasCallback) {
        this.method = method;
        this.hasCallback = hasCallback;
    }

    public String getMethod() {
        return method;
    }

    public boolean needsCallback() {
        return hasCallback;
    }

    /**
     * Synchronized because the answer and the check may run on different threads.
     */
    public synchronized void resolve() {
        resolved = true;
    }

    public synchronized boolean isResolved() {
        return resolved;
    }

    /**
     * Milliseconds since the call arrived.
     */
    public long getLifeTime() {
        return SystemClock.elapsedRealtime() - createdAt;
    }

    public boolean isActive() {
        // False once the activity has been replaced or destroyed, or if none was current.
        return activity != null && activity == BaseAppActivity.getInstance() && !activity.isDestroyed();
    }
}
